/*
 * Teleports the level's player to the body position of the object whose id is in property 0,
 * looked up on the source object's level. The move keeps the player's angle and runs through
 * runPhysics.
 */
package game.triggers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import game.mode.story.core.GameLevel;
import game.mode.story.gameobjects.GameObject;
import game.mode.story.gameobjects.Player;
import game.utils.Optional;

public class TransporterTrigger extends AbstractTriggerListener {

  @Override protected void onTrigger(TriggerEvent evt) {
    Optional<GameObject> objectOptional = evt.getSource();
    if (!objectOptional.isPresent()) return;
    GameObject gameObject = objectOptional.get();
    final GameLevel level = gameObject.getGameLevel();
    // If no object has that id, nothing happens.
    final Optional<GameObject> objectToTransportTo = level.getGameObjectById(getProperty(0).get());
    if (objectToTransportTo.isPresent()) {
      runPhysics(level, new Runnable() {
        @Override public void run() {
          // The target position and the player are read inside the runnable, so they reflect the
          // state when the physics step runs the move.
          Vector2 targetPosition = objectToTransportTo.get().getBody().getPosition();
          Optional<Player> playerOptional = level.getPlayer();
          if (playerOptional.isPresent()) {
            Body playerBody = playerOptional.get().getBody();
            playerBody.setTransform(targetPosition.x, targetPosition.y, playerBody.getAngle());
          }
        }
      });
    }
  }

  @Override protected int getPropertyLength() {
    return 1;
  }
}
