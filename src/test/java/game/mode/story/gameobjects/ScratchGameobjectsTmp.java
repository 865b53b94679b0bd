package game.mode.story.gameobjects;

import static org.junit.Assert.*;
import org.junit.Test;
import com.badlogic.gdx.math.Vector2;
import game.GameDriver;
import game.mode.story.core.*;

public class ScratchGameobjectsTmp {
	@Test
	public void checkpoint() {
		GameDriver driver = new GameDriver(true).startToMenu();
		driver.game.setGameLevelDescription(GameLevelBuilder.get().getGameLevelDescriptions().get(0));
		driver.game.requestGameState(GameLevelState.class);
		driver.frames(1);
		GameLevelState state = (GameLevelState) driver.state();
		GameLevel level = state.getGameLevel();
		level.setState(GameLevel.GameLevelStates.RENDER_LEVEL);
		Player p = level.getPlayer().get();
		p.getBody().setTransform(level.getGameObjectById("coin01").get().getBody().getPosition(), 0);
		level.update(1/60f);
		for (int i = 0; i < 60; i++) level.update(1/60f);
		p.getBody().setTransform(level.getGameObjectById("diamond").get().getBody().getPosition(), 0);
		level.update(1/60f);
		p.getBody().setTransform(level.getGameObjectById("checkpoint").get().getBody().getPosition(), 0);
		level.update(1/60f);
		System.out.println("SCRATCH items " + GameDriver.field(p, "collectedItems") + " temp " + GameDriver.field(level.getHud(), "tempCheckpointStored") + " p " + p.getBody().getPosition() + " cp " + level.getGameObjectById("checkpoint").get().getBody().getPosition() + " fl " + level.getGameObjectById("checkpoint").get().getBody().getFixtureList().size);
		assertTrue(level.getHud().isCheckpointAvailable());
		for (int i = 0; i < 60; i++) level.update(1/60f);
		Vector2 pos = new Vector2(p.getWorldPosition());
		System.out.println("SCRATCH player at " + pos + " coins " + level.getHud().getCoins() + " gadgets " + level.getHud().getGadgets());
		level.getHud().useCheckpoint();
		p.getBody().setTransform(level.getGameObjectById("enemy").get().getBody().getPosition(), 0);
		level.update(1/60f);
		driver.frames(1);
		GameLevel l2 = state.getGameLevel();
		assertNotSame(level, l2);
		System.out.println("SCRATCH restored at " + l2.getPlayer().get().getWorldPosition() + " coins " + l2.getHud().getCoins() + " gadgets " + l2.getHud().getGadgets()
			+ " coin01 " + l2.getGameObjectById("coin01").isPresent() + " diamond " + l2.getGameObjectById("diamond").isPresent() + " coin02 " + l2.getGameObjectById("coin02").isPresent());
		driver.frames(5);
		driver.game.dispose();
	}
}
