/*
 * Carries one trigger firing: the source object, the reason, the sender id and the id of the
 * trigger that caused it. It also holds mutable flags for consume level, broadcast and sender-id
 * caching, which listeners set while handling it.
 */
package game.triggers;

import game.mode.story.gameobjects.GameObject;
import game.utils.Optional;

import java.lang.ref.WeakReference;

public class TriggerEvent {

  /**
   * Consume levels run from none (0) through by type (1) to all (2); consume overwrites the level
   * with whatever value is passed.
   */
  public static final int NOT_CONSUMED = 0;
  public static final int CONSUME_BY_TYPE = 1;
  public static final int CONSUME_ALL = 2;

  /**
   * Held weakly so the event does not keep the object alive; getSource turns a cleared reference
   * into an empty Optional.
   */
  private final WeakReference<GameObject> source;
  public final int reason;
  public final String senderId;
  public final String causedTriggerId;
  private int consumed = NOT_CONSUMED;
  private boolean broadcast = true;
  private boolean cacheSenderId = false;

  public TriggerEvent(GameObject source, int reason, String senderId, String causedTriggerId) {
    this.source = new WeakReference<>(source);
    this.reason = reason;
    this.senderId = senderId;
    this.causedTriggerId = causedTriggerId;
  }

  public Optional<GameObject> getSource() {
    return Optional.ofNullable(source.get());
  }

  public void setCacheSenderId() {
    this.cacheSenderId = true;
  }

  public boolean isCacheSenderId() {
    return cacheSenderId;
  }

  public void consume(int type) {
    this.consumed = type;
  }

  /**
   * Returns the consume level.
   */
  public int getConsumed() {
    return consumed;
  }

  public boolean isBroadcast() {
    return broadcast;
  }

  public void setBroadcast(boolean broadcast) {
    this.broadcast = broadcast;
  }
}
