/*
 * Adds items to the HUD when triggered. Property 0 is the item id and property 1 the count, both
 * parsed as integers, and the level is taken from the event's source object rather than the
 * waiting object.
 */
package game.triggers;

import game.mode.story.core.GameLevel;
import game.mode.story.gameobjects.GameObject;
import game.utils.Optional;

public class AddItemTrigger extends AbstractTriggerListener
{

  @Override
  protected void onTrigger(TriggerEvent event)
  {
    Optional<GameObject> source = event.getSource();

    if (source.isPresent())
    {
      GameLevel gameLevel = source.get().getGameLevel();
      
      int itemId = Integer.parseInt(getProperty(0).get());
      int count = Integer.parseInt(getProperty(1).get());
      
      gameLevel.getHud().addItem(itemId, count);
    }
  }
  
  @Override
  protected int getPropertyLength()
  {
    return 2;
  }

}
