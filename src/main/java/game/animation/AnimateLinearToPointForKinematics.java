package game.animation;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import game.mode.story.core.GameLevel;
import game.mode.story.gameobjects.GameObject;

/**
 * Moves a kinematic body by an offset through its velocity, so whatever stands on it is carried;
 * at the end it stops exactly on the target.
 */
public class AnimateLinearToPointForKinematics extends AnimateLinearToPoint {

	public AnimateLinearToPointForKinematics(final GameLevel level) {
		super(level);
	}

	@Override
	public boolean update(final GameObject animatedObject, final float delta) {
		final Body body = animatedObject.getBody();
		if (start == null) {
			start = new Vector2(body.getPosition());
			// Clamped to at least 1 ms so the division never is by zero. For example, moveX 3 over
			// 500 ms gives 3 units per second / 0.5 s = 6 units per second.
			final float seconds = Math.max(duration, 1) / 1000f;
			body.setLinearVelocity(moveX / seconds, moveY / seconds);
		}
		if (advance(delta) < 1f) {
			return true;
		}
		// Stopped before the snap; otherwise the body would keep moving past the target.
		body.setLinearVelocity(0, 0);
		body.setTransform(start.x + moveX, start.y + moveY, body.getAngle());
		return false;
	}
}
