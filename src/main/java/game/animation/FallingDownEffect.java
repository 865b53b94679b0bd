package game.animation;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import game.mode.story.core.GameObjectEffector;
import game.mode.story.gameobjects.GameObject;

/**
 * Lets a game object fall for a while (dynamic body with its own gravity scale), then flags it for
 * removal.
 */
public class FallingDownEffect implements GameObjectEffector.GameObjectEffect {
	private final boolean fixXAxis;
	private final float gravity;
	/**
	 * In milliseconds, like elapsed.
	 */
	private final float time;
	private float elapsed = 0;
	private boolean started = false;

	/**
	 * @param fixXAxis true: the object falls straight down
	 * @param gravity gravity scale of the falling body
	 * @param timeMs how long it falls before it is removed
	 */
	public FallingDownEffect(final boolean fixXAxis, final float gravity, final float timeMs) {
		this.fixXAxis = fixXAxis;
		this.gravity = gravity;
		this.time = timeMs;
	}

	@Override
	public boolean update(final GameObject animatedObject, final float delta) {
		final Body body = animatedObject.getBody();
		if (!started) {
			started = true;
			// Turned dynamic once, on the first update, so gravity acts on the body; setAwake
			// makes a sleeping body start falling at once.
			body.setType(BodyDef.BodyType.DynamicBody);
			body.setGravityScale(gravity);
			body.setAwake(true);
		}
		if (fixXAxis) {
			// The horizontal velocity is zeroed on every step, not just once, so contacts cannot
			// push the object sideways.
			body.setLinearVelocity(0, body.getLinearVelocity().y);
		}
		// delta is in seconds and is converted to milliseconds: a time of 1000 lasts about one
		// second of updates.
		elapsed += delta * 1000f;
		return elapsed < time;
	}

	/**
	 * The effector does not dispose finished entries, so the object removes itself.
	 */
	@Override
	public void onFinish(final GameObject animatedObject) {
		animatedObject.setRemovalFalg();
	}

	@Override
	public void render(final SpriteBatch batch, final GameObject animatedObject, final float delta) {
	}

	@Override
	public String getId() {
		return null;
	}
}
