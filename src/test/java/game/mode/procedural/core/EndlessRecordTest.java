/*
 * Checks that hiding the endless run's HUD stores the reached meters in the procedural level table
 * and publishes them as a leaderboard score in hundredths, in the order the runs end.
 */
package game.mode.procedural.core;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import game.GameDriver;
import game.database.GameDatabaseModule;
import game.database.ProceduralLevelTable;
import game.googleservices.achievement.GameAchievementModule;
import game.googleservices.achievement.GameServices;

public class EndlessRecordTest {

	private GameDriver driver;

	@After
	public void dispose() {
		driver.game.dispose();
		// The achievement module is a shared singleton reached through get(), so the test's proxy
		// is killed with the game.
		GameAchievementModule.get().kill();
	}

	@Test
	public void aNewRecordIsStoredAndPublishedInTheOrderOfTheMeters() {
		final List<Object> published = new ArrayList<Object>();
		// The proxy keeps only the second argument of publishLeaderboardScore and returns null for
		// every call.
		GameAchievementModule.get().setGooglePlayServices((GameServices) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { GameServices.class }, (proxy, method, args) -> {
					if (method.getName().equals("publishLeaderboardScore")) {
						published.add(args[1]);
					}
					return null;
				}));
		driver = new GameDriver(true).startToMenu();
		driver.game.requestGameState(ProceduralGameState.class);
		driver.frames(1);
		// The HUD is private inside the state's gameLevel, so it is read through reflection.
		ProceduralHud hud = (ProceduralHud) GameDriver.field(GameDriver.field(driver.state(), "gameLevel"), "hud");

		// Rising values, so each hide ends a better run; 40.25 also checks that the fraction is
		// kept in storage.
		for (float meters : new float[] { 40.25f, 41f }) {
			hud.setMeters(meters);
			hud.hide();
			assertEquals(meters, GameDatabaseModule.get().getTable(ProceduralLevelTable.class).get()
					.loadProceduralLevelModel().getMeters(), 0);
		}
		// Meters become hundredths as a long: 40.25 m gives 4025 and 41 m gives 4100.
		assertEquals(Arrays.asList(4025L, 4100L), published);
	}
}
