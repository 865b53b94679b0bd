/*
 * Moves the waiting object by a fixed offset over a duration when triggered, by handing an
 * animation to the level's effector. The offsets and duration are parsed from properties on the
 * first trigger that gets this far and are then cached. The animation class depends on the body
 * type. Checkpoints stay disabled in the HUD from the trigger until the animation's finish
 * callback enables them again.
 */
package game.triggers;

import com.badlogic.gdx.physics.box2d.BodyDef;

import game.animation.AnimateLinearToPoint;
import game.animation.AnimateLinearToPointForKinematics;
import game.mode.story.core.GameLevel;
import game.mode.story.core.Hud;
import game.mode.story.gameobjects.GameObject;
import game.utils.OnAction;
import game.utils.Optional;

/**
 * Moving an object by a given offset.
 * <ul>
 * <li>0: move X</li>
 * <li>1: move Y</li>
 * <li>2: duration</li>
 * </ul>
 */
public class MoveToTrigger extends AbstractTriggerListener
{
  /**
   * Null until first parsed. After that the cached values are reused on every trigger, so later
   * property changes do not apply.
   */
  Float xIncrement = null, yIncrement = null;
  Integer duration = null;
  private boolean checkpointAvailable = false;


  @Override
  public void onTrigger(TriggerEvent event)
  {
    Optional<GameObject> sourceOpt = event.getSource();

    // The game level comes from the event source, so an event without a source does nothing.
    if (sourceOpt.isPresent())
    {
      final GameLevel gl = sourceOpt.get().getGameLevel();

      Optional<GameObject> waitingObject = getWaitingObject();
      if (waitingObject.isPresent())
      {
        final GameObject object = waitingObject.get();

        // Objects without a Box2D body are ignored.
        if (object.getBody() != null)
        {
          if (xIncrement == null || yIncrement == null)
          {
            xIncrement = Float.valueOf(getProperty(0).get());
            yIncrement = Float.valueOf(getProperty(1).get());
          }

          if (duration == null)
            duration = Integer.valueOf(getProperty(2).get());

          final Hud hud = gl.getHud();
          hud.disableCheckpointTemporary();

          BodyDef.BodyType type = object.getBody().getType();
          switch (type)
          {
            case DynamicBody:
            case StaticBody:
              AnimateLinearToPoint animation = new AnimateLinearToPoint(object
                  .getGameLevel());
              animation.setDuration(duration);
              // Collisions stay on while the animation moves a dynamic or static body.
              animation.setBox2dCollisionEnabled(true);
              animation.setRemoveGameObjectOnFinish(false);
              // The offsets are given in world units and are converted to Box2D units here.
              animation.setMoveX(gl.worldToBox(xIncrement));
              animation.setMoveY(gl.worldToBox(yIncrement));
              // toString returns the sender id, so the animation is tagged with this trigger's
              // sender.
              animation.setId(toString());
              animation.setOnFinish(new OnAction<GameObject>()
              {
                @Override
                public void run(GameObject go)
                {
                  hud.enableCheckpointFromTemporaryDisabled();
                }
              });

              hud.disableCheckpointTemporary();
              gl.getEffector().addMulti(object, animation);
              break;
            // Kinematic bodies use a separate animation class, and no collision setting is made
            // for it.
            case KinematicBody:
              AnimateLinearToPointForKinematics kinematicAnimation = new AnimateLinearToPointForKinematics(
                  object.getGameLevel());
              kinematicAnimation.setDuration(duration);
              kinematicAnimation.setRemoveGameObjectOnFinish(false);
              kinematicAnimation.setMoveX(gl.worldToBox(xIncrement));
              kinematicAnimation.setMoveY(gl.worldToBox(yIncrement));
              kinematicAnimation.setId(toString());
              kinematicAnimation.setOnFinish(new OnAction<GameObject>()
              {
                @Override
                public void run(GameObject go)
                {
                  hud.enableCheckpointFromTemporaryDisabled();
                }
              });

              hud.disableCheckpointTemporary();
              gl.getEffector().addMulti(object, kinematicAnimation);
              break;

            default:
              break;
          }

        }
      }
    }
  }
  
  @Override
  protected int getPropertyLength()
  {
    return 3;
  }
}
