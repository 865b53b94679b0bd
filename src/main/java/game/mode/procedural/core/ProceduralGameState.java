package game.mode.procedural.core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;

import game.core.BaseGameState;
import game.core.Game;
import game.core.GameMediaPlayer;
import game.core.InputProcessorAdapter;
import game.core.InputState;
import game.core.SoundConfigurationState;
import game.logging.GameLogModule;
import game.menu.GameMenuState;
import game.utils.TypedHashMap;

import java.util.logging.Level;

/**
 * Main game state execution. Takes an action per frame and delegates to its
 * internal game level.
 * 
 */
public class ProceduralGameState extends BaseGameState {
	/*
	 * Internal states the game level can be. Depending on the received
	 * input/event the states will switch according to this enum.
	 */
	public enum InternalProceduralGameLevelStates {
		RESTART_LEVEL, RENDER_LEVEL, PAUSE_LEVEL, QUIT_LEVEL, EXIT_WITHOUT_SAVING,
		/*
		 * This state defines that the game has been over and the game is ready to
		 * start the over procedure showing scores.
		 */
		GAME_OVER,
		/*
		 * Game state which has to created a score with the obtained points of the
		 * current game,
		 */
		CREATE_LEVEL_CLEARED,
		/*
		 * Game level has been cleared, waiting for user action
		 */
		RENDER_LEVEL_CLEARED,
		/*
		 * Show the registered computed score of the last game
		 */
		RENDER_SCORE,
		BACK_TO_LEVEL_MENU

	};

	/*
	 * Fixed zoom amount
	 */
	private static final float ZOOM_AMOUNT = 0.01f;

	/*
	 * Indicator whether this game state is showing
	 */
	private boolean showing = false;

	/*
	 * General property map
	 */
	private TypedHashMap generalProperties = new TypedHashMap();

	/*
	 * Pause menu
	 */
	private ProceduralPauseMenu pauseMenu;

	/*
	 * Current game level
	 */
	private ProceduralGameLevel gameLevel;

	/**
	 * Read and written from the input handler and from update; transitions take effect on the next
	 * update or render.
	 */
	InternalProceduralGameLevelStates state;

	/*
	 * Simplest input handler for input events
	 */
	private final InputProcessor inputHandler = new InputProcessorAdapter() {
		@Override
		public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
			InputState.get().setTouchDown(button, pointer, screenX, screenY);
			return super.touchDown(screenX, screenY, pointer, button);
		};

		@Override
		public boolean mouseMoved(final int screenX, final int screenY) {
			InputState.get().setMouseMoved(screenX, screenY);
			return super.mouseMoved(screenX, screenY);
		};

		@Override
		public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
			InputState.get().setTouchUp(button, pointer, screenX, screenY);
			return super.touchUp(screenX, screenY, pointer, button);
		};

		@Override
		public boolean keyDown(final int keycode) {
			// Back or Escape toggles between playing and paused, and is consumed only in those two
			// states; in any other state it falls through to the adapter.
			if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
				if (state == InternalProceduralGameLevelStates.RENDER_LEVEL
						|| state == InternalProceduralGameLevelStates.PAUSE_LEVEL) {
					if (state == InternalProceduralGameLevelStates.PAUSE_LEVEL) {
						requestState(InternalProceduralGameLevelStates.RENDER_LEVEL);
					} else {
						requestState(InternalProceduralGameLevelStates.PAUSE_LEVEL);
					}
					return true;
				}
			} else if (keycode == Keys.K) {
				Game.DO_DEBUG = !Game.DO_DEBUG;
				GameLogModule.get().log(Level.INFO, "Set debug modus to %s", String.valueOf(Game.DO_DEBUG));
			} else if (keycode == Keys.B) {
				final ProceduralGameLevel level = gameLevel;
				if (level != null) {
					level.debugRenderer(!level.isDebugRendererEnabled());
				}
				System.out.println("b");
			}
			return super.keyDown(keycode);
		};

		@Override
		public boolean keyTyped(final char keyTyped) {
			InputState.get().setKeyTyped(keyTyped);
			if (keyTyped == '+') {
				SoundConfigurationState.get().increaseFxVolume();
				GameLogModule.get().log(Level.INFO, "Volume Fx:" + SoundConfigurationState.get().getSfxVolume());
			} else if (keyTyped == '-') {
				SoundConfigurationState.get().decreaseFxVolume();
				GameLogModule.get().log(Level.INFO, "Volume Fx:" + SoundConfigurationState.get().getSfxVolume());
			} else if (keyTyped == 'n') {
				restart();
			}
			return super.keyTyped(keyTyped);
		};
	};

	@Override
	public boolean isShowing() {
		return showing;
	}

	@Override
	protected void onCreate() {
		pauseMenu = new ProceduralPauseMenu(this);
		pauseMenu.initWidgets();
		createGameLevel();
		state = InternalProceduralGameLevelStates.RENDER_LEVEL;
	}

	private void createGameLevel() {
		gameLevel = new ProceduralGameLevel();
		gameLevel.create(this);
	}

	@Override
	public void show() {
		showing = true;
		getGame().getInputDispatcher().addProcessor(inputHandler);
	}

	@Override
	public void resize(final int width, final int height) {
		if (gameLevel != null) {
			gameLevel.resize(width, height);
		}
		if (pauseMenu != null) {
			pauseMenu.resize(width, height);
		}
	}

	@Override
	public void pause() {
		// Only mobile platforms force the pause menu when the application loses focus.
		if (Gdx.app.getType() == Application.ApplicationType.Android
				|| Gdx.app.getType() == Application.ApplicationType.iOS) {
			requestState(InternalProceduralGameLevelStates.PAUSE_LEVEL);
		}
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
		GameMediaPlayer.get().stopAllMusic();
		SoundConfigurationState.get().unmuteMusic();
		SoundConfigurationState.get().unmuteSfx();
	}

	/**
	 * Assumes onCreate ran, since pause menu and level are used without null checks.
	 */
	@Override
	public void dispose() {
		pauseMenu.hide();
		pauseMenu.dispose();
		gameLevel.hide();
		gameLevel.dispose();
		getGame().getInputDispatcher().removeProcessor(inputHandler);
	}

	/**
	 * Restart the game from scratch.
	 */
	public void restart() {
		requestState(InternalProceduralGameLevelStates.RESTART_LEVEL);
	}

	/**
	 * Leave this level and go back to menu
	 */
	public void quit() {
		requestState(InternalProceduralGameLevelStates.QUIT_LEVEL);
	}

	public ProceduralGameLevel getGameLevel() {
		return gameLevel;
	}

	public InternalProceduralGameLevelStates getState() {
		return state;
	}

	/**
	 * Request some state transition to the given state
	 * 
	 * @param state
	 */
	public void requestState(final InternalProceduralGameLevelStates state) {
		this.state = state;
	}

	@Override
	public void update(final float delta) {
		switch (state) {
		case RENDER_LEVEL:
			// Coming back from pause hides the menu before the level resumes updating.
			if (pauseMenu.isShowing()) {
				pauseMenu.hide();
			}
			if (!gameLevel.isShowing()) {
				gameLevel.show();
			}
			gameLevel.update(delta);
			break;
		case PAUSE_LEVEL:
			// The pause menu is rebuilt lazily in case it is null when pausing.
			if (pauseMenu == null) {
				pauseMenu = new ProceduralPauseMenu(this);
				pauseMenu.initWidgets();
			}
			if (!pauseMenu.isShowing()) {
				pauseMenu.show();
			}
			pauseMenu.update(delta);
			break;
		// The old level is hidden and disposed before a new one is created, then play resumes on
		// the next frame.
		case RESTART_LEVEL:
			gameLevel.hide();
			gameLevel.dispose();
			createGameLevel();
			requestState(InternalProceduralGameLevelStates.RENDER_LEVEL);
			break;
		case QUIT_LEVEL:
			// The state stays QUIT_LEVEL, so this request repeats every update until the game
			// switches state.
			getGame().requestGameState(GameMenuState.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void render(final float delta) {
		switch (state) {
		case RENDER_LEVEL:
		// While paused the level is still drawn, without updating, with the menu drawn on top.
		case PAUSE_LEVEL:
			gameLevel.render(delta);
			if (state == InternalProceduralGameLevelStates.PAUSE_LEVEL) {
				pauseMenu.render(delta);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void saveState(final Game game) {

	}

}
