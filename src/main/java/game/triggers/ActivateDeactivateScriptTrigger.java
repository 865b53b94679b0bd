package game.triggers;

import game.mode.story.gameobjects.GameObject;
import game.utils.Optional;

/**
 * Activates/Deactivates {@link GameObjectScript} of a {@link GameObject}.
 * <p>
 * 
 * Property:
 * <ul>
 * <li>0: true -> activate, false -> deactivate</li>
 * </ul>
 */
public class ActivateDeactivateScriptTrigger extends AbstractTriggerListener
{
  @Override
  protected void onTrigger(TriggerEvent event)
  {
    Optional<GameObject> waitingObject = getWaitingObject();
    
    if(waitingObject.isPresent())
    {
      GameObject gameObject = waitingObject.get();
      // A missing property 0 throws on get(); any value other than "true" (case-insensitive)
      // deactivates.
      boolean activate = Boolean.parseBoolean(getProperty(0).get());
      
      if(activate)
        gameObject.getScript().activate();
      else
        gameObject.getScript().deactivate();
    }
  }
  
  @Override
  protected int getPropertyLength()
  {
    return 1;
  }
}
