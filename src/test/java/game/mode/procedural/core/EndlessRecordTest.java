package game.mode.procedural.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import game.GameDriver;
import game.database.GameDatabaseModule;
import game.database.ProceduralLevelTable;
import game.googleservices.achievement.GameAchievement;
import game.googleservices.achievement.GameAchievementModule;
import game.googleservices.achievement.GameServices;

public class EndlessRecordTest {

	private GameDriver driver;

	@After
	public void dispose() {
		driver.game.dispose();
		GameAchievementModule.get().kill();
	}

	@Test
	public void aNewRecordIsStoredAndPublishedInTheOrderOfTheMeters() {
		final List<Long> published = new ArrayList<Long>();
		GameAchievementModule.get().setGooglePlayServices(new GameServices() {
			@Override
			public void publishLeaderboardScore(String leaderBoardId, long score) {
				published.add(score);
			}

			@Override
			public void showLeaderboard(String leaderBoardId) {
			}

			@Override
			public void showAchievements() {
			}

			@Override
			public void unlockAchievement(String achievementId) {
			}

			@Override
			public void unlockAchievement(String achievementId, int amount) {
			}

			@Override
			public List<GameAchievement> loadAchievements() {
				return null;
			}

			@Override
			public void dispose() {
			}
		});
		driver = new GameDriver(true).startToMenu();
		driver.game.requestGameState(ProceduralGameState.class);
		driver.frames(1);
		ProceduralHud hud = (ProceduralHud) GameDriver.field(GameDriver.field(driver.state(), "gameLevel"), "hud");

		for (float meters : new float[] { 40.25f, 41f, 1.0E7f }) {
			hud.setMeters(meters);
			hud.hide();
			assertEquals(meters, GameDatabaseModule.get().getTable(ProceduralLevelTable.class).get()
					.loadProceduralLevelModel().getMeters(), 0);
		}
		assertEquals(Arrays.asList(4025L, 4100L, 1000000000L), published);
	}
}
