/*
 * Requests a camera zoom on the source object's level to the float in property 0. The zoom
 * velocity comes from property 1, or is 0.01 when that property is absent. The event is marked for
 * sender-id caching and consumed by type before the source is read.
 */
package game.triggers;

import game.mode.story.core.GameLevel;
import game.mode.story.gameobjects.GameObject;
import game.utils.Optional;

public class ZoomTrigger extends AbstractTriggerListener {

  private static final float DEFAULT_ZOOM_VELOCITY = 0.01f ;

  @Override protected void onTrigger(TriggerEvent evt) {
    evt.setCacheSenderId();
    evt.consume(TriggerEvent.CONSUME_BY_TYPE);
    Optional<GameObject> objectOptional = evt.getSource();
    if (!objectOptional.isPresent()) return;
    GameLevel level = objectOptional.get().getGameLevel();
    float zoom = Float.parseFloat(getProperty(0).get());
    Optional<String> zoomVelocityStr = getProperty(1);
    float zoomVelocity = zoomVelocityStr.isPresent() ? Float.parseFloat(zoomVelocityStr.get()) : DEFAULT_ZOOM_VELOCITY;
    level.getLevelCam().requestZoom(zoom, zoomVelocity);
  }

  @Override protected int getPropertyLength() {
    return 3;
  }
}
