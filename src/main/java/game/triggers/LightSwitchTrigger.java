/*
 * Turns the waiting object's light on or off when triggered, using property 0 as a boolean. It
 * needs both the waiting object and the property. An object without a light component only
 * produces a logged warning.
 */
package game.triggers;

import game.logging.GameLogModule;
import game.mode.story.gameobjects.GameObject;
import game.mode.story.gameobjects.LightComponent;
import game.utils.Optional;

import java.util.logging.Level;

/**
 * Example for turning on or off the lights.
 * <p>
 * 
 * Properties:
 * <ul>
 * <li>0: true -> light is turned on.</li>
 * </ul>
 */
public class LightSwitchTrigger extends AbstractTriggerListener
{
  @Override
  protected void onTrigger(TriggerEvent event)
  {
    Optional<GameObject> gameObject = getWaitingObject();
    Optional<String> turnLightOn = getProperty(0);

    if (gameObject.isPresent() && turnLightOn.isPresent())
    {
      final GameObject waitingObject = gameObject.get();
      final LightComponent lightCmp = waitingObject.getCmpLight();

      if (lightCmp != null)
      {
        // parseBoolean returns true only for "true" in any letter case; any other text turns the
        // light off.
        final boolean turn = Boolean.parseBoolean(turnLightOn.get());

        // The switch is queued to run before the next world step instead of being applied here.
        runPhysics(waitingObject.getGameLevel(), new Runnable()
        {
          @Override
          public void run()
          {
            lightCmp.setOn(turn);
          }
        });
      }
      else
        GameLogModule.get().log(Level.WARNING, "the light is null here??!!");
    }
  }

  @Override
  protected int getPropertyLength()
  {
    return 1;
  }

}
