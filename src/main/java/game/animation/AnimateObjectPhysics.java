package game.animation;

import com.badlogic.gdx.math.MathUtils;

/**
 * Throws an object like a chip: it starts with a velocity given by an angle and a force, falls with
 * gravity and spins, until it has dropped below the bottom edge of the screen.
 */
public class AnimateObjectPhysics {
	/** gravity in units per second squared (100 units = 1 m) **/
	private static final float GRAVITY = -981f;
	/** start speed in units per second for one unit of force **/
	private static final float FORCE_TO_SPEED = 150f;
	/** spin in degrees per second for one degree of angle **/
	private static final float ANGLE_TO_SPIN = 4f;
	/** below this y the object is off screen (chips are smaller than 100 units) **/
	private static final float OFF_SCREEN_Y = -100f;

	private ObjectAccessor accessor;
	/** launch angle in degrees, 0 = straight up, positive to the right **/
	private float angle = 0;
	private float force = 0;
	private boolean started = false;
	private float velocityX;
	private float velocityY;

	public void setAccessor(ObjectAccessor accessor) {
		this.accessor = accessor;
	}

	public ObjectAccessor getAccessor() {
		return accessor;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setForce(float force) {
		this.force = force;
	}

	/**
	 * Moves the object one step.
	 *
	 * @return false once the object is off screen (the animation is over)
	 */
	public boolean update(float deltaTime) {
		// The accessor must be set before the first update. The velocity is fixed on that update,
		// so angle and force can be changed until then.
		if (!started) {
			velocityX = MathUtils.sinDeg(angle) * force * FORCE_TO_SPEED;
			// Angle 0 gives sin 0 = 0 sideways and cos 0 = 1 upward; force 2 starts at 300 units
			// per second straight up.
			velocityY = MathUtils.cosDeg(angle) * force * FORCE_TO_SPEED;
			started = true;
		}
		// Gravity changes the velocity before the move, so the first step already bends the path.
		velocityY += GRAVITY * deltaTime;
		accessor.moveBy(velocityX * deltaTime, velocityY * deltaTime);
		// The spin follows the launch angle: a 30 degree launch spins 120 degrees per second, and
		// a straight-up throw does not spin.
		accessor.rotate(angle * ANGLE_TO_SPIN * deltaTime);
		return accessor.getY() >= OFF_SCREEN_Y;
	}
}
