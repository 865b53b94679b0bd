package game.mode.story.core;

import org.junit.Test;
import com.badlogic.gdx.physics.box2d.Body;
import game.GameDriver;
import game.mode.story.gameobjects.*;

public class ScratchStoryCoreTmp {
	@Test
	public void play() {
		GameDriver driver = new GameDriver(true).startToMenu();
		driver.game.setGameLevelDescription(GameLevelBuilder.get().getGameLevelDescriptions().get(0));
		driver.game.requestGameState(GameLevelState.class);
		driver.frames(1);
		GameLevelState st = (GameLevelState) driver.state();
		GameLevel level = st.getGameLevel();
		level.setState(GameLevel.GameLevelStates.RENDER_LEVEL);
		Player p = level.getPlayer().get();
		MovingGround gate = (MovingGround) level.getGameObjectByClass(MovingGround.class).get();
		for (int i = 0; i < 60; i++) level.update(1 / 60f);
		System.out.println("player after fall " + p.getWorldPosition() + " gate y " + gate.getBody().getPosition());
		float[] xs = {516, 616, 716, 866, 1016, 1180};
		for (float x : xs) {
			p.getBody().setTransform(x / 100f, 0.82f, 0);
			for (int i = 0; i < 30; i++) level.update(1 / 60f);
			System.out.println("at " + x + " coins=" + level.getHud().getCoins() + " hearts=" + level.getHud().getHearts() + " gate " + gate.getBody().getPosition() + " state " + GameDriver.field(st, "state"));
		}
		for (int i = 0; i < 120; i++) level.update(1 / 60f);
		System.out.println("gate after " + gate.getBody().getPosition());
		p.getBody().setTransform(19.16f, 0.82f, 0);
		for (int i = 0; i < 30; i++) level.update(1 / 60f);
		System.out.println("gadgets " + level.getHud().getGadgets());
		p.getBody().setTransform(23.16f, 0.82f, 0);
		for (int i = 0; i < 30; i++) level.update(1 / 60f);
		System.out.println("after key state " + GameDriver.field(st, "state"));
		driver.frames(2);
		System.out.println("level now " + st.getGameLevel().getName() + " state " + GameDriver.field(st, "state"));
		// die in the pit
		GameLevel l2 = st.getGameLevel();
		l2.setState(GameLevel.GameLevelStates.RENDER_LEVEL);
		for (int i = 0; i < 30; i++) l2.update(1 / 60f);
		System.out.println("level b player " + l2.getPlayer().get().getWorldPosition());
		driver.game.setGameLevelDescription(GameLevelBuilder.get().getGameLevelDescriptions().get(1));
		driver.game.requestGameState(GameLevelState.class);
		driver.frames(1);
		st = (GameLevelState) driver.state();
		GameLevel l3 = st.getGameLevel();
		l3.setState(GameLevel.GameLevelStates.RENDER_LEVEL);
		l3.getPlayer().get().getBody().setTransform(0.96f, 0.5f, 0);
		for (int i = 0; i < 60; i++) l3.update(1 / 60f);
		System.out.println("PIT state " + GameDriver.field(st, "state") + " hearts " + l3.getHud().getHearts());
		driver.game.dispose();
	}
}
