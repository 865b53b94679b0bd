/*
 * Keeps trigger registrations as sender and receiver ids, each mapped to a bit mask of reasons.
 * Adding ORs reason bits into an id's mask, and removing clears them, dropping the id once its
 * mask reaches zero. trigger() forwards an event to the shared GameObjectTriggerRegistry only when
 * the current id is a sender for that reason and the registry has not cached the sender id. The
 * property getters serialise the senders.
 */
package game.triggers;

import game.mode.story.gameobjects.GameObject;
import game.utils.Bitfield;

import java.util.HashMap;
import java.util.Set;

public class TriggerSystem {

  /**
   * Holds one id and its reason mask; the mask starts at 0, meaning no reasons.
   */
  private class TriggerInfo {
    private final String id;
    private int reason = 0;

    public TriggerInfo(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }

    public int getReason() {
      return reason;
    }

    public void setReason(int reason) {
      this.reason = reason;
    }
  }

  private boolean broadcast = true;
  /**
   * Both maps start at capacity 1. isEmpty and getSenderIds look only at senders, not receivers.
   */
  private HashMap<String, TriggerInfo> senderTriggers = new HashMap<String, TriggerInfo>(1);
  private HashMap<String, TriggerInfo> receiverTriggers = new HashMap<String, TriggerInfo>(1);

  public boolean isEmpty() {
    return senderTriggers.isEmpty();
  }

  public Set<String> getSenderIds() {
    return senderTriggers.keySet();
  }

  public boolean isBroadcast() {
    return broadcast;
  }

  public void setBroadcast(boolean broadcast) {
    this.broadcast = broadcast;
  }

  /**
   * Emits "0" for each sender whose mask has bit 0 set, and a comma after every entry once there
   * are two or more senders. For example, two senders with bit 0 give "0,0,", while a single
   * sender gives "0" with no comma. The order follows HashMap iteration.
   */
  public String getReasonsAsProperty() {
    StringBuilder sb = new StringBuilder();
    int total = senderTriggers.keySet().size();
    for (String key : senderTriggers.keySet()) {
      if (Bitfield.testBit(0, senderTriggers.get(key).getReason())) sb.append("0");
      if (1 < total) sb.append(",");
    }
    return sb.toString();
  }

  public String getSenderAsProperty() {
    StringBuilder sb = new StringBuilder();
    int total = senderTriggers.keySet().size();
    for (String key : senderTriggers.keySet()) {
      TriggerInfo trigger = senderTriggers.get(key);
      // Uses the same layout as getReasonsAsProperty but writes the sender id, so positions in
      // both strings line up while the map is unchanged.
      if (Bitfield.testBit(0, trigger.getReason())) sb.append(trigger.getId());
      if (1 < total) sb.append(",");
    }
    return sb.toString();
  }

  public void addSender(String id, int... reasons) {
    TriggerInfo triggerInfo = senderTriggers.get(id);
    if (triggerInfo == null) {
      triggerInfo = new TriggerInfo(id);
      senderTriggers.put(id, triggerInfo);
    }
    // Each given reason is set as a bit; called with no reasons, a new id is still registered with
    // mask 0.
    for (int reason : reasons) triggerInfo.setReason(Bitfield.setBit(reason, triggerInfo.getReason()));
  }

  public void addReceiver(String id, int... reasons) {
    TriggerInfo triggerInfo = receiverTriggers.get(id);
    if (triggerInfo == null) {
      triggerInfo = new TriggerInfo(id);
      receiverTriggers.put(id, triggerInfo);
    }
    for (int reason : reasons) triggerInfo.setReason(Bitfield.setBit(reason, triggerInfo.getReason()));
  }

  public void removeSender(String id, int reason) {
    TriggerInfo triggerInfo = senderTriggers.get(id);
    if (triggerInfo == null) return;
    int newReasons = Bitfield.clearBit(reason, triggerInfo.getReason());
    if (newReasons == 0) senderTriggers.remove(id); // no more triggers set
    else triggerInfo.setReason(newReasons);
  }

  public void removeReceiver(String id, int reason) {
    TriggerInfo triggerInfo = receiverTriggers.get(id);
    if (triggerInfo == null) return;
    int newReasons = Bitfield.clearBit(reason, triggerInfo.getReason());
    if (newReasons == 0) receiverTriggers.remove(id); // no more triggers set
    else triggerInfo.setReason(newReasons);
  }

  /**
   * Returns false for unknown ids; otherwise the reason is tested against the stored mask with
   * Bitfield.testNum.
   */
  public boolean hasSender(String id, int reason) {
    TriggerInfo triggerInfo = senderTriggers.get(id);
    if (triggerInfo == null) return false;
    return Bitfield.testNum(reason, triggerInfo.getReason());
  }

  public boolean hasReceiver(String id, int reason) {
    TriggerInfo triggerInfo = receiverTriggers.get(id);
    if (triggerInfo == null) return false;
    return Bitfield.testNum(reason, triggerInfo.getReason());
  }

  public void trigger(GameObject source, int reason, String senderId, String currentId) {
    if (hasSender(currentId, reason)) {
      GameObjectTriggerRegistry gameOTrigger = GameObjectTriggerRegistry.get();
      // An event is built only when the sender id is not cached in the registry, and it copies
      // this system's broadcast flag.
      if (!gameOTrigger.isTriggerCached(senderId)) {
        TriggerEvent trigger = new TriggerEvent(source, reason, senderId, currentId);
        trigger.setBroadcast(isBroadcast());
        gameOTrigger.trigger(trigger);
      }
    }
  }
}
