package game.mode.story.gameobjects;

import com.badlogic.gdx.physics.box2d.Body;

import game.mode.story.core.GameLevel;

/**
 * The {@link CollisionGround} low level object class. This class is mainly used
 * for box2d collision detection.
 */
public class CollisionGround extends GameObject {

	/**
	 * Create a new <code>CollisionGround</code> object. This class 
	 * is implemented for a simple collision detection with other 
	 * {@link GameObject} of the current game level.
	 * 
	 * @param level the game level the collision ground belongs to
	 * @param body the box2d body for the object
	 */
	public CollisionGround(GameLevel level, Body body) {
		// Adds no behaviour of its own. It is matched by type, and Coin treats one named "remove"
		// as a signal to remove itself.
		super(level, body);
	}

}
