/*
 * Builds and draws the pause overlay of a story level and sends its button choices to the weakly
 * held GameLevelState. initWidgets creates the camera, stage, shape renderer and nested dialog
 * once, guarded by the initialized flag. show syncs the sound toggles and puts the stage first in
 * the input dispatcher, and hide takes it out again. Each render dims the level, draws a dark
 * central panel, then acts and draws the stage.
 */
package game.mode.story.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import game.core.GameAssets;
import game.core.GameMediaPlayer;
import game.core.SoundConfigurationState;

import java.lang.ref.WeakReference;

/**
 * Pause menu of a story level (the endless mode has ProceduralPauseMenu): resume, restart, quit,
 * and toggles for music and sound effects, drawn over the frozen level.
 */
public class LevelPauseMenu implements Screen {
	/**
	 * Set at the end of initWidgets and cleared by dispose, so repeated initWidgets calls keep the
	 * widgets already built.
	 */
	private boolean initialized = false;
	private boolean showing = false;
	private final WeakReference<GameLevelState> refGameLevelState;
	private LevelPauseDialog pauseDialog;
	private OrthographicCamera cam;
	private Viewport viewport;
	private Skin skin;
	private Stage stage;
	private ShapeRenderer shapeRenderer;
	private final int middleBlackBackgroundWidth = 500;
	/**
	 * The 0.85 alpha panel lies over the 0.65 alpha dimming, so the dialog area is darker than the
	 * rest of the level.
	 */
	private final Color bgColorShapeRenderer = new Color(0, 0, 0, 0.85f);
	private final Color dimmingColor = new Color(0, 0, 0, 0.65f);

	public LevelPauseMenu(GameLevelState state) {
		refGameLevelState = new WeakReference<>(state);
	}

	/**
	 * Create and initialize all menu widgets; call when all resources are loaded.
	 */
	public void initWidgets() {
		if (!initialized) {
			cam = new OrthographicCamera();
			viewport = new FitViewport(getGameLevelState().getGame().getVirtualWidth(),
					getGameLevelState().getGame().getVirtualHeight(), cam);
			stage = new Stage(viewport, getGameLevelState().getGame().getSpriteBatch());
			// The skin belongs to GameAssets; dispose frees only the stage and shape renderer
			// created here.
			skin = GameAssets.get().get("uiskin", Skin.class);
			shapeRenderer = new ShapeRenderer();

			// The dialog gets the stage height to place its widgets vertically, so it must be
			// created after the stage.
			pauseDialog = new LevelPauseDialog(getGameLevelState(), skin, stage.getHeight());
			pauseDialog.build();

			// A fill-parent container centred on the stage puts the group's origin, and so the x =
			// 0 layout line, at the screen centre.
			final Container<LevelPauseDialog> cont = new Container<>(pauseDialog);
			cont.setFillParent(true);
			cont.align(Align.center);
			stage.addActor(cont);
			initialized = true;
		}
	}

	public GameLevelState getGameLevelState() {
		return refGameLevelState.get();
	}

	public boolean isShowing() {
		return showing;
	}

	@Override
	public void show() {
		// Syncs the toggles before the stage gets input; show before initWidgets would fail, as
		// pauseDialog is still null.
		pauseDialog.show();
		// first in line, as the menu lies over everything else (e.g. the level's introduction)
		getGameLevelState().getGame().getInputDispatcher().addProcessor(0, stage);
		showing = true;
	}

	@Override
	public void render(float delta) {
		// The background comes first, so the dimming and the panel lie under the widgets drawn by
		// the stage.
		renderBackground();
		stage.act(delta);
		stage.draw();
	}

	/**
	 * Dims the whole level and draws a dark panel behind the dialog.
	 */
	private void renderBackground() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		shapeRenderer.setProjectionMatrix(stage.getCamera().combined);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(dimmingColor);
		shapeRenderer.rect(0, 0, stage.getWidth(), stage.getHeight());
		shapeRenderer.setColor(bgColorShapeRenderer);
		// For example, on a 1280-wide stage the panel spans x = 390 to 890 over the full height.
		shapeRenderer.rect(stage.getWidth() / 2f - middleBlackBackgroundWidth / 2f, 0, middleBlackBackgroundWidth, stage.getHeight());
		shapeRenderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	@Override
	public void resize(int width, int height) {
		// Centring the camera keeps the virtual area in view after a resize.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void hide() {
		getGameLevelState().getGame().getInputDispatcher().removeProcessor(stage);
		showing = false;
	}

	@Override
	public void dispose() {
		stage.dispose();
		shapeRenderer.dispose();
		// Cleared so a later initWidgets builds a new stage, renderer and dialog instead of
		// keeping the disposed ones.
		initialized = false;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	public void update(final float delta) {
	}

	/**
	 * Widgets are laid out around x = 0, so the centred container puts the dialog in the middle of
	 * the screen.
	 */
	private static class LevelPauseDialog extends WidgetGroup {
		private static final String DEFAULT_BUTTON_CLICK_SOUND = "button_001";
		private final WeakReference<GameLevelState> refGameLevelState;
		private final WeakReference<Skin> refSkin;
		private final float height;
		private CheckBox soundBackGroundMusic;
		private CheckBox soundBackGroundSfx;

		public LevelPauseDialog(GameLevelState state, Skin skin, float height) {
			refGameLevelState = new WeakReference<>(state);
			refSkin = new WeakReference<>(skin);
			this.height = height;
		}

		public void build() {
			final I18NBundle i18n = GameAssets.get().getBundle("i18n_menu");
			final Skin skin = refSkin.get();

			final int labelButtonYPad = 50;
			// With the group's origin at the stage centre, this puts the title 100 units below the
			// top edge; e.g. a height of 720 gives y = 260, and the buttons start at 210.
			float currentLabelY = height / 2f - 100;

			final Label pauseLabel = new Label(i18n.get("level.pause.pause"), skin, "WhiteLabel48");
			// Shifting by half the width centres each widget on x = 0.
			pauseLabel.setPosition(-pauseLabel.getWidth() / 2, currentLabelY);
			addActor(pauseLabel);
			currentLabelY -= labelButtonYPad;

			// Factors 1, 2.1 and 3.2 stack the 110-high buttons 121 units apart: with y = 210
			// their bottoms are at 100, -21 and -142, leaving 11 units between them.
			addButton(i18n.get("level.pause.resume"), "GreenButton", currentLabelY, 1f,
					GameLevelState.InternalGameLevelStates.RENDER_LEVEL);
			addButton(i18n.get("level.pause.restart"), "YellowButton", currentLabelY, 2.1f,
					GameLevelState.InternalGameLevelStates.RESTART_LEVEL);
			addButton(i18n.get("level.pause.quit"), "RedButton", currentLabelY, 3.2f,
					GameLevelState.InternalGameLevelStates.QUIT_LEVEL);

			// pad past the three buttons before the sound settings
			currentLabelY -= 110 * 3f + 100;

			soundBackGroundMusic = new CheckBox("", skin, "MusicButtonGreen");
			soundBackGroundMusic.setSize(120, 115);
			// The music toggle sits 50 units left of centre and the sfx toggle 50 units right,
			// both hanging below currentLabelY, with their labels 15 units above that line.
			soundBackGroundMusic.setPosition(-soundBackGroundMusic.getWidth() - 50, currentLabelY - soundBackGroundMusic.getHeight());
			soundBackGroundMusic.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SoundConfigurationState soundState = SoundConfigurationState.get();
					// a silent channel cannot be unmuted here
					if (soundState.getMusicVolume() > 0) {
						// Button's own listener, added in its constructor, has already flipped the
						// checked state, so isChecked is the new choice.
						if (soundBackGroundMusic.isChecked()) {
							soundState.unmuteMusic();
						} else {
							soundState.muteMusic();
						}
					}
					GameMediaPlayer.get().playSfx(DEFAULT_BUTTON_CLICK_SOUND, soundState.getSfxVolume());
					// Cancelling stops the click from reaching other listeners or the parent
					// actors.
					event.cancel();
				}
			});
			addActor(soundBackGroundMusic);

			final Label bgmLabel = new Label(i18n.get("menu.bgm"), skin, "WhiteLabel16");
			bgmLabel.setPosition(soundBackGroundMusic.getX() + soundBackGroundMusic.getWidth() / 2f - bgmLabel.getWidth() / 2f, currentLabelY + 15);
			addActor(bgmLabel);

			soundBackGroundSfx = new CheckBox("", skin, "MusicButtonYellow");
			soundBackGroundSfx.setSize(120, 115);
			soundBackGroundSfx.setPosition(50, currentLabelY - soundBackGroundSfx.getHeight());
			soundBackGroundSfx.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SoundConfigurationState soundState = SoundConfigurationState.get();
					// As for music, with a zero sfx volume the mute state is left untouched.
					if (soundState.getSfxVolume() > 0) {
						if (soundBackGroundSfx.isChecked()) {
							soundState.unmuteSfx();
						} else {
							soundState.muteSfx();
						}
					}
					// a jump sound lets the player hear the new setting at once
					GameMediaPlayer.get().playSfx("jump_002", soundState.getSfxVolume());
					event.cancel();
				}
			});
			addActor(soundBackGroundSfx);

			final Label sfxLabel = new Label(i18n.get("menu.sfx"), skin, "WhiteLabel16");
			sfxLabel.setPosition(soundBackGroundSfx.getX() + soundBackGroundSfx.getWidth() / 2f - sfxLabel.getWidth() / 2f, currentLabelY + 15);
			addActor(sfxLabel);
		}

		/**
		 * Adds a button that requests the given state of the level; stacked by a multiple of its
		 * height below y.
		 */
		private void addButton(String text, String style, float y, float heightFactor,
				final GameLevelState.InternalGameLevelStates state) {
			final TextButton button = new TextButton(text, refSkin.get(), style);
			button.setSize(200, 110);
			// y is the top reference: the button's bottom edge lies heightFactor button heights
			// below it.
			button.setPosition(-button.getWidth() / 2, y - button.getHeight() * heightFactor);
			button.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					GameMediaPlayer.get().playSfx(DEFAULT_BUTTON_CLICK_SOUND, SoundConfigurationState.get().getSfxVolume());
					// Only the requested internal state is stored on GameLevelState; the dialog
					// itself neither closes nor hides here.
					refGameLevelState.get().setInternalState(state);
				}
			});
			addActor(button);
		}

		/**
		 * Syncs both toggles with the sound settings, which may have changed while hidden.
		 */
		public void show() {
			final SoundConfigurationState soundState = SoundConfigurationState.get();
			// A toggle shows checked only when its channel is unmuted and its volume is above
			// zero; e.g. volume 0 with mute off still shows unchecked.
			soundBackGroundMusic.setChecked(!soundState.isMusicMuted() && soundState.getMusicVolume() > 0);
			soundBackGroundSfx.setChecked(!soundState.isSfxMuted() && soundState.getSfxVolume() > 0);
			// A zero volume also disables the toggle, so Button's own listener no longer flips it.
			soundBackGroundMusic.setDisabled(soundState.getMusicVolume() <= 0);
			soundBackGroundSfx.setDisabled(soundState.getSfxVolume() <= 0);
		}
	}
} // end class LevelPauseMenu
