package game.mode.story.core;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Used for levels without a game.level.class: does nothing.
 */
public class DefaultGameLevel extends CustomGameLevel {

	/**
	 * All hooks are empty, so a level without custom code plays as the plain map.
	 */
	@Override
	public void onCreate(GameLevel level) {
	}

	@Override
	public void onUpdate(float delta) {
	}

	@Override
	public void onRender(SpriteBatch batch, float delta) {
	}

	@Override
	public void dispose() {
	}
}
