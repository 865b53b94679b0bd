/*
 * Shows the level number as a centred label on its own stage until a tap, or SHOW_TIME seconds of
 * summed update deltas, moves the level from PLAY_INTRODUCTION to RENDER_LEVEL. initWidgets builds
 * the stage that show, render, resize and dispose then use. show hands the stage to the game's
 * input dispatcher and restarts the timer, and hide takes it out again.
 */
package game.mode.story.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;

import game.core.GameAssets;

import java.lang.ref.WeakReference;

/**
 * Shows the title of the level over the first frames. A tap or a short delay starts the level
 * (sets the level state to RENDER_LEVEL).
 */
public class PlayIntroduction implements Screen {

	/** seconds the title is shown without a tap */
	private static final float SHOW_TIME = 2.5f;

	/**
	 * Held weakly; startLevel and hide do nothing with the level once it is gone.
	 */
	private final WeakReference<GameLevel> refGameLevel;
	private Stage stage;
	private boolean showing = false;
	/**
	 * Reset in show; e.g. with deltas of 1/60 s, the 150th update reaches 2.5.
	 */
	private float accShowTime = 0;

	public PlayIntroduction(GameLevel level) {
		this.refGameLevel = new WeakReference<GameLevel>(level);
	}

	public void initWidgets() {
		final GameLevel level = refGameLevel.get();
		final float width = level.getGame().getVirtualWidth(), height = level.getGame().getVirtualHeight();
		this.stage = new Stage(new FitViewport(width, height, new OrthographicCamera()), level.getGame().getSpriteBatch());
		final Skin skin = GameAssets.get().get("uiskin", Skin.class);

		final GameLevelDescription desc = level.getGameLevelState().getGameLevelDescription();
		final Label title = new Label("Level " + desc.getVisualLevelNumber(), skin, "WhiteLabel48");
		final Container<Label> container = new Container<Label>(title);
		container.setFillParent(true);
		container.align(Align.center);
		stage.addActor(container);

		stage.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				startLevel();
				// Returning true consumes the touch, so later listeners do not get it.
				return true;
			}
		});
	}

	private void startLevel() {
		final GameLevel level = refGameLevel.get();
		// The state check lets a tap and the timeout, or every update after it, switch the state
		// only once.
		if (level != null && level.getState() == GameLevel.GameLevelStates.PLAY_INTRODUCTION) {
			level.setState(GameLevel.GameLevelStates.RENDER_LEVEL);
		}
	}

	public boolean isShowing() {
		return showing;
	}

	@Override
	public void show() {
		refGameLevel.get().getGame().getInputDispatcher().addProcessor(stage);
		accShowTime = 0;
		showing = true;
	}

	public void update(float delta) {
		accShowTime += delta;
		if (accShowTime >= SHOW_TIME) {
			startLevel();
		}
	}

	@Override
	public void render(float delta) {
		// Uses the frame time from Gdx, not the parameter, capped at 1/30 s so one long frame does
		// not jump stage actions far ahead.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// True centres the camera on the virtual area.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
		final GameLevel level = refGameLevel.get();
		if (level != null) {
			level.getGame().getInputDispatcher().removeProcessor(stage);
		}
		showing = false;
	}

	@Override
	public void dispose() {
		stage.dispose();
	}
}
