/*
 * Process-wide registry that binds trigger listeners to game object ids under one of three
 * reasons: collision, remove or spawn. Each reason has its own list. trigger walks the list for
 * the event's reason, fires the matching listeners, drops those that report no more firings and
 * applies the event's consume mode. When nothing fires, it removes the sender from the source
 * object's trigger system.
 */
package game.triggers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import game.core.Game;
import game.core.Singleton;
import game.logging.GameLogModule;
import game.mode.story.gameobjects.GameObject;
import game.utils.Optional;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

public class GameObjectTriggerRegistry implements Disposable, Singleton
{
  private static GameObjectTriggerRegistry INSTANCE;

  public static GameObjectTriggerRegistry get()
  {
    // Lazy and unsynchronized. kill disposes the instance and resets INSTANCE, so the next get
    // builds a fresh, empty registry.
    if (INSTANCE == null)
    {
      INSTANCE = new GameObjectTriggerRegistry();
      Game.registerSingleton(INSTANCE);
    }

    return INSTANCE;
  }

  @Override
  public void kill()
  {
    dispose();
    INSTANCE = null;
  }

  /**
   * Unordered arrays with an initial capacity of 20. Removing an entry moves the last one into its
   * slot, so listener order is not kept.
   */
  private Array<GameObjectTriggerEntry> reasonCollision = new Array<>(false, 20);
  private Array<GameObjectTriggerEntry> reasonRemove = new Array<>(false, 20);
  private Array<GameObjectTriggerEntry> reasonSpawn = new Array<>(false, 20);

  /**
   * Sender id of the last event that asked to be cached; null until then.
   */
  private String cachedSenderTriggerId = null;

  private GameObjectTriggerRegistry()
  {
  }

  private Optional<Array<GameObjectTriggerEntry>> getList(int reason)
  {
    Array<GameObjectTriggerEntry> reasonList = null;

    switch (reason)
    {
      case GameObjectTriggerListener.COLLISION:
        reasonList = reasonCollision;
        break;
      case GameObjectTriggerListener.REMOVE:
        reasonList = reasonRemove;
        break;
      case GameObjectTriggerListener.SPAWN:
        reasonList = reasonSpawn;
        break;
    }

    // Empty for any reason code other than the three constants.
    return Optional.ofNullable(reasonList);
  }

  public void addTriggerListener(GameObjectTriggerListener listener,
      String objectId, int reason)
  {
    GameObjectTriggerEntry entry = new GameObjectTriggerEntry(listener,
        objectId, reason);

    // An unknown reason matches no case, so the entry is dropped without notice.
    switch (reason)
    {
      case GameObjectTriggerListener.COLLISION:
        reasonCollision.add(entry);
        break;
      case GameObjectTriggerListener.SPAWN:
        reasonSpawn.add(entry);
        break;
      case GameObjectTriggerListener.REMOVE:
        reasonRemove.add(entry);
        break;
    }
  }

  public void removeTriggerListener(GameObjectTriggerListener listener,
      int reason)
  {
    Optional<Array<GameObjectTriggerEntry>> listOpt = getList(reason);

    if (listOpt.isPresent())
    {
      Array<GameObjectTriggerEntry> list = listOpt.get();

      Iterator<GameObjectTriggerEntry> iter = list.iterator();
      while (iter.hasNext())
      {
        GameObjectTriggerEntry entry = iter.next();

        // Compared by identity. Only the first matching entry is removed, and its listener is
        // disposed.
        if (entry.getTriggerListener() == listener)
        {
          entry.dispose();
          iter.remove();
          break;
        }
      }
    }
  }

  @Override
  public void dispose()
  {
    // Every listener is disposed before the lists are cleared.
    for (GameObjectTriggerEntry gte : reasonCollision)
      gte.dispose();
    for (GameObjectTriggerEntry gte : reasonRemove)
      gte.dispose();
    for (GameObjectTriggerEntry gte : reasonSpawn)
      gte.dispose();

    reasonCollision.clear();
    reasonRemove.clear();
    reasonSpawn.clear();
  }

  public boolean isTriggerCached(String triggerSenderId)
  {
    // False until some event sets the cache, then true only for that exact sender id.
    return cachedSenderTriggerId == null ? false : cachedSenderTriggerId
        .equals(triggerSenderId);
  }

  /**
   *
   * Execute context of this method:
   * <ul>
   * <li>if {@link TriggerEvent#isBroadcast()} -> we have a <b>object</b>-based
   * trigger.</li>
   * <li>an object can have more than one trigger of the same type
   * (collision/spawn/remove) -> event.causedTriggerId</li>
   * </ul>
   */
  public void trigger(TriggerEvent event)
  {
    GameLogModule.get().log(
        Level.INFO,
        String.format("trigger %s is triggering for %s", event.causedTriggerId,
            event.senderId));

    boolean triggerFound = false;

    if (event.isBroadcast())
    {
      Optional<Array<GameObjectTriggerEntry>> listOpt = getList(event.reason);

      if (listOpt.isPresent())
      {
        // Filled only when the event reports CONSUME_BY_TYPE, so each listener class fires once
        // per event.
        Set<Class<?>> alreadyTriggeredClass = new HashSet<>(3);
        Array<GameObjectTriggerEntry> list = listOpt.get();
        Iterator<GameObjectTriggerEntry> iter = list.iterator();

        while (iter.hasNext())
        {
          GameObjectTriggerEntry entry = iter.next();

          // The reason test repeats the choice of list, so in effect the sender id alone selects
          // the object's listeners.
          if (entry.getId().equals(event.senderId)
              && entry.getReason() == event.reason)
          {
            // Under CONSUME_BY_TYPE, a second listener of the same class bound to the same object
            // is skipped for this event.
            if (!alreadyTriggeredClass.contains(entry.getTriggerListener()
                .getClass()))
            {
              // A false return means the listener has used up its trigger times, so it is taken
              // out during the loop.
              if (!entry.trigger(event))
              {
                iter.remove();
              }

              // CONSUME_BY_TYPE: consumed once per listener class, CONSUME_ALL: stop broadcasting
              if (event.getConsumed() == TriggerEvent.CONSUME_BY_TYPE)
                alreadyTriggeredClass.add(entry.getTriggerListener().getClass());
              else if (event.getConsumed() == TriggerEvent.CONSUME_ALL)
              {
                triggerFound = true;
                // CONSUME_ALL stops the whole event after the first listener that handled it.
                break;
              }

              triggerFound = true;
            }
          }
        }
      }
    }
    else
    {
      Optional<Array<GameObjectTriggerEntry>> listOpt = getList(event.reason);

      if (listOpt.isPresent())
      {
        Set<Class<?>> alreadyTriggeredClass = new HashSet<>(3);
        Array<GameObjectTriggerEntry> list = listOpt.get();
        Iterator<GameObjectTriggerEntry> iter = list.iterator();

        while (iter.hasNext())
        {
          GameObjectTriggerEntry entry = iter.next();
          GameObjectTriggerListener triggerListener = null;

          try
          {
            triggerListener = entry.getTriggerListener();

            // A directed event also needs the listener id to equal the event's causedTriggerId, so
            // only that one binding fires.
            if (triggerListener.getId().equals(event.causedTriggerId)
                && entry.getId().equals(event.senderId)
                && entry.getReason() == event.reason)
            {
              if (!alreadyTriggeredClass.contains(entry.getTriggerListener()
                  .getClass()))
              {

                triggerFound = true;

                if (!entry.trigger(event))
                {
                  iter.remove();
                }

                if (event.getConsumed() == TriggerEvent.CONSUME_BY_TYPE)
                  alreadyTriggeredClass.add(entry.getTriggerListener()
                      .getClass());
                else if (event.getConsumed() == TriggerEvent.CONSUME_ALL)
                  break;

                triggerFound = true;
              }
            }
          }
          catch (NullPointerException e)
          {
            // A NullPointerException from one entry, such as a listener with a null id, is printed
            // and the loop goes on with the next entry.
            e.printStackTrace();
          }
        }

      }
    }

    // Nothing fired, so the source object stops sending this trigger id for this reason. Example:
    // a listener with trigger times 1 fires and is removed while triggerFound is true. The next
    // event for that id then finds nothing and removes the sender.
    if (!triggerFound)
    {
      String boundId = event.causedTriggerId;
      int boundReason = event.reason;

      final Optional<GameObject> gameObjectOptional = event.getSource();

      if (gameObjectOptional.isPresent())
      {
        GameObject gameObject = gameObjectOptional.get();
        gameObject.getCmpTriggerSystem().removeSender(boundId, boundReason);
        GameLogModule.get().log(
            Level.INFO,
            String.format(
                "removed trigger sender id %s, "
                    + "since no trigger found for %s", event.causedTriggerId,
                event.senderId));
      }

    }

    // Recorded only after handling, so isTriggerCached reflects this event once trigger has
    // returned.
    if (event.isCacheSenderId())
      cachedSenderTriggerId = event.senderId;
  }

  public int getTriggerWaitingCount(String id, int reason)
  {
    // Counts every matching entry, including several of the same listener class for one object.
    int count = 0;
    Optional<Array<GameObjectTriggerEntry>> listOpt = getList(reason);

    if (listOpt.isPresent())
    {
      Array<GameObjectTriggerEntry> list = listOpt.get();

      for (GameObjectTriggerEntry entry : list)
      {
        if (entry.getId().equals(id) && entry.getReason() == reason)
          count++;
      }
    }

    return count;
  }

  public static interface GameObjectTriggerListener extends Disposable
  {
    /**
     * Reason codes; getList and addTriggerListener map each one to its own list.
     */
    public static final int COLLISION = 0;
    public static final int REMOVE = 1;
    public static final int SPAWN = 2;

    String getId();

    void setId(String id);

    void setProperty(int index, String value);

    void setWaitingObject(GameObject gameObject);

    boolean trigger(TriggerEvent event);

    void setSenderId(String senderId);

    void setTriggerTimes(int times);
  }

  /**
   * Pairs a listener with the object id and the reason it waits on.
   */
  private class GameObjectTriggerEntry implements Disposable
  {
    private final int reason;
    private final String id;
    private GameObjectTriggerListener triggerListener;

    public GameObjectTriggerEntry(GameObjectTriggerListener triggerListener,
        String id, int reason)
    {
      this.reason = reason;
      this.id = id;
      this.triggerListener = triggerListener;
    }

    public String getId()
    {
      return id;
    }

    public int getReason()
    {
      return reason;
    }

    public GameObjectTriggerListener getTriggerListener()
    {
      return triggerListener;
    }

    public boolean trigger(TriggerEvent event)
    {
      return triggerListener.trigger(event);
    }

    @Override
    public void dispose()
    {
      triggerListener.dispose();
      // Drops the reference, so the entry must not be triggered after dispose.
      triggerListener = null;
    }
  }
}
