package game.mode.story.gameobjects;

/**
 * Marks an object that wants to hear about the collisions of a game object.
 */
public interface GameObjectCollisionListener {
}
