/*
 * Shows a dimmed overlay with a centred black band and a localized loading label over the menu.
 * initWidgets must run before show, render, resize or dispose, as it creates the stage and shape
 * renderer they use. show and hide add and remove the stage in the game's input dispatcher and
 * flip the showing flag. The game is reached through the weakly held GameMenuState.
 */
package game.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.FitViewport;

import game.core.Game;
import game.core.GameAssets;

import java.lang.ref.WeakReference;

/**
 * Dims the menu and shows a "loading" text while the next game state is prepared.
 */
public class LoadingDialog implements Screen {

	private final WeakReference<GameMenuState> refGameMenuState;
	private ShapeRenderer shapeRenderer;
	private final Color dimmingColor = new Color(0, 0, 0, 0.65f);
	private final Color bgColor = new Color(0, 0, 0, 1f);
	private final int middleBlackBackgroundWidth = 500;
	private Stage stage;
	private boolean showing = false;

	public LoadingDialog(GameMenuState state) {
		refGameMenuState = new WeakReference<GameMenuState>(state);
	}

	public void initWidgets() {
		Game game = refGameMenuState.get().getGame();
		// The stage shares the game's sprite batch and fits the virtual resolution, so the overlay
		// scales like the menu.
		stage = new Stage(new FitViewport(game.getVirtualWidth(), game.getVirtualHeight(), new OrthographicCamera()),
				game.getSpriteBatch());
		shapeRenderer = new ShapeRenderer();
		Skin skin = GameAssets.get().get("uiskin", Skin.class);
		String text = GameAssets.get().getBundle("i18n_menu").get(GameMenuLiterals.MENU_DIALOG_LOADING);
		Container<Label> container = new Container<Label>(new Label(text, skin, "WhiteLabel48"));
		container.setFillParent(true);
		stage.addActor(container);
	}

	public boolean isShowing() {
		return showing;
	}

	@Override
	public void show() {
		refGameMenuState.get().getGame().getInputDispatcher().addProcessor(stage);
		showing = true;
	}

	public void update(float delta) {
		stage.act(delta);
	}

	@Override
	public void render(float delta) {
		// Blending is on just for the two rectangles: the first darkens the whole stage at 0.65
		// alpha, the second is an opaque 500-unit band centred horizontally, e.g. x = 140 to 640
		// on a 780-wide stage.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		shapeRenderer.setProjectionMatrix(stage.getCamera().combined);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(dimmingColor);
		shapeRenderer.rect(0, 0, stage.getWidth(), stage.getHeight());
		shapeRenderer.setColor(bgColor);
		shapeRenderer.rect(stage.getWidth() / 2f - middleBlackBackgroundWidth / 2f, 0, middleBlackBackgroundWidth, stage.getHeight());
		shapeRenderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// Centring the camera keeps the virtual area in view after the window size changes.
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
		refGameMenuState.get().getGame().getInputDispatcher().removeProcessor(stage);
		showing = false;
	}

	@Override
	public void dispose() {
		stage.dispose();
		shapeRenderer.dispose();
	}
}
