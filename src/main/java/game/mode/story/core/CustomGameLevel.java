package game.mode.story.core;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;

/**
 * Code of one level, chosen by the map property game.level.class. The {@link GameLevel} calls it
 * after creating its objects, on every update and inside the batch of every render.
 */
public abstract class CustomGameLevel implements Disposable {

	/**
	 * Runs after the GameLevel has created its objects.
	 */
	public abstract void onCreate(GameLevel level);

	/**
	 * delta is the frame time passed on by the GameLevel update.
	 */
	public abstract void onUpdate(float delta);

	/**
	 * Called between batch.begin() and batch.end(), in world coordinates.
	 */
	public abstract void onRender(SpriteBatch batch, float delta);
}
