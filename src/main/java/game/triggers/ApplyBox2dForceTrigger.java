/*
 * Pushes the waiting object's Box2D body when triggered, applying a linear force, an impulse and a
 * torque read from five optional properties. The properties are read on each trigger. The change
 * to the body is queued through runPhysics to run before the next world step.
 */
package game.triggers;

import com.badlogic.gdx.physics.box2d.Body;

import game.mode.story.gameobjects.GameObject;
import game.utils.Optional;

public class ApplyBox2dForceTrigger extends AbstractTriggerListener
{
  /**
   * These fields keep their last value. A property that is absent leaves the value from the
   * previous trigger, and the start value is 0.
   */
  private float linearForceX = 0f;
  private float linearForceY = 0f;
  private float impulseForceY = 0f;
  private float impulseForceX = 0f;
  private float torque = 0;

  @Override
  public void onTrigger(TriggerEvent event)
  {
    Optional<String> linearXProp = getProperty(Properties.LINEAR_FORCE_X.getIndex());
    if (linearXProp.isPresent())
      linearForceX = Float.parseFloat(linearXProp.get());
    Optional<String> linearYProp = getProperty(Properties.LINEAR_FORCE_Y.getIndex());
    if (linearYProp.isPresent())
      linearForceY = Float.parseFloat(linearYProp.get());
    Optional<String> impulseYProp = getProperty(Properties.IMPULSE_FORCE_Y.getIndex());
    if (impulseYProp.isPresent())
      impulseForceY = Float.parseFloat(impulseYProp.get());
    Optional<String> impulseXProp = getProperty(Properties.IMPULSE_FORCE_X.getIndex());
    if (impulseXProp.isPresent())
      impulseForceX = Float.parseFloat(impulseXProp.get());
    Optional<String> torqueProp = getProperty(Properties.TORQUE.getIndex());
    if (torqueProp.isPresent())
      torque = Float.parseFloat(torqueProp.get());

    Optional<GameObject> gameObject = getWaitingObject();

    if (gameObject.isPresent())
    {
      final GameObject waitingObject = gameObject.get();

      runPhysics(waitingObject.getGameLevel(), new Runnable()
      {
        @Override
        public void run()
        {
          Body body = waitingObject.getBody();
          body.applyForceToCenter(linearForceX, linearForceY, true);
          // The impulse acts at the body's world center, so it changes only linear velocity. Each
          // call passes true to wake the body.
          body.applyLinearImpulse(impulseForceX, impulseForceY,
              body.getWorldCenter().x, body.getWorldCenter().y, true);
          body.applyTorque(torque, true);
        }
      });
    }
  }

  @Override
  protected int getPropertyLength()
  {
    // Five slots, one per constant; every property index must stay below this count.
    return Properties.values().length;
  }

  private static enum Properties
  {
    /**
     * The indices are property slots, so they must stay unique and below values().length.
     */
    LINEAR_FORCE_X(0), LINEAR_FORCE_Y(1), IMPULSE_FORCE_X(2), IMPULSE_FORCE_Y(3), TORQUE(4);
    private final int index;

    Properties(int index)
    {
      this.index = index;
    }

    public int getIndex()
    {
      return index;
    }
  }
}
