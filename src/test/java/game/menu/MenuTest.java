package game.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.utils.I18NBundle;

import game.GameDriver;
import game.core.GameAssets;
import game.core.SoundConfigurationState;
import game.mode.procedural.core.ProceduralGameState;
import game.mode.story.core.GameLevelDescription;
import game.mode.story.core.GameLevelState;

public class MenuTest {

	private GameDriver driver;

	@After
	public void dispose() {
		driver.game.dispose();
	}

	private static I18NBundle menuText() {
		return GameAssets.get().getBundle("i18n_menu");
	}

	private void back() {
		driver.click(driver.find(ImageButton.class, b -> true));
		assertTrue(driver.topMenu() instanceof GameStartMenu);
	}

	@Test
	public void startMenuButtonsLeadToTheirMenus() {
		driver = new GameDriver(true).startToMenu();
		driver.click(driver.button(menuText().get("menu.start")));
		assertTrue(driver.topMenu() instanceof GameLevelMenu);
		back();
		driver.click(driver.button(menuText().get("menu.credits")));
		assertTrue(driver.topMenu() instanceof GameCreditsMenu);
		back();
		driver.click(driver.button(menuText().get("menu.tutorial")));
		assertTrue(driver.topMenu() instanceof TutorialMenu);
		back();
		driver.click(driver.button(menuText().get("menu.youtube")));
		assertEquals(GameAssets.get().getBundle("i18n_files").get("youtube.link.hardy"), driver.browsed.get(0));

		driver.click(driver.button("Endless Run"));
		driver.frames(1);
		assertTrue(driver.state() instanceof ProceduralGameState);
	}

	@Test
	public void exitAsksFirstThenEndsTheGame() {
		driver = new GameDriver(true).startToMenu();
		driver.click(driver.button(menuText().get("menu.exit")));
		driver.frames(1);
		assertEquals(GameMenuState.InternalGameMenuStates.EXIT_DIALOG, driver.menuState().getState());
		driver.click(driver.button(menuText().get("menu.no")));
		assertEquals(GameMenuState.InternalGameMenuStates.RENDER_MENU, driver.menuState().getState());

		driver.click(driver.button(menuText().get("menu.exit")));
		driver.frames(1);
		driver.click(driver.button(menuText().get("menu.yes")));
		driver.frames(2);
		assertNull(driver.state());
	}

	@Test
	public void settingsAreStoredInThePreferences() {
		driver = new GameDriver(true).startToMenu();
		driver.click(driver.button("settings01", Button.ButtonStyle.class));
		driver.frames(1);
		driver.find(Slider.class, s -> true).setValue(0.25f);
		driver.click(driver.find(CheckBox.class, c -> true));

		Preferences prefs = Gdx.app.getPreferences("hardy.preferences");
		assertEquals(0.25f, prefs.getFloat("hardy.pref.bgm"), 0);
		assertEquals(0.25f, SoundConfigurationState.get().getMusicVolume(), 0);
		assertFalse(prefs.getBoolean("hardy.pref.vib"));
	}

	@Test
	public void theWelcomePopUpShowsOnlyOnTheFirstStart() {
		driver = new GameDriver(false).startToMenu();
		driver.frames(1);
		assertTrue(driver.menuState().isPopUp());
		driver.click(driver.button("Back"));
		assertFalse(driver.menuState().isPopUp());

		driver.game.requestMenuState(GameStartMenu.class);
		driver.frames(2);
		assertFalse(driver.menuState().isPopUp());
		assertTrue(driver.topMenu() instanceof GameStartMenu);
	}

	@Test
	public void levelButtonsStartALevelOrTellItIsLocked() {
		driver = new GameDriver(true).startToMenu();
		driver.click(driver.button(menuText().get("menu.start")));
		driver.frames(1);
		List<GameLevelDescription> levels = ((GameLevelMenu) driver.topMenu()).getLevels();
		GameLevelDescription locked = null;
		for (int i = 0; i < 5 && locked == null; i++) {
			if (levels.get(i).getLevelModel().isLocked()) {
				locked = levels.get(i);
			}
		}
		final GameLevelDescription lockedLevel = locked;
		driver.click(driver.find(LevelButton.class, b -> GameDriver.field(b, "levelDesc") == lockedLevel));
		assertTrue(driver.menuState().isPopUp());
		driver.menuState().backKey();

		driver.frames(1);
		driver.click(driver.find(LevelButton.class, b -> GameDriver.field(b, "levelDesc") == levels.get(0)));
		assertSame(levels.get(0), driver.game.getGameLevelDescription());
		driver.frames(1);
		assertTrue(driver.state() instanceof GameLevelState);
	}
}
