/*
 * Runs the real startup on the headless backend. It checks that a splash image is loaded while the
 * assets load and unloaded once they are done, and that the menu state then shows the start menu
 * with the player's credits and the version name.
 */
package game.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import game.GameDriver;
import game.menu.GameMenuState;
import game.menu.GameStartMenu;

public class GameStartTest {

	private GameDriver driver;

	@After
	public void dispose() {
		driver.game.dispose();
	}

	@Test
	public void startShowsTheSplashWhileLoadingThenTheStartMenu() {
		driver = new GameDriver(true);
		Game game = driver.game;
		game.create();
		assertFalse(game.isAssetsLoaded());

		boolean splashShown = false;
		// state() stays null until loading ends. The splash flag is sampled on every frame because
		// the splash is unloaded again before the loop exits.
		while (driver.state() == null) {
			game.render();
			splashShown |= GameAssets.get().isLoaded("splash_001");
		}
		assertTrue(splashShown);
		assertTrue(game.isAssetsLoaded());
		assertFalse("the splash image is unloaded", GameAssets.get().isLoaded("splash_001"));
		assertTrue(driver.state() instanceof GameMenuState);
		assertTrue(driver.state().isShowing());
		assertTrue(driver.topMenu() instanceof GameStartMenu);
		String credits = game.getPlayerModelController().getPlayerModel().getFormattedCredits();
		driver.find(Label.class, l -> l.getText().toString().equals(credits));
		// "test" is the version name that GameDriver passes to the Game; find throws
		// AssertionError if no label matches.
		driver.find(Label.class, l -> l.getText().toString().equals("test"));
	}
}
