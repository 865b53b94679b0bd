package game.mode.story.gameobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import game.GameDriver;
import game.mode.story.core.GameLevel;
import game.mode.story.core.GameLevelBuilder;
import game.mode.story.core.GameLevelState;

/**
 * The player in the first level (levels/level01_a.tmx, then level01_b.tmx): it is put onto an
 * object of the map and the level runs one frame.
 */
public class PlayerTest {

	private GameDriver driver;
	private GameLevelState state;
	private GameLevel level;

	@Before
	public void startLevel() {
		driver = new GameDriver(true).startToMenu();
		driver.game.setGameLevelDescription(GameLevelBuilder.get().getGameLevelDescriptions().get(0));
		driver.game.requestGameState(GameLevelState.class);
		driver.frames(1);
		state = (GameLevelState) driver.state();
		level = state.getGameLevel();
		level.setState(GameLevel.GameLevelStates.RENDER_LEVEL);
	}

	@After
	public void dispose() {
		driver.game.dispose();
	}

	/** Box2D pairs a moved body at the end of one step and reports the contact in the next. */
	private void touch(String name) {
		level.getPlayer().get().getBody().setTransform(level.getGameObjectById(name).get().getBody().getPosition(), 0);
		level.update(1 / 60f);
		level.update(1 / 60f);
	}

	@Test
	public void aCoinCountsInTheHud() {
		int coins = level.getHud().getCoins();
		touch("coin01");
		assertEquals(coins + 1, level.getHud().getCoins());
	}

	@Test
	public void theLevelKeyStartsTheNextSubLevel() {
		touch("key");
		assertTrue(level.getHud().getLevelKey().isChecked());
		driver.frames(1);
		assertNotSame(level, state.getGameLevel());
		assertEquals("levels/level01_b.tmx", state.getGameLevel().getRawLevel().getPath());
	}

	@Test
	public void anEnemyCostsOneLifeAndRestartsTheSubLevel() {
		int hearts = level.getHud().getHearts();
		touch("enemy");
		// dead already: the remove zone costs nothing more
		touch("pit");
		assertEquals(hearts - 1, level.getHud().getHearts());
		assertEquals(GameLevelState.ReasonForRestartGame.PLAYER_DIED, state.getReasonForRestart());
		driver.frames(1);
		assertNotSame(level, state.getGameLevel());
		assertEquals("levels/level01_a.tmx", state.getGameLevel().getRawLevel().getPath());
		assertEquals(hearts - 1, state.getGameLevel().getHud().getHearts());
	}
}
