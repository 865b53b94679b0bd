/*
 * Hands the camera to the scripted object for a set time. onCreate saves the camera's diff
 * adaption, pauses the HUD clock, freezes the player and refocuses the camera. onUpdate counts
 * elapsed time and undoes each of these once the duration is passed. The saved adaption and the
 * counter are shared between the two calls, so onCreate must run before onUpdate.
 */
package game.scripts;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import game.mode.story.core.GameLevel;
import game.mode.story.core.Hud;
import game.mode.story.core.LevelCam;
import game.mode.story.gameobjects.GameObject;
import game.mode.story.gameobjects.Player;
import game.utils.Optional;

/**
 * Temporarily moves the camera focus from the player to the scripted object.
 * <ul>
 * <li>0: duration in milliseconds</li>
 * <li>1: camera diff adaption while focused</li>
 * </ul>
 */
public class SwitchCamFocusScript extends AbstractGameObjectScript
{
  private static final long serialVersionUID = 7059889300955268428L;

  private float duration = 1000;
  private float acc = 0;
  private float originalDiffAdaption;

  @Override
  protected int getPropertyLength()
  {
    return 2;
  }

  @Override
  protected void onCreate(GameObject waitingObject)
  {
    GameLevel gameLevel = waitingObject.getGameLevel();
    LevelCam camera = gameLevel.getLevelCam();
    // Saved before any override so that onUpdate can restore it.
    originalDiffAdaption = camera.getDiffAdaption();
    
    Hud hud = gameLevel.getHud();
    hud.pauseTime();

    Optional<String> dur = getProperty(0);
    if (dur.isPresent())
      duration = Float.parseFloat(dur.get());

    Optional<String> diffAdapt = getProperty(1);
    
    float diffAdaption = originalDiffAdaption;
    if (diffAdapt.isPresent())
    {
      diffAdaption = Float.parseFloat(diffAdapt.get());
      camera.setDiffAdaption(diffAdaption);
    }
    
    // Assumes a player exists; the Optional is unwrapped without a check.
    Player player = gameLevel.getPlayer().get();
    player.disableInput();
    player.clearForces();
    player.disableBody();
    
    gameLevel.setCamFocus(waitingObject);
  }

  @Override
  protected void onUpdate(GameObject waitingObject, float delta)
  {
    // delta is scaled by 1000 to match the duration in milliseconds. At a delta of 0.016 the
    // default of 1000 is passed on the 63rd update (1008 > 1000).
    acc += delta * 1000;

    if (acc > duration)
    {
      deactivate();
      
      GameLevel gameLevel = waitingObject.getGameLevel();
      Player player = gameLevel.getPlayer().get();
      
      gameLevel.getLevelCam().setDiffAdaption(originalDiffAdaption);
      gameLevel.setCamFocus(player);
      player.enableBody();
      player.enableInput();
      
      Hud hud = gameLevel.getHud();

      hud.resumeTime();

      // Reset so that a later activation runs the full duration again.
      acc = 0;
    }
  }

  @Override
  protected void onRender(SpriteBatch batch, GameObject waitingObject, float delta)
  {
  }
}
