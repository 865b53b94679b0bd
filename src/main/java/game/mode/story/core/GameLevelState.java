package game.mode.story.core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;

import game.core.BaseGameState;
import game.core.Game;
import game.core.GameMediaPlayer;
import game.core.InputProcessorAdapter;
import game.core.InputState;
import game.core.SoundConfigurationState;
import game.database.GameDatabaseModule;
import game.database.LevelAchievement;
import game.database.LevelModel;
import game.database.LevelProgressTable;
import game.database.PlayerModelController;
import game.googleservices.achievement.GameAchievementModule;
import game.googleservices.achievement.HardyAchievementUpdater;
import game.logging.GameLogModule;
import game.menu.GameLevelMenu;
import game.menu.GameMenuState;
import game.triggers.GameObjectTriggerRegistry;
import game.utils.Bitfield;
import game.utils.OnAction;
import game.utils.Optional;
import game.utils.TypedHashMap;

import java.util.logging.Level;

public class GameLevelState extends BaseGameState { // implements all logic how to change from level to level and save the
													// state
	public enum ReasonForRestartGame { // Reasons why the game can fail
		PLAYER_DIED, // killed by enemies
		TIME_UP // time is up for the sublevel
	}

	/**
	 * Internal states of the level mode
	 *
	 */
	public static enum InternalGameLevelStates {
		NEXT_LEVEL,

		RESTART_SUBLEVEL,

		RESTART_LEVEL,

		RENDER_LEVEL,

		PAUSE_LEVEL,

		QUIT_LEVEL,

		EXIT_WITHOUT_SAVING,

		GAME_OVER,

		CREATE_LEVEL_CLEARED,

		RENDER_LEVEL_CLEARED,

		RENDER_SCORE,

		BACK_TO_LEVEL_MENU
	}

	/** rate of zoom for the game level **/
	private static final float ZOOM_AMOUNT = 0.01f;

	private GameLevel gameLevel;

	private GameLevelDescription gameLevelDescription;

	private LevelModel gameLevelModel;

	private LevelPauseMenu pauseMenu;

	/**
	 * Written by the key handler and the Hud callbacks and read by update() and render(), so it is
	 * volatile to keep every reader on the latest state.
	 */
	private volatile InternalGameLevelStates state;

	private ScoreScreen scoreScreen;

	private GameOverDialog gameOverDialog;

	private boolean showing = false;

	/** pointer to the sub levels **/
	private int levelPointer = 0;

	/** Checkpoint and Collected Items Handler **/
	private final CheckpointHandler checkpointHandler = new CheckpointHandler();
	private final CollectedItemsHandler collectedItemsHandler = new CollectedItemsHandler();

	/** the reason for the restart **/
	private ReasonForRestartGame reasonForRestart = ReasonForRestartGame.PLAYER_DIED;

	/**
	 * The TypedHashMap contain some general properties of the level that can be
	 * changed during runtime (like a logical state)
	 */
	private TypedHashMap generalProperties = new TypedHashMap();

	private OnAction<Hud> gameOverAction = new OnAction<Hud>() {

		@Override
		public void run(Hud hud) {
			setInternalState(InternalGameLevelStates.GAME_OVER);
		}
	}; // end OnAction
	private OnAction<Hud> timeUpAction = new OnAction<Hud>() {

		@Override
		public void run(Hud hud) {
			// Only plays a sound. The restart happens when the maximum time callback fires.
			GameMediaPlayer.get().playSfx("sorry_timeup", 0.9f);
		}
	}; // end OnAction

	private OnAction<Hud> maxTimeUpAction = new OnAction<Hud>() {

		@Override
		public void run(Hud hud) {
			// The reason is stored before the state change, so the restart can tell a timeout from
			// a death.
			reasonForRestart = ReasonForRestartGame.TIME_UP;
			setInternalState(InternalGameLevelStates.RESTART_SUBLEVEL);
		}
	}; // end OnAction

	/** input handler for the game **/
	private final InputProcessor inputHandler = new InputProcessorAdapter() {

		@Override
		public boolean scrolled(int amount) {
			return super.scrolled(amount);
		}

		@Override
		public boolean touchDown(int x, int y, int pointer, int button) {
			InputState.get().setTouchDown(button, pointer, x, y);
			return super.touchDown(x, y, pointer, button);
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY) {
			InputState.get().setMouseMoved(screenX, screenY);
			return super.mouseMoved(screenX, screenY);
		}

		@Override
		public boolean touchUp(int x, int y, int pointer, int button) {
			InputState.get().setTouchUp(button, pointer, x, y);
			return super.touchUp(x, y, pointer, button);
		}

		@Override
		public boolean keyTyped(char character) {
			InputState.get().setKeyTyped(character);

			// '+' and '-' change only the effects volume. The key is still passed on after
			// handling.
			if (character == '+') {
				SoundConfigurationState.get().increaseFxVolume();
				GameLogModule.get().log(Level.INFO, "Volume Fx:" + SoundConfigurationState.get().getSfxVolume());
			} else if (character == '-') {
				SoundConfigurationState.get().decreaseFxVolume();
				GameLogModule.get().log(Level.INFO, "Volume Fx:" + SoundConfigurationState.get().getSfxVolume());
			}

			return super.keyTyped(character);
		}

		@Override
		public boolean keyDown(int keycode) {
			// Escape or Back only toggles between playing and paused. In any other state the key
			// is passed on to the adapter.
			if (keycode == Keys.ESCAPE || keycode == Keys.BACK) {
				if (GameLevelState.this.state == InternalGameLevelStates.RENDER_LEVEL
						|| GameLevelState.this.state == InternalGameLevelStates.PAUSE_LEVEL) {
					if (GameLevelState.this.state == InternalGameLevelStates.PAUSE_LEVEL) {
						GameLevelState.this.setInternalState(InternalGameLevelStates.RENDER_LEVEL);
					} else {
						GameLevelState.this.setInternalState(InternalGameLevelStates.PAUSE_LEVEL);
					}

					return true;
				}
			}

			// Music and sound effects are each flipped on their own, so if only one was muted, Q
			// swaps which one is muted.
			if (keycode == Keys.Q) {
				SoundConfigurationState soundState = SoundConfigurationState.get();

				if (soundState.isMusicMuted()) {
					soundState.unmuteMusic();
				} else {
					soundState.muteMusic();
				}

				if (soundState.isSfxMuted()) {
					soundState.unmuteSfx();
				} else {
					soundState.muteSfx();
				}
			}

			return super.keyDown(keycode);
		}
	}; // end InputProcessor

	public GameLevelState() {
	}

	@Override
	public void saveState(final Game game) {

	}

	@Override
	public void resume() {

	}

	@Override
	protected void onCreate() {
		Game game = this.getGame();

		// we load assets if it not loaded
		if (!game.isAssetsLoaded()) {
			game.prepareLoadingAssets(false);
		}

		game.getInputDispatcher().addProcessor(this.inputHandler);

		// first we reset the collectedItemsHandler
		collectedItemsHandler.clearList();

		// Created up front because update() in RENDER_LEVEL queries the pause menu without a null
		// check.
		this.pauseMenu = new LevelPauseMenu(this);
		this.pauseMenu.initWidgets();

		this.gameOverDialog = new GameOverDialog(this);
		this.gameOverDialog.initWidgets();

		this.gameLevelDescription = this.getGame().getGameLevelDescription();
		this.gameLevelModel = new LevelModel(this.gameLevelDescription.getId());
		this.gameLevelModel.setLevelDifficulty(this.gameLevelDescription.getDifficulty());
		this.gameLevelModel.setLevelConstrains(this.gameLevelDescription.getLevelModel().getLevelConstrains());

		this.scoreScreen = new ScoreScreen(this, this.gameLevelModel);
		this.scoreScreen.initWidgets();

		// A positive debug pointer starts at that sub level instead of the first. Zero or below
		// keeps sub level 0.
		if (this.getGame().debugSublevelPointer > 0) {
			this.levelPointer = this.getGame().debugSublevelPointer;
		}

		// The path list must hold an entry at levelPointer, otherwise get() throws.
		String path = this.gameLevelDescription.getPaths().get(this.levelPointer);

		if (this.gameLevelDescription.isExternal()) {
			this.createLevelFromExternal(Gdx.files.external(path));
		} else {
			this.createLevel(path);
		}

		// achievement type 1 is the played time
		this.gameLevel.getHud().setDisplayTime(this.gameLevelDescription.getLevelModel()
				.getLevelConstrains().getAchievement(1).get().getValue());
		this.gameLevel.show();

		// Assigned directly rather than through setInternalState, so the HUD visibility set by
		// show() is not touched.
		this.state = InternalGameLevelStates.RENDER_LEVEL;
	}

	private void createLevel(final String assetPathToLevel) {
		this.gameLevel = new GameLevel();
		this.gameLevel.setName(assetPathToLevel);
		RawLevel rawLevel = this.createRawLevel(assetPathToLevel);

		this.gameLevel.setLevelDifficulty(this.gameLevelDescription.getDifficulty());
		this.gameLevel.create(this, rawLevel);
	}

	private void createLevelFromExternal(final FileHandle levelPath) {
		this.gameLevel = new GameLevel();
		this.gameLevel.setName(levelPath.path());
		RawLevel rawLevel = this.createRawLevel(levelPath);

		this.gameLevel.setLevelDifficulty(this.gameLevelDescription.getDifficulty());
		this.gameLevel.create(this, rawLevel);
	}

	/**
	 * PAUSE_LEVEL and RENDER_SCORE draw an overlay and hide the HUD. Every other state shows the
	 * HUD again if it was hidden, and does nothing before a level exists.
	 */
	public void setInternalState(final InternalGameLevelStates state) {
		switch (state) {
		case PAUSE_LEVEL:
		case RENDER_SCORE:
			if (this.gameLevel != null) {
				this.gameLevel.getHud().hide();
			}
			break;

		default:
			if (this.gameLevel != null && !this.gameLevel.getHud().isShowing()) {
				this.gameLevel.getHud().show();
			}
			break;
		}

		this.state = state;
	}

	/**
	 * This method set the next sub level as the new current level
	 */
	private void nextLevel() {
		// The pointer advances before the bounds check. Once it passes the last path, it stays one
		// past the end while the score screen runs.
		this.levelPointer += 1;

		if (this.levelPointer < this.gameLevelDescription.getPaths().size()) {
			String assetPathToLevel = this.gameLevelDescription.getPaths().get(this.levelPointer);

			this.collectedItemsHandler.clearList();

			// at this point we update the level model's time played if all works fine
			this.updateLevelModelOnSubLevelCleared();

			this.gameLevel.hide();
			this.gameLevel.dispose();

			// Triggers registered by the old level are dropped before the new level is created, so
			// they cannot fire against disposed objects.
			GameObjectTriggerRegistry.get().dispose();

			if (this.gameLevelDescription.isExternal()) {
				this.createLevelFromExternal(Gdx.files.external(assetPathToLevel));
			} else {
				this.createLevel(assetPathToLevel);
			}

			// we need to read some values from the level and update the HUD after the level
			// has been created
			this.updateHudOnLevelModelUpdate();
			// The model was updated just above, so this is the total played time carried over from
			// the finished sub levels.
			int playedTime = this.gameLevelModel.getLevelAchievements()
					.getAchievement(1).get().getValue();
			this.gameLevel.getHud().setPlayedTime(playedTime);

			this.gameLevel.show();

			this.setInternalState(InternalGameLevelStates.RENDER_LEVEL);
		} else {
			// On the last sub level the level is hidden but not disposed, because render() still
			// draws it underneath the score screen.
			this.gameLevel.hide();

			// at this point we update the level model's time played if all works fine
			this.updateLevelModelOnSubLevelCleared();

			// Runs only once the final sub level is cleared; intermediate sub levels save nothing.
			this.saveLevelStateOnLevelCleared();
			this.setInternalState(InternalGameLevelStates.RENDER_SCORE);
		}
	} // end nextLevel

	/**
	 * This method set the reason why the level fail
	 *
	 * @param goReason
	 *            the new reason for restarting the level
	 */
	public void setReasonForRestart(final ReasonForRestartGame goReason) {
		this.reasonForRestart = goReason;
	} // end setReasonForRestart

	/**
	 * This method return the reason why the game fail
	 *
	 * @return the reason why we go this state again
	 */
	public ReasonForRestartGame getReasonForRestart() {
		return this.reasonForRestart;
	} // end getReasonForRestart

	public OnAction<Hud> getGameOverAction() {
		return this.gameOverAction;
	}

	public OnAction<Hud> getTimeUpAction() {
		return this.timeUpAction;
	}

	public OnAction<Hud> getMaxTimeUpAction() {
		return this.maxTimeUpAction;
	}

	public LevelPauseMenu getPauseMenu() {
		return this.pauseMenu;
	}

	public CheckpointHandler getCheckpointHandler() {
		return this.checkpointHandler;
	}

	public CollectedItemsHandler getCollectedItemsHandler() {
		return this.collectedItemsHandler;
	}

	public TypedHashMap getGeneralProperties() {
		return this.generalProperties;
	}

	/**
	 * Restart the level
	 */
	public void restartLevel() {
		// first reset the collectedItemsHandler and forget the checkpoint
		this.collectedItemsHandler.clearList();
		this.checkpointHandler.dispose();

		// remove achievements if exists
		this.levelPointer = 0;
		// Clearing every stored achievement resets played time, coins, gadgets and hearts, so the
		// rebuild starts from fresh values.
		this.gameLevelModel.getLevelAchievements().getAchievments().clear();

		this.scoreScreen.hide();
		this.scoreScreen.dispose();
		this.scoreScreen = new ScoreScreen(this, this.gameLevelModel);
		this.scoreScreen.initWidgets();

		// A new HUD replaces the old one so counters from the failed run do not carry over.
		this.gameLevel.getHud().hide();
		this.gameLevel.getHud().dispose();
		this.gameLevel.createTheHud();

		// The actual rebuild happens on the next update, through restartSubLevel, at sub level 0.
		this.setInternalState(InternalGameLevelStates.RESTART_SUBLEVEL);
	} // end restartLevel

	/**
	 * This method restart the current sub level.
	 *
	 * @return true - restart successful<br>
	 *         false - needs to interrupt the operation
	 */
	public boolean restartSubLevel() {
		String assetPathToLevel = this.gameLevelDescription.getPaths().get(this.levelPointer);

		// Hearts are written into the model before the check, so the game-over path also records
		// the final count.
		this.updateLevelModelOnRestart();
		// check if we have still a life, if not the game is over
		if (this.gameLevel.getHud().getHearts() <= 0) {
			this.setInternalState(InternalGameLevelStates.GAME_OVER);

			return false;
		} else { // update the number of hearts for the achievement

			this.gameLevelModel.getLevelAchievements().setAchievement(3,
					this.gameLevel.getHud().getHearts(), true);
		}

		this.gameLevel.hide(); // we hide first and dispose the levels
		this.gameLevel.dispose();

		// Triggers registered by the old level are dropped before the new level is created, so
		// they cannot fire against disposed objects.
		GameObjectTriggerRegistry.get().dispose();

		if (this.gameLevelDescription.isExternal()) {
			this.createLevelFromExternal(Gdx.files.external(assetPathToLevel));
		} else {
			this.createLevel(assetPathToLevel);
		}

		this.updateHudOnLevelModelUpdate();
		this.gameLevel.show();

		return true;
	} // end restartSubLevel

	void quitLevel() {
		this.saveLevelState();

		this.getGame().requestGameState(GameMenuState.class);
	}

	/**
	 * Method to update the HUD if the level model update has been finished
	 * successfully
	 */
	private void updateHudOnLevelModelUpdate() {
		Hud hud = this.gameLevel.getHud();

		// first we update the coins which the player collected
		Optional<LevelAchievement> coinAchievement = this.gameLevelModel.getLevelAchievements()
				.getAchievement(2);

		// Coins and gadgets are only added when stored, so a fresh model leaves the HUD counters
		// unchanged.
		if (coinAchievement.isPresent()) {
			hud.addCoins(coinAchievement.get().getValue());
		}

		// then it is the number of the gadgets the player collected
		Optional<LevelAchievement> gadgetAchievement = this.gameLevelModel.getLevelAchievements()
				.getAchievement(4);

		if (gadgetAchievement.isPresent()) {
			hud.addGadget(gadgetAchievement.get().getValue());
		}

		// then it is the time the player played the current sub level
		Optional<LevelAchievement> playedTimeAchievement = this.gameLevelModel.getLevelAchievements()
				.getAchievement(1);

		if (playedTimeAchievement.isPresent()) {
			LevelAchievement achievement = playedTimeAchievement.get();
			hud.setPlayedTime(achievement.getValue());

			int maxPlayTime = this.gameLevelDescription.getLevelModel().getLevelConstrains()
					.getAchievement(1).get().getValue();

			// The shown time is the remaining time: maximum minus played. For example, a maximum
			// of 300 with 120 played shows 180.
			hud.setDisplayTime(maxPlayTime - achievement.getValue());
		} else {
			int maxPlayTime = this.gameLevelDescription.getLevelModel().getLevelConstrains()
					.getAchievement(1).get().getValue();

			hud.setDisplayTime(maxPlayTime);
		}

		// we are on a checkpoint
		if (this.checkpointHandler.isCheckpointSet()) {
			int hudTime = this.checkpointHandler.getGeneralProperties().getPropertyInt("level.time.played");
			hud.setPlayedTime(hudTime);

			int durationMax = this.gameLevelDescription.getLevelModel().getLevelConstrains()
					.getAchievement(1).get().getValue();

			hud.setDisplayTime(durationMax - hudTime);
		}
	} // end updateHudOnLevelModelUpdate

	private void updateLevelModelOnRestart() {
		LevelModel levelModel = this.getGameLevelModel();
		Hud hud = this.gameLevel.getHud();

		Optional<LevelAchievement> heartsAchievement = levelModel.getLevelAchievements()
				.getAchievement(3);

		if (heartsAchievement.isPresent()) {
			// An existing hearts entry is updated in place; otherwise one is created.
			heartsAchievement.get().setValue(hud.getHearts());
		} else {
			levelModel.getLevelAchievements().setAchievement(3, hud.getHearts(), true);
		}
	}

	/**
	 * this method updates the LeveModel of this active GameLevel before the next
	 * level will be starting Here is the point we know if the time, coins, hearts
	 * ... changed
	 */
	private void updateLevelModelOnSubLevelCleared() {
		LevelModel levelModel = this.getGameLevelModel();
		Hud hud = this.gameLevel.getHud();

		// we check first the time value
		Optional<LevelAchievement> playedTimeAchievement = levelModel.getLevelAchievements()
				.getAchievement(1);

		if (playedTimeAchievement.isPresent()) {
			playedTimeAchievement.get().setValue(hud.getPlayedTime());
		} else {
			// A missing entry is created from the HUD; an existing one is overwritten, so each
			// value is a running total and not added twice.
			levelModel.getLevelAchievements().setAchievement(1, hud.getPlayedTime());
		}

		// we check the coins value
		Optional<LevelAchievement> coinAchievement = levelModel.getLevelAchievements()
				.getAchievement(2);

		if (coinAchievement.isPresent()) {
			coinAchievement.get().setValue(hud.getCoins());
		} else {
			levelModel.getLevelAchievements().setAchievement(2, hud.getCoins());
		}

		// we check the gadgets value
		Optional<LevelAchievement> gadgetAchievement = levelModel.getLevelAchievements()
				.getAchievement(4);

		if (gadgetAchievement.isPresent()) {
			gadgetAchievement.get().setValue(hud.getGadgets());
		} else {
			levelModel.getLevelAchievements().setAchievement(4, hud.getGadgets());
		}

		// we check the hearts value
		Optional<LevelAchievement> heartsAchievement = levelModel.getLevelAchievements()
				.getAchievement(3);

		if (heartsAchievement.isPresent()) {
			heartsAchievement.get().setValue(hud.getHearts());
		} else {
			levelModel.getLevelAchievements().setAchievement(3, hud.getHearts());
		}

	} // end updateLevelModelOnSubLevelCleared

	@Override
	public void show() {
		this.showing = true;
	}

	@Override
	public void update(final float delta) {
		switch (this.state) {
		case PAUSE_LEVEL:
			if (this.pauseMenu == null) {
				this.pauseMenu = new LevelPauseMenu(this);
				this.pauseMenu.initWidgets();
			}

			if (!this.pauseMenu.isShowing()) {
				this.pauseMenu.show();
			}

			this.pauseMenu.update(delta);
			break;

		case RENDER_SCORE:
			if (this.scoreScreen == null) {
				this.scoreScreen = new ScoreScreen(this, this.gameLevelModel);
				this.scoreScreen.initWidgets();
			}

			if (!this.scoreScreen.isShowing()) {
				this.scoreScreen.show();

				// Constraints are copied again from the description just before the score screen
				// first shows, so the screen compares against the level's limits.
				this.gameLevelModel.setLevelConstrains(this.gameLevelDescription.getLevelModel().getLevelConstrains());
				this.scoreScreen.setLevelModel(this.gameLevelModel);
			}

			this.scoreScreen.update(delta);
			break;

		case RENDER_LEVEL:
			// Hides the pause menu once the game resumes after Escape or Back.
			if (this.pauseMenu.isShowing()) {
				this.pauseMenu.hide();
			}

			this.gameLevel.update(delta);
			break;

		case NEXT_LEVEL:
			this.nextLevel();
			break;

		case RESTART_LEVEL:
			this.restartLevel();
			break;

		case RESTART_SUBLEVEL:
			// On false, restartSubLevel has already set GAME_OVER, so the state is left alone.
			if (this.restartSubLevel()) {
				this.setInternalState(InternalGameLevelStates.RENDER_LEVEL);
			}
			break;

		case QUIT_LEVEL:
			this.quitLevel();
			break;

		case GAME_OVER:
			if (!this.gameOverDialog.isShowing()) {
				this.gameOverDialog.show();
			}
			break;

		case EXIT_WITHOUT_SAVING:
			this.exitWithoutSaving();
			break;

		case BACK_TO_LEVEL_MENU:
			this.getGame().requestMenuState(GameLevelMenu.class);
			break;

		default:
			break;
		} // switch
	} // end update

	@Override
	public void render(final float delta) {
		switch (this.state) {
		case RENDER_LEVEL:
		case RENDER_SCORE:
		case PAUSE_LEVEL:
			// The level is always drawn first, and the pause menu or score screen is drawn on top
			// of it.
			this.gameLevel.render(delta);

			if (this.state == InternalGameLevelStates.PAUSE_LEVEL) {
				this.pauseMenu.render(delta);
			} else if (this.state == InternalGameLevelStates.RENDER_SCORE) {
				this.scoreScreen.render(delta);
			}
			break;

		case GAME_OVER:
			this.gameOverDialog.render(delta);
			break;

		default:
			break;
		} // switch
	} // end render

	@Override
	public void resize(final int width, final int height) {
		if (this.gameLevel != null) {
			this.gameLevel.resize(width, height);
		}

		if (this.pauseMenu != null) {
			this.pauseMenu.resize(width, height);
		}

		if (this.scoreScreen != null) {
			this.scoreScreen.resize(width, height);
		}

		if (this.gameOverDialog != null) {
			this.gameOverDialog.resize(width, height);
		}
	}

	@Override
	public void pause() {
		// Only on Android and iOS does losing focus switch a running level to the pause menu. On
		// desktop, and while a score, game over or other screen shows, the game keeps its state.
		if ((Gdx.app.getType() == Application.ApplicationType.Android
				|| Gdx.app.getType() == Application.ApplicationType.iOS)
				&& this.state == InternalGameLevelStates.RENDER_LEVEL) {
			// we show the menu on Android or iOS if the app is paused
			this.setInternalState(InternalGameLevelStates.PAUSE_LEVEL);
		}
	} // end pause

	/**
	 * Logs that the level state has been saved
	 */
	private void saveLevelState() {
		GameLogModule.get().log(Level.INFO, "level state saved");
	}

	@Override
	public void hide() {
		// Music is stopped and both channels are unmuted, so a mute toggled with Q does not carry
		// into other states.
		GameMediaPlayer.get().stopAllMusic();
		SoundConfigurationState.get().unmuteMusic();
		SoundConfigurationState.get().unmuteSfx();
	}

	@Override
	public void dispose() {
		// dispose all resources here
		this.getGame().getInputDispatcher().removeProcessor(this.inputHandler);

		// Assumes onCreate ran, since the pause menu and level are used without null checks.
		this.pauseMenu.hide();
		this.pauseMenu.dispose();
		this.gameLevel.hide();
		this.gameLevel.dispose();

		if (this.scoreScreen != null) {
			this.scoreScreen.hide();
			this.scoreScreen.dispose();
		}

		this.gameOverDialog.hide();
		this.gameOverDialog.dispose();
	}

	@Override
	public boolean isShowing() {
		return this.showing;
	}

	private void exitWithoutSaving() {
		this.getGame().requestMenuState(GameLevelMenu.class);
	}

	/**
	 * This method is triggered if the level get cleared and store the new progress
	 * in the player profile's store
	 */
	private void saveLevelStateOnLevelCleared() {
		int score = 0;

		// The calculated score is paid out as player credits, and its bits select which collection
		// achievements unlock.
		AchievementsCalculator.AchievementResult result = AchievementsCalculator.calculator
				.calculateAchievements(this.getGameLevelModel());
		score = result.score;

		Optional<LevelProgressTable> levelProgressTable = GameDatabaseModule.get().getTable(LevelProgressTable.class);

		// Without the table the progress is not stored, but credits and achievements below are
		// still granted.
		if (levelProgressTable.isPresent()) {
			levelProgressTable.get().saveLevelProgress(this.getGameLevelModel());
		} else {
			GameLogModule.get().log(Level.WARNING, "There is no level progress table?");
		}

		// save the score as credits
		PlayerModelController playerModelController = this.getGame().getPlayerModelController();
		playerModelController.getPlayerModel().addCredits(score);
		playerModelController.save();

		// provide achievement update
		int levelId = this.getGameLevelDescription().getId();
		HardyAchievementUpdater achievementUpdater = GameAchievementModule.get().getHardyAchievementUpdater();

		achievementUpdater.masteredLevelAchievement(levelId);

		// each result bit unlocks the "collected all items" achievement of one item type
		if (Bitfield.testBit(AchievementsCalculator.BIT_ALL_COINS, result.achievements)) {
			achievementUpdater.collectedAllItems(2, levelId);
		}

		if (Bitfield.testBit(AchievementsCalculator.BIT_ALL_HEARTS, result.achievements)) {
			achievementUpdater.collectedAllItems(3, levelId);
		}

		if (Bitfield.testBit(AchievementsCalculator.BIT_ALL_GADGETS, result.achievements)) {
			achievementUpdater.collectedAllItems(4, levelId);
		}

		if (Bitfield.testBit(AchievementsCalculator.BIT_TIME, result.achievements)) {
			achievementUpdater.collectedAllItems(1, levelId);
		}
	} // end saveLevelStateOnLevelCleared

	public GameLevel getGameLevel() {
		return this.gameLevel;
	} // end getGameLevel

	public LevelModel getGameLevelModel() {
		return this.gameLevelModel;
	}

	public GameLevelDescription getGameLevelDescription() {
		return this.gameLevelDescription;
	}

	private RawLevel createRawLevel(final String assetPathToLevel) {
		// Each call uses a new creator, so no parse state is shared between levels.
		return new LevelCreator001().createWorld(assetPathToLevel);
	}

	private RawLevel createRawLevel(final FileHandle levelPath) {
		return new LevelCreator001().createWorld(levelPath);
	}

	private RawLevel createRawLevelFromString(final String levelPath) {
		return new LevelCreator001().createWorld(levelPath);
	}
} // end class GameLevelState
