/*
 * Plays the story mode headless from the level menu through each way a level ends. The level ends
 * covered are clearing every sub level, the pause menu, restarts from the HUD and the score
 * screen, game over, time up, and a checkpoint after a death. Helpers open the menu and click a
 * level's button. They also read the level state's private state, and make the app lose and regain
 * focus as on Android. They check whether a score screen's shape renderers still hold live
 * shaders. Each test starts its own GameDriver and disposes its game afterwards.
 */
package game.mode.story.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;

import game.GameDriver;
import game.core.GameAssets;
import game.menu.GameLevelMenu;
import game.menu.GameMenuState;
import game.menu.LevelButton;
import game.triggers.GameObjectTriggerRegistry;

public class LevelEndTest {

	private GameDriver driver;

	@After
	public void dispose() {
		driver.game.dispose();
	}

	private static I18NBundle menuText() {
		return GameAssets.get().getBundle("i18n_menu");
	}

	private List<GameLevelDescription> openLevelMenu() {
		driver.game.requestMenuState(GameLevelMenu.class);
		// Two frames let the requested menu come up before its levels are read.
		driver.frames(2);
		return ((GameLevelMenu) driver.topMenu()).getLevels();
	}

	private GameLevelState startLevel(GameLevelDescription level) {
		// The button is matched by identity with the description, not by equality.
		driver.click(driver.find(LevelButton.class, b -> GameDriver.field(b, "levelDesc") == level));
		driver.frames(1);
		return (GameLevelState) driver.state();
	}

	private Object stateOf(GameLevelState level) {
		return GameDriver.field(level, "state");
	}

	/** The app loses focus and gets it back, as on a phone. */
	private void pauseAndResumeOnAndroid() {
		Application app = Gdx.app;
		Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
				(proxy, method, args) -> method.getName().equals("getType") ? Application.ApplicationType.Android : method.invoke(app, args));
		try {
			driver.game.pause();
		} finally {
			// Restored even if pause throws, so later code sees the real app type.
			Gdx.app = app;
		}
		// Resume runs with the real app, then one frame lets the level react.
		driver.game.resume();
		driver.frames(1);
	}

	/** The shape renderer's shader is still among the app's live shaders. */
	@SuppressWarnings("unchecked")
	private static boolean isLive(Object shapeRenderer) throws ReflectiveOperationException {
		// libGDX keeps every managed shader in a static map keyed by Application; a disposed
		// shader is removed, so false means the renderer was disposed.
		Field shaders = ShaderProgram.class.getDeclaredField("shaders");
		shaders.setAccessible(true);
		ShaderProgram shader = ((ImmediateModeRenderer20) ((ShapeRenderer) shapeRenderer).getRenderer()).getShader();
		return ((ObjectMap<Application, Array<ShaderProgram>>) shaders.get(null)).get(Gdx.app).contains(shader, true);
	}

	@Test
	public void aClearedLevelIsSavedPaidOutAndUnlocksTheNext() throws ReflectiveOperationException {
		driver = new GameDriver(true).startToMenu();
		List<GameLevelDescription> levels = openLevelMenu();
		// Before any clear, the second level is locked.
		assertTrue(levels.get(1).getLevelModel().isLocked());
		GameLevelState level = startLevel(levels.get(0));

		// clear every sub level
		for (int i = 0; i < levels.get(0).getPaths().size(); i++) {
			level.getGameLevel().nextLevel();
			driver.frames(1);
		}
		assertEquals(GameLevelState.InternalGameLevelStates.RENDER_SCORE, stateOf(level));
		// the first sub level's triggers went with it
		assertEquals(0, ((Array<?>) GameDriver.field(GameObjectTriggerRegistry.get(), "reasonCollision")).size);
		pauseAndResumeOnAndroid();
		// Losing focus on the score screen keeps the score screen.
		assertEquals(GameLevelState.InternalGameLevelStates.RENDER_SCORE, stateOf(level));
		int score = AchievementsCalculator.calculator.calculateAchievements(level.getGameLevelModel()).score;
		assertTrue(score > 0);
		// The credits must equal this score exactly, so a payout repeated by the resume would fail
		// here.
		assertEquals(score, driver.game.getPlayerModelController().getPlayerModel().getCredits().intValue());

		driver.frames(1);
		Object scoreScreen = GameDriver.field(level, "scoreScreen");
		// menu01 leaves the score screen for the level menu; two frames let it dispose.
		driver.click(driver.button("menu01", Button.ButtonStyle.class));
		driver.frames(2);
		assertFalse(isLive(GameDriver.field(scoreScreen, "shapeRenderer")));
		assertFalse(isLive(GameDriver.field(scoreScreen, "dimmingShapeRenderer")));
		levels = ((GameLevelMenu) driver.topMenu()).getLevels();
		assertFalse(levels.get(1).getLevelModel().isLocked());
		assertTrue(levels.get(0).getLevelModel().getLevelAchievements().getStars() > 0);
		// Only the next level is unlocked, not the one after it.
		assertTrue(levels.get(2).getLevelModel().isLocked());
	}

	@Test
	public void thePauseMenuResumesOrQuitsTheLevel() {
		driver = new GameDriver(true).startToMenu();
		GameLevelState level = startLevel(openLevelMenu().get(0));

		driver.game.getInputDispatcher().keyDown(Keys.ESCAPE);
		driver.frames(1);
		// ESCAPE shows the pause menu on the next frame.
		assertTrue(level.getPauseMenu().isShowing());
		driver.click(driver.button(menuText().get("level.pause.resume")));
		driver.frames(1);
		assertEquals(GameLevelState.InternalGameLevelStates.RENDER_LEVEL, stateOf(level));
		assertFalse(level.getPauseMenu().isShowing());

		driver.game.getInputDispatcher().keyDown(Keys.ESCAPE);
		driver.frames(1);
		driver.click(driver.button(menuText().get("level.pause.quit")));
		driver.frames(2);
		assertTrue(driver.state() instanceof GameMenuState);
	}

	private GameLevel collectCoin01AndUseTheCheckpoint(GameLevelState level) {
		GameLevel before = level.getGameLevel();
		// RENDER_LEVEL skips the introduction so the HUD and objects act at once.
		before.setState(GameLevel.GameLevelStates.RENDER_LEVEL);
		// coin01 collected, as a touch of the player does it
		before.getHud().addCoins(1);
		// The removal flag takes the coin out on a later frame, so two frames pass before it is
		// checked.
		before.getGameObjectById("coin01").get().setRemovalFalg();
		driver.frames(2);
		assertFalse(before.getGameObjectById("coin01").isPresent());
		before.getHud().setCheckpoint();
		// The checkpoint is set and then used, so a later rebuild starts from it.
		before.getHud().useCheckpoint();
		return before;
	}

	@Test
	public void restartFromTheHudPauseButtonStartsAfreshWithoutTheCheckpoint() {
		driver = new GameDriver(true).startToMenu();
		GameLevelState level = startLevel(openLevelMenu().get(0));
		collectCoin01AndUseTheCheckpoint(level);
		// Back to the introduction, so the first restart happens while it shows.
		level.getGameLevel().setState(GameLevel.GameLevelStates.PLAY_INTRODUCTION);
		driver.frames(1);
		// twice: the first time while the introduction shows, which must not keep the touches
		for (int i = 0; i < 2; i++) {
			driver.click(driver.button("pause", Button.ButtonStyle.class));
			driver.frames(1);
			assertTrue(level.getPauseMenu().isShowing());
			driver.click(driver.button(menuText().get("level.pause.restart")));
			// Three frames let the restart rebuild the level.
			driver.frames(3);
		}
		assertTrue(level.getGameLevel().getGameObjectById("coin01").isPresent());
		// A fresh level has coin01 again and no coins: the checkpoint was dropped.
		assertEquals(0, level.getGameLevel().getHud().getCoins());
	}

	@Test
	public void losingTheLastHeartShowsGameOverThenTheLevelMenu() {
		driver = new GameDriver(true).startToMenu();
		GameLevelState level = startLevel(openLevelMenu().get(0));
		// Removes every heart the HUD shows, whatever the starting count.
		for (int i = level.getGameLevel().getHud().getHearts(); i > 0; i--) {
			level.getGameLevel().getHud().subtractLife();
		}
		driver.frames(1);
		// Losing focus during game over must keep GAME_OVER.
		pauseAndResumeOnAndroid();
		assertEquals(GameLevelState.InternalGameLevelStates.GAME_OVER, stateOf(level));
		driver.find(Label.class, l -> l.getText().toString().equals("Game Over"));
		// One render of 3.1 s moves the game over screen on by that much at once; two frames then
		// bring up the level menu.
		level.render(3.1f);
		driver.frames(2);
		assertTrue(driver.topMenu() instanceof GameLevelMenu);
	}

	@Test
	public void theSubLevelRestartsAfterTheTimeAndAnHourOfOvertime() {
		driver = new GameDriver(true).startToMenu();
		GameLevelState level = startLevel(openLevelMenu().get(0));
		GameLevel before = level.getGameLevel();
		before.setState(GameLevel.GameLevelStates.RENDER_LEVEL);
		before.getHud().setDisplayTime(1);
		// With 1 s shown, one second of update runs the clock out and fires the time-up handler.
		before.update(1);
		assertTrue(before.getHud().isTimeUpHandlerTriggered());
		// −3600 is an hour of overtime; the next update sets TIME_UP as the restart reason.
		before.getHud().setDisplayTime(-3600);
		before.update(1);
		assertEquals(GameLevelState.ReasonForRestartGame.TIME_UP, level.getReasonForRestart());
		driver.frames(1);
		// The restart builds a new GameLevel on the next frame.
		assertNotSame(before, level.getGameLevel());
	}

	@Test
	public void theScoreScreenRestartsTheLevel() {
		driver = new GameDriver(true).startToMenu();
		GameLevelState level = startLevel(openLevelMenu().get(0));
		// Two coins, so the restart must reset them to zero.
		level.getGameLevel().getHud().addCoins(2);
		level.getGameLevel().nextLevel();
		driver.frames(1);
		// The second nextLevel clears the last sub level and opens the score screen.
		level.getGameLevel().nextLevel();
		driver.frames(2);
		driver.click(driver.button("restart", Button.ButtonStyle.class));
		driver.frames(2);
		assertEquals(GameLevelState.InternalGameLevelStates.RENDER_LEVEL, stateOf(level));
		// The restart begins again at the first sub level.
		assertEquals("levels/level01_a.tmx", level.getGameLevel().getRawLevel().getPath());
		assertEquals(0, level.getGameLevel().getHud().getCoins());
	}

	@Test
	public void aCheckpointRestoresTheSubLevelAndCreditsWhatWasCollected() {
		driver = new GameDriver(true).startToMenu();
		GameLevelState level = startLevel(openLevelMenu().get(0));
		GameLevel before = collectCoin01AndUseTheCheckpoint(level);

		// a death rebuilds the sub level from the checkpoint
		level.setInternalState(GameLevelState.InternalGameLevelStates.RESTART_SUBLEVEL);
		driver.frames(1);
		GameLevel after = level.getGameLevel();
		assertNotSame(before, after);
		assertFalse(after.getGameObjectById("coin01").isPresent());
		// A new level is built without the collected coin01, keeps coin02, and keeps the one
		// collected coin in the HUD.
		assertTrue(after.getGameObjectById("coin02").isPresent());
		assertEquals(1, after.getHud().getCoins());
	}
}
