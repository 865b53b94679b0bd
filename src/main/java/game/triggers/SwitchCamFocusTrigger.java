/*
 * Moves the camera focus of the source object's level to the waiting object. It needs both a
 * source and a waiting object, takes no properties and does not consume the event.
 */
package game.triggers;

import game.mode.story.core.GameLevel;
import game.mode.story.gameobjects.GameObject;
import game.utils.Optional;

public class SwitchCamFocusTrigger extends AbstractTriggerListener {

  @Override protected void onTrigger(TriggerEvent evt) {
    Optional<GameObject> objectOptional = evt.getSource();
    if(!objectOptional.isPresent()) return;
    GameObject gameObject = objectOptional.get();
    GameLevel level = gameObject.getGameLevel();
    Optional<GameObject> objectToFocusOptional = getWaitingObject();
    if(!objectToFocusOptional.isPresent()) return;
    GameObject objectToFocus = objectToFocusOptional.get();
    level.setCamFocus(objectToFocus);
  }

  @Override protected int getPropertyLength() {
    return 0;
  }
}
