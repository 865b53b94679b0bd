package game.triggers;

import game.mode.story.gameobjects.GameObject;
import game.utils.Optional;

/**
 * Reads sprite properties for the waiting object; property index starts at the sprite field, 0.
 */
public class SwitchSprite extends AbstractTriggerListener {

  private int sprite = 0;

  @Override public void onTrigger(TriggerEvent evt) {
    Optional<GameObject> waitingFor = getWaitingObject();
    if (!waitingFor.isPresent()) return;
    GameObject object = waitingFor.get();
    // properties are read, but the sprite switch itself is not implemented yet
    Optional<String> spriteStr = getProperty(sprite);
    // The next slot after the sprite index holds alternate images to load.
    Optional<String> alternateImagesToLoad = getProperty(sprite + 1);
  }

  @Override protected int getPropertyLength() {
    return 4;
  }
}
