/*
 * Requests a camera offset on the source object's level. Integer x and y offsets come from
 * properties 0 and 1, and optional float velocities come from properties 2 and 3.
 */
package game.triggers;

import game.mode.story.core.GameLevel;
import game.mode.story.gameobjects.GameObject;
import game.utils.Optional;

public class SetLevelCamOffsetTrigger extends AbstractTriggerListener {

  private static final float DEFAULT_X_VELOCITY = 3;
  private static final float DEFAULT_Y_VELOCITY = 3;

  @Override protected void onTrigger(TriggerEvent evt) {
    // Asks for the sender id to be cached and consumes the event by type before the source is even
    // read.
    evt.setCacheSenderId();
    evt.consume(TriggerEvent.CONSUME_BY_TYPE);
    Optional<GameObject> objectOptional = evt.getSource();
    if (!objectOptional.isPresent()) return;
    GameLevel level = objectOptional.get().getGameLevel();
    int xOffset = Integer.parseInt(getProperty(0).get());
    int yOffset = Integer.parseInt(getProperty(1).get());
    Optional<String> xVelocityStr = getProperty(2);
    // A missing velocity falls back to 3, e.g. offsets "10" and "-5" alone give requestOffset(10,
    // -5, 3, 3).
    float xVelocity = xVelocityStr.isPresent() ? Float.parseFloat(xVelocityStr.get()) : DEFAULT_X_VELOCITY;
    Optional<String> yVelocityStr = getProperty(3);
    float yVelocity = yVelocityStr.isPresent() ? Float.parseFloat(yVelocityStr.get()) : DEFAULT_Y_VELOCITY;
    level.getLevelCam().requestOffset(xOffset, yOffset, xVelocity, yVelocity);
  }

  @Override protected int getPropertyLength() {
    return 4;
  }
}
