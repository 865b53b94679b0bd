package game.core;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import game.database.GameDatabaseModule;
import game.database.PlayerModelController;
import game.googleservices.achievement.GameAchievementModule;
import game.googleservices.ads.GameAdCallback;
import game.googleservices.ads.GameAds;
import game.googleservices.ads.GameBonusAd;
import game.googleservices.analytics.GameAnalyticsModule;
import game.logging.GameLogModule;
import game.menu.BaseGameMenu;
import game.menu.GameMenuState;
import game.menu.SplashScreen;
import game.mode.story.core.GameLevelDescription;
import game.utils.OnFinish;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

/**
 * The application: shows the splash screen while the assets load, then runs one game state at a
 * time (menu, story level, endless run). A state asks for the next one with requestGameState or
 * requestMenuState; the switch happens at the start of the next frame.
 */
public class Game implements ApplicationListener {

	/**
	 * true: the Box2D debug renderer is drawn, the story intro is skipped and the player cannot
	 * fall to death; everything is logged.
	 */
	public static boolean DO_DEBUG = false;

	public static enum GameStates {
		/**
		 * The splash screen shows while the assets load.
		 */
		LOADING,
		/**
		 * A game state runs.
		 */
		RUNNING,
		/**
		 * The game has ended.
		 */
		END
	}

	/**
	 * The virtual screen size the states lay out against, 16:9.
	 */
	private static final int VIRTUAL_WIDTH = 1280;
	private static final int VIRTUAL_HEIGHT = 720;

	/**
	 * Killed and cleared on dispose, so no static state outlives the application.
	 */
	private static final List<Singleton> SINGLETONS = new ArrayList<Singleton>();

	/**
	 * >0 starts a story level at that sub level instead of the first.
	 */
	public int debugSublevelPointer = 0;

	private final OSInterface os;
	private final GameAds ads;
	private final GameBonusAd bonusAd;
	private final String versionName;
	private final Properties gameProperties = new Properties();

	private SpriteBatch spriteBatch;
	private SpriteBatch gameSpriteBatch;
	private InputMultiplexer inputDispatcher;
	private PlayerModelController playerModelController;
	private GameLevelDescription gameLevelDescription;

	private GameStates gameState = GameStates.LOADING;
	private GameStates requestedGameState;
	private SplashScreen splash;
	private boolean assetsMapped = false;
	private boolean assetsLoaded = false;

	private BaseGameState currentState;
	/**
	 * Pending requests, null when none. A later request overwrites an earlier one until the next
	 * frame takes it.
	 */
	private Class<? extends BaseGameState> requestedState;
	private Class<? extends BaseGameMenu> requestedMenu;

	public Game(OSInterface os, GameAds ads, GameBonusAd bonusAd, String versionName) {
		this.os = os;
		this.ads = ads;
		this.bonusAd = bonusAd;
		this.versionName = versionName;
	}

	/**
	 * Ends the application after a fatal error that the caller has logged. The exit happens after
	 * the current frame, so this returns normally.
	 */
	public static void safeExitOnError() {
		GameLogModule.get().log(Level.SEVERE, "The game ends after an error");
		Gdx.app.exit();
	}

	/**
	 * s.kill() runs when the game is disposed.
	 */
	public static void registerSingleton(Singleton s) {
		SINGLETONS.add(s);
	}

	@Override
	public void create() {
		GameLogModule.get().setLevelToPrint(DO_DEBUG ? Level.ALL : Level.WARNING);

		spriteBatch = new SpriteBatch();
		gameSpriteBatch = new SpriteBatch();
		inputDispatcher = new InputMultiplexer();
		Gdx.input.setInputProcessor(inputDispatcher);
		// The Back key is caught so the game handles it instead of Android.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);

		// Order matters: dispose kills in reverse, so GameAssets, registered first, is killed
		// last.
		registerSingleton(GameAssets.get());
		registerSingleton(GameLogModule.get());
		registerSingleton(GameAnalyticsModule.get());
		registerSingleton(GameAchievementModule.get());
		registerSingleton(GameDatabaseModule.get());
		registerSingleton(SoundConfigurationState.get());
		registerSingleton(InputState.get());
		registerSingleton(GameMediaPlayer.get());

		GameDatabaseModule.get().init();
		playerModelController = new PlayerModelController();

		splash = new SplashScreen();
		splash.create(this);
		// With async only the queue is filled; the LOADING branch of render loads the assets bit
		// by bit.
		prepareLoadingAssets(true);
		gameState = GameStates.LOADING;
	}

	/**
	 * Maps every asset of the asset lists. With async the assets are only queued (render loads
	 * them behind the splash screen); otherwise they are loaded before this returns.
	 */
	public void prepareLoadingAssets(boolean async) {
		// Mapping happens once, so a later call with async false only finishes loading what is
		// already queued.
		if (!assetsMapped) {
			GameAssets.get().mapAssetLists();
			assetsMapped = true;
		}
		if (!async) {
			GameAssets.get().finishLoading();
			assetsLoaded = true;
		}
	}

	public boolean isAssetsLoaded() {
		return assetsLoaded;
	}

	@Override
	public void render() {
		float delta = Gdx.graphics.getDeltaTime();

		// Game-state requests are taken first, so END exits before any state updates or renders
		// this frame. Only END is acted on; other requested values are cleared.
		if (requestedGameState != null) {
			GameStates state = requestedGameState;
			requestedGameState = null;
			if (state == GameStates.END && gameState != GameStates.END) {
				endGame();
			}
		}

		switch (gameState) {
		case LOADING:
			GameAssets assets = GameAssets.get();
			boolean done = assets.update();
			splash.setProgress(assets.getProgress());
			splash.render(delta);
			if (done) {
				assetsLoaded = true;
				splash.dispose();
				splash = null;
				gameState = GameStates.RUNNING;
				// The menu state is only requested; switchToRequestedState builds it on the next
				// frame.
				requestGameState(GameMenuState.class);
			}
			break;

		case RUNNING:
			// The switch runs before update and render, so a new state is created, shown and
			// resized before its first update.
			switchToRequestedState();
			GameMediaPlayer.get().update();
			if (currentState != null) {
				currentState.update(delta);
				currentState.render(delta);
			}
			break;

		default:
			break;
		}
	}

	private void switchToRequestedState() {
		if (requestedState == null) {
			return;
		}
		// The request is copied and cleared before the new state is built, so a request made in
		// its onCreate waits for the next frame.
		Class<? extends BaseGameState> stateClass = requestedState;
		Class<? extends BaseGameMenu> menu = requestedMenu;
		requestedState = null;
		requestedMenu = null;

		// The old state is hidden and disposed before the new one is constructed, so the two never
		// exist at once.
		disposeCurrentState();

		BaseGameState state;
		try {
			// Needs a public no-arg constructor; any failure is logged and ends the application.
			state = stateClass.getConstructor().newInstance();
		} catch (Exception e) {
			GameLogModule.get().log(Level.SEVERE, e);
			safeExitOnError();
			return;
		}
		state.init(this);
		// A menu is set only through requestMenuState, which always requests GameMenuState, and
		// requestGameState clears it; so the cast holds.
		if (menu != null) {
			((GameMenuState) state).setMenuToShow(menu);
		}
		currentState = state;
		state.onCreate();
		state.show();
		// A new state gets the current screen size once; otherwise it would wait for the next
		// window size change.
		state.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	private void disposeCurrentState() {
		if (currentState != null) {
			currentState.hide();
			currentState.dispose();
			currentState = null;
		}
	}

	private void endGame() {
		disposeCurrentState();
		gameState = GameStates.END;
		// The exit completes after this frame, and dispose then finds currentState null, so the
		// state is not disposed twice.
		Gdx.app.exit();
	}

	/**
	 * Switches to a new state of the class at the start of the next frame; the running state is
	 * hidden and disposed then. Repeated requests before that are one request.
	 */
	public void requestGameState(Class<? extends BaseGameState> stateClass) {
		requestedState = stateClass;
		// A plain request drops a menu set by an earlier requestMenuState.
		requestedMenu = null;
	}

	/**
	 * Like requestGameState(GameMenuState.class), and the new menu state opens menu.
	 */
	public void requestMenuState(Class<? extends BaseGameMenu> menu) {
		requestedState = GameMenuState.class;
		requestedMenu = menu;
	}

	/**
	 * Applied at the start of the next frame. END hides and disposes the running state and exits.
	 */
	public void setGameState(GameStates state) {
		requestedGameState = state;
	}

	/**
	 * Shows an interstitial ad if one is loaded; onClosed runs on the game thread when the ad has
	 * been closed. Without a loaded ad nothing happens.
	 */
	public void showAds(final OnFinish<Void> onClosed) {
		// The callback is replaced on every call; only the latest onClosed runs.
		ads.setGameAdCallback(new GameAdCallback() {
			@Override
			public void adLoaded() {
			}

			@Override
			public void onClose(Void nothing) {
				// onClose can arrive outside the render thread; postRunnable runs onClosed on it.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						onClosed.onFinish(null);
					}
				});
			}
		});
		ads.showNewInterstitial();
	}

	@Override
	public void resize(int width, int height) {
		if (splash != null) {
			splash.resize(width, height);
		}
		if (currentState != null) {
			currentState.resize(width, height);
		}
	}

	@Override
	public void pause() {
		if (currentState != null) {
			currentState.pause();
			// The state is saved after its own pause, on every pause.
			currentState.saveState(this);
		}
	}

	@Override
	public void resume() {
		if (currentState != null) {
			currentState.resume();
		}
	}

	@Override
	public void dispose() {
		// The app can be disposed while still loading, so the splash is disposed only if it is
		// still there.
		if (splash != null) {
			splash.dispose();
			splash = null;
		}
		disposeCurrentState();
		gameState = GameStates.END;

		// Last registered first, so GameAssets goes after everything that may use it.
		for (int i = SINGLETONS.size() - 1; i >= 0; i--) {
			SINGLETONS.get(i).kill();
		}
		SINGLETONS.clear();

		// The batches go last, after the states and singletons that may draw with them.
		spriteBatch.dispose();
		gameSpriteBatch.dispose();
	}

	public int getVirtualWidth() {
		return VIRTUAL_WIDTH;
	}

	public int getVirtualHeight() {
		return VIRTUAL_HEIGHT;
	}

	/**
	 * @return the batch of the user interface stages
	 */
	public SpriteBatch getSpriteBatch() {
		return spriteBatch;
	}

	/**
	 * @return the batch of the level worlds; levels set its transform to their camera view
	 */
	public SpriteBatch getGameSpriteBatch() {
		return gameSpriteBatch;
	}

	public InputMultiplexer getInputDispatcher() {
		return inputDispatcher;
	}

	public GameLevelDescription getGameLevelDescription() {
		return gameLevelDescription;
	}

	/**
	 * Hands the chosen level to the next GameLevelState.
	 */
	public void setGameLevelDescription(GameLevelDescription gameLevelDescription) {
		this.gameLevelDescription = gameLevelDescription;
	}

	public PlayerModelController getPlayerModelController() {
		return playerModelController;
	}

	public OSInterface getOs() {
		return os;
	}

	public String getVersionName() {
		return versionName;
	}

	public GameBonusAd getGameBonusAd() {
		return bonusAd;
	}

	/**
	 * Settings of the game; "script.path" names a local directory of script classes (unset: none).
	 */
	public Properties getGameProperties() {
		return gameProperties;
	}
}
