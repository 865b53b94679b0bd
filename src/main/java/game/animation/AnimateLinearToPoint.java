package game.animation;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import game.mode.story.core.GameLevel;
import game.mode.story.core.GameObjectEffector;
import game.mode.story.gameobjects.GameObject;
import game.utils.OnAction;

/**
 * Moves a game object's body in a straight line by an offset (box2d units) over a duration, e.g.
 * a collected coin flying up.
 */
public class AnimateLinearToPoint implements GameObjectEffector.GameObjectEffect {
	protected String id;
	protected float moveX, moveY;
	/**
	 * Milliseconds. A duration of 0 or less finishes on the first update.
	 */
	protected long duration = 500;
	/**
	 * Milliseconds counted from the first update. Neither this nor start is ever reset, so one
	 * instance animates only once.
	 */
	protected float elapsed = 0;
	protected boolean removeGameObjectOnFinish = false;
	protected boolean box2dCollisionEnabled = true;
	protected OnAction<GameObject> onFinish;
	/** position of the body on the first update; null before */
	protected Vector2 start;

	/**
	 * The level is not needed: the effect moves the body directly.
	 */
	public AnimateLinearToPoint(final GameLevel level) {
	}

	public void setMoveX(final float moveX) {
		this.moveX = moveX;
	}

	public void setMoveY(final float moveY) {
		this.moveY = moveY;
	}

	/**
	 * @param duration in milliseconds
	 */
	public void setDuration(final long duration) {
		this.duration = duration;
	}

	public void setRemoveGameObjectOnFinish(final boolean remove) {
		this.removeGameObjectOnFinish = remove;
	}

	/**
	 * false: the body does not collide while it moves (a collected coin is not picked up twice).
	 */
	public void setBox2dCollisionEnabled(final boolean enabled) {
		this.box2dCollisionEnabled = enabled;
	}

	public void setId(final String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setOnFinish(final OnAction<GameObject> onFinish) {
		this.onFinish = onFinish;
	}

	/**
	 * @return the part of the duration that has passed, 0 to 1
	 */
	protected float advance(final float delta) {
		// delta is in seconds, while elapsed and duration are in milliseconds: a delta of 0.016
		// adds 16.
		elapsed += delta * 1000f;
		return duration <= 0 ? 1f : Math.min(1f, elapsed / duration);
	}

	@Override
	public boolean update(final GameObject animatedObject, final float delta) {
		final Body body = animatedObject.getBody();
		// The start is read on the first update, not at construction, so the offset is taken from
		// wherever the body is when the effect begins.
		if (start == null) {
			start = new Vector2(body.getPosition());
			if (!box2dCollisionEnabled) {
				animatedObject.disableBody();
			}
		}
		final float t = advance(delta);
		// The position is set directly each step to start + offset·t, keeping the angle. For
		// example, moveY 2 at t = 0.5 puts the body 1 unit above start.
		body.setTransform(start.x + moveX * t, start.y + moveY * t, body.getAngle());
		return t < 1f;
	}

	@Override
	public void onFinish(final GameObject animatedObject) {
		if (removeGameObjectOnFinish) {
			// A removed object is not re-enabled; the body is turned back on only when the object
			// stays.
			animatedObject.setRemovalFalg();
		} else if (!box2dCollisionEnabled) {
			animatedObject.enableBody();
		}
		if (onFinish != null) {
			// Runs after the removal flag or re-enable, so the callback sees the final state.
			onFinish.run(animatedObject);
		}
	}

	@Override
	public void render(final SpriteBatch batch, final GameObject animatedObject, final float delta) {
	}
}
