/*
 * Moves the waiting object from its current layer to the layer number given in property 0, using
 * that object's own level.
 */
package game.triggers;

import game.mode.story.core.GameLevel;
import game.mode.story.core.GameObjectLayers;
import game.mode.story.gameobjects.GameObject;
import game.utils.Optional;

public class SwitchObjectLayerTrigger extends AbstractTriggerListener {

  @Override protected void onTrigger(TriggerEvent evt) {
    Optional<GameObject> waitingObjectOptional = getWaitingObject();
    if (!waitingObjectOptional.isPresent()) return;
    final GameObject waitingObject = waitingObjectOptional.get();
    Optional<String> layerStrOptional = getProperty(0);
    if (!layerStrOptional.isPresent()) return;
    final int newLayer = Integer.parseInt(layerStrOptional.get());
    GameLevel level = waitingObject.getGameLevel();
    if (level == null) return;
    // The old layer is read now and captured, so the switch run later through runPhysics moves the
    // object from the layer it had when the trigger fired.
    final int oldLayer = waitingObject.getLayer();
    final GameObjectLayers layers = level.getGameObjectLayers();
    runPhysics(level, new Runnable() {
      @Override public void run() {
        layers.switchLayer(waitingObject, oldLayer, newLayer);
      }
    });
  }

  @Override protected int getPropertyLength() {
    return 1;
  }
}
