/*
 * Common base for trigger listeners. trigger runs the subclass's onTrigger, counts the firing and
 * returns whether the listener may fire again, and the registry uses that answer to drop it.
 * Properties are stored as strings by index in an array sized from getPropertyLength. The waiting
 * object is held weakly and read back as an Optional.
 */
package game.triggers;

import game.logging.GameLogModule;
import game.mode.story.core.GameLevel;
import game.mode.story.gameobjects.GameObject;
import game.utils.Optional;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public abstract class AbstractTriggerListener implements
    GameObjectTriggerRegistry.GameObjectTriggerListener
{
  private int triggerCounter = 0;
  private String[] properties;
  /**
   * Weak, so the listener does not keep its object alive. getWaitingObject is empty once the
   * object is collected, and setWaitingObject must have been called before it.
   */
  private WeakReference<GameObject> refWaitingObject;
  private String id;
  private String senderId;
  /**
   * -1 means unlimited; any other value is the maximum number of firings.
   */
  private int triggerTimes = 1;

  @Override
  public String getId()
  {
    return id;
  }

  @Override
  public void setId(String id)
  {
    this.id = id;
  }

  @Override
  public boolean trigger(TriggerEvent event)
  {
    onTrigger(event);
    count();

    // With triggerTimes 1, the first call raises the counter to 1 and returns false because 1 < 1
    // fails, so the registry removes the listener.
    return triggerOneMoreTime();
  }

  protected Optional<GameObject> getWaitingObject()
  {
    return Optional.ofNullable(refWaitingObject.get());
  }

  @Override
  public void setSenderId(String senderId)
  {
    this.senderId = senderId;
  }

  @Override
  public String toString()
  {
    // Returns the sender id, which MoveToTrigger uses as its animation id.
    return senderId;
  }

  @Override
  public void setWaitingObject(GameObject gameObject)
  {
    if (refWaitingObject != null)
      refWaitingObject.clear();
    this.refWaitingObject = new WeakReference<>(gameObject);
  }

  @Override
  public void setProperty(int index, String property)
  {
    if (properties == null)
      properties = new String[getPropertyLength()];

    properties[index] = property;
  }

  @Override
  public void setTriggerTimes(int times)
  {
    this.triggerTimes = times;
  }

  protected Optional<String> getProperty(int i)
  {
    // Empty when no property was ever set or when that slot is null.
    return properties != null ? Optional.ofNullable(properties[i]) : Optional
        .empty();
  }

  public int getTriggerCounter()
  {
    return triggerCounter;
  }

  public int getTriggerTimes()
  {
    return triggerTimes;
  }

  /**
   * This method is called after the {@link #onTrigger(TriggerEvent)} method
   * has been called.
   */
  public void count()
  {
    triggerCounter++;
  }

  public boolean triggerOneMoreTime()
  {
    return triggerTimes == -1 || triggerCounter < triggerTimes;
  }

  protected void runPhysics(GameLevel gameLevel, Runnable runnable)
  {
    try
    {
      // Defers the work until just before the next world step. A failure to queue it is logged,
      // not thrown.
      gameLevel.addRunBeforeWorldStep(runnable);
    }
    catch (Exception e)
    {
      GameLogModule.get().log(Level.SEVERE, e);
    }
  }

  @Override
  public void dispose()
  {
  }

  protected abstract int getPropertyLength();

  protected abstract void onTrigger(TriggerEvent event);

  protected void preParseParameters()
  {
  }
}
