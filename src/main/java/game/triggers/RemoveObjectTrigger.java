/*
 * Reacts to a trigger by removing the object this listener waits for. When a gravity property is
 * set, it attaches a falling-down effect to that object on the level's effector; otherwise it only
 * flags the object for removal. The level comes from the event's source object. Up to four string
 * properties (gravity, fix-x-axis, remove-player-collision, time) are parsed on each trigger.
 */
package game.triggers;

import game.animation.FallingDownEffect;
import game.logging.GameLogModule;
import game.mode.story.core.GameLevel;
import game.mode.story.core.GameObjectEffector;
import game.mode.story.gameobjects.GameObject;
import game.utils.Optional;

import java.util.logging.Level;

public class RemoveObjectTrigger extends AbstractTriggerListener {

  /**
   * These fields keep the last parsed values between triggers, so an absent property reuses the
   * previous value or the default (time 500).
   */
  float gravity;
  float time = 500;
  boolean fixXAxis = false;
  boolean removePlayerCollision = false;

  @Override public void onTrigger(final TriggerEvent evt) {
    // The event is consumed by type before any early return, so it counts as handled even when
    // nothing is removed.
    evt.consume(TriggerEvent.CONSUME_BY_TYPE);
    Optional<GameObject> waitingFor = getWaitingObject();
    if (!waitingFor.isPresent()) return;
    Optional<GameObject> evtSource = evt.getSource();
    if (!evtSource.isPresent()) return;
    final GameLevel gameLevel = evtSource.get().getGameLevel();
    final GameObject waitingObject = waitingFor.get();
    if (gameLevel == null || waitingObject == null) {
      GameLogModule.get().log(Level.WARNING, "either level or waiting object is null here in RemoveObjectTrigger");
      return;
    }
    Optional<String> gravityOpt = getProperty(0);
    Optional<String> fixXaxisOpt = getProperty(1);
    Optional<String> removePlayerCollisionStr = getProperty(2);
    Optional<String> timeStr = getProperty(3);
    if (fixXaxisOpt.isPresent()) fixXAxis = Boolean.parseBoolean(fixXaxisOpt.get());
    if (removePlayerCollisionStr.isPresent()) removePlayerCollision = Boolean.parseBoolean(removePlayerCollisionStr.get());
    if (timeStr.isPresent()) time = Float.parseFloat(timeStr.get());
    if (gravityOpt.isPresent()) {
      gravity = Float.parseFloat(gravityOpt.get());
      FallingDownEffect fallingDownEffect = new FallingDownEffect(fixXAxis, gravity, time);
      gameLevel.getEffector().add(waitingObject, GameObjectEffector.GameObjectEffectorVars.SINGLE_EFFECTOR, fallingDownEffect, true);
    } else { // without gravity the object is only flagged for removal
      waitingObject.setRemovalFalg();
      GameLogModule.get().log(Level.INFO, "removed here per flag");
    }
  }

  @Override protected int getPropertyLength() {
    return 4;
  }
}
