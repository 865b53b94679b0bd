/*
 * Drives the real menus with simulated touches and key presses on the headless game. It covers
 * each start-menu button, the exit dialog, the settings screen and its stored preferences, the
 * side buttons, the welcome pop-up and the level buttons. Each test builds a new GameDriver, and
 * with it fresh preferences and a fresh database. Afterwards the game is disposed and the
 * achievement module is killed, since one test replaces its play services with a recording proxy.
 */
package game.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.I18NBundle;

import game.GameDriver;
import game.core.GameAssets;
import game.core.SoundConfigurationState;
import game.googleservices.achievement.GameAchievementModule;
import game.googleservices.achievement.GameServices;
import game.googleservices.achievement.HardyAchievementIds;
import game.mode.procedural.core.ProceduralGameState;
import game.mode.story.core.GameLevelDescription;
import game.mode.story.core.GameLevelState;

public class MenuTest {

	private GameDriver driver;

	@After
	public void dispose() {
		driver.game.dispose();
		GameAchievementModule.get().kill();
	}

	/**
	 * Button texts are looked up in the menu bundle, so the tests follow whatever text that bundle
	 * holds.
	 */
	private static I18NBundle menuText() {
		return GameAssets.get().getBundle("i18n_menu");
	}

	/**
	 * Clicks the first image button found on a shown stage, and expects this to bring back the
	 * start menu.
	 */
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
		// The credits menu swaps the text inside one label, which is read by reflection so the
		// three texts can be compared.
		Label text = (Label) GameDriver.field(driver.topMenu(), "lblText");
		String credits = text.getText().toString();
		driver.click(driver.button("Eula"));
		String eula = text.getText().toString();
		driver.click(driver.button("P.Policy"));
		// The Eula text must differ from both the credits and the policy text; the Credits button
		// must then restore the first text.
		assertTrue(!eula.equals(credits) && !eula.equals(text.getText().toString()));
		driver.click(driver.button("Credits"));
		assertEquals(credits, text.getText().toString());
		back();
		driver.click(driver.button(menuText().get("menu.tutorial")));
		assertTrue(driver.topMenu() instanceof TutorialMenu);
		back();
		driver.click(driver.button(menuText().get("menu.youtube")));
		// The driver's OS stub records URLs instead of opening them, so the first recorded URL
		// must be the bundle's link.
		assertEquals(GameAssets.get().getBundle("i18n_files").get("youtube.link.hardy"), driver.browsed.get(0));

		driver.click(driver.button("Endless Run"));
		// The change of state shows only after the next frame, not right on the click.
		driver.frames(1);
		assertTrue(driver.state() instanceof ProceduralGameState);
	}

	@Test
	public void exitAsksFirstThenEndsTheGame() {
		driver = new GameDriver(true).startToMenu();
		driver.click(driver.button(menuText().get("menu.exit")));
		// One frame is needed before the exit dialog is the menu state's current state.
		driver.frames(1);
		assertEquals(GameMenuState.InternalGameMenuStates.EXIT_DIALOG, driver.menuState().getState());
		driver.click(driver.button(menuText().get("menu.no")));
		assertEquals(GameMenuState.InternalGameMenuStates.RENDER_MENU, driver.menuState().getState());

		// Escape brings up the same question as the exit button; answering yes ends the game, and
		// after two frames there is no state left.
		driver.game.getInputDispatcher().keyDown(Keys.ESCAPE);
		driver.frames(1);
		driver.click(driver.button(menuText().get("menu.yes")));
		driver.frames(2);
		assertNull(driver.state());
	}

	@Test
	public void settingsAreStoredInThePreferencesAndResetClearsThem() {
		driver = new GameDriver(true).startToMenu();
		driver.click(driver.button("settings01", Button.ButtonStyle.class));
		driver.frames(1);
		// The settings widgets sit in one table, which is reached as the parent of the first
		// slider found.
		Table settings = (Table) driver.find(Slider.class, s -> true).getParent();
		// Loops over a copy of the children taken with toArray.
		for (Actor actor : settings.getChildren().toArray()) {
			if (actor instanceof Slider) {
				((Slider) actor).setValue(0.25f);
			} else if (actor instanceof CheckBox) {
				// Each check box is clicked once from its start value; afterwards vibration is
				// off, touch buttons are on and tips are off.
				driver.click(actor);
			}
		}

		Preferences prefs = Gdx.app.getPreferences("hardy.preferences");
		assertEquals(0.25f, prefs.getFloat("hardy.pref.bgm"), 0);
		assertEquals(0.25f, prefs.getFloat("hardy.pref.sfx"), 0);
		assertEquals(0.25f, SoundConfigurationState.get().getMusicVolume(), 0);
		assertEquals(0.25f, SoundConfigurationState.get().getSfxVolume(), 0);
		assertFalse(prefs.getBoolean("hardy.pref.vib"));
		assertTrue(prefs.getBoolean("hardy.pref.show.touchbuttons"));
		assertFalse(prefs.getBoolean("hardy.pref.show.tipps"));

		// Reset removes the music volume key, and vibration reads as true again.
		driver.click(driver.button(menuText().get("menu.reset")));
		assertFalse(prefs.contains("hardy.pref.bgm"));
		assertTrue(prefs.getBoolean("hardy.pref.vib"));
		// Escape from the settings screen goes back to plain menu rendering.
		driver.game.getInputDispatcher().keyDown(Keys.ESCAPE);
		assertEquals(GameMenuState.InternalGameMenuStates.RENDER_MENU, driver.menuState().getState());
	}

	@Test
	public void buildingTheSettingsMenuKeepsTheStoredVolumes() {
		driver = new GameDriver(true).startToMenu();
		SoundConfigurationState.get().setSfxVolume(0.35f);
		SoundConfigurationState.get().setMusicVolume(0.6f);
		((GameMenu) GameDriver.field(driver.state(), "gameMenu")).requestMenu(GameSettingsMenu.class);
		assertEquals(0.35f, SoundConfigurationState.get().getSfxVolume(), 0.001f);
		assertEquals(0.6f, SoundConfigurationState.get().getMusicVolume(), 0.001f);
	}

	@Test
	public void sideButtonsReachTheGameServicesShareShowsAPopUpAndQMutes() {
		driver = new GameDriver(true).startToMenu();
		List<String> calls = new ArrayList<String>();
		// A dynamic proxy records each GameServices call by its name and first argument, so the
		// side buttons can be checked without real services.
		GameAchievementModule.get().setGooglePlayServices((GameServices) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { GameServices.class }, (proxy, method, args) -> {
					calls.add(method.getName() + (args == null ? "" : " " + args[0]));
					return null;
				}));
		driver.click(driver.button("achievements", Button.ButtonStyle.class));
		driver.click(driver.button("leaderboards", Button.ButtonStyle.class));
		// The leaderboard button must ask for the endless-run leaderboard.
		assertEquals(Arrays.asList("showAchievements", "showLeaderboard " + HardyAchievementIds.LEADERBOARD_ENDLESS_RUN.getId()), calls);

		driver.click(driver.button("share", Button.ButtonStyle.class));
		driver.frames(1);
		// The share button opens a pop-up with the sorry text, which must be on a shown stage;
		// Escape then closes it.
		driver.find(Label.class, l -> l.getText().toString().equals(menuText().get("menu.sorry.missing.share.feature")));
		driver.game.getInputDispatcher().keyDown(Keys.ESCAPE);
		assertFalse(driver.menuState().isPopUp());

		SoundConfigurationState sound = SoundConfigurationState.get();
		// Q toggles both mute flags together: the first press mutes music and sound effects, the
		// second unmutes both.
		driver.game.getInputDispatcher().keyDown(Keys.Q);
		assertTrue(sound.isMusicMuted() && sound.isSfxMuted());
		driver.game.getInputDispatcher().keyDown(Keys.Q);
		assertFalse(sound.isMusicMuted() || sound.isSfxMuted());
	}

	@Test
	public void theWelcomePopUpShowsOnlyOnTheFirstStart() {
		// false makes the welcome pop-up count as never shown before.
		driver = new GameDriver(false).startToMenu();
		driver.frames(1);
		assertTrue(driver.menuState().isPopUp());
		// After it is closed, returning to the start menu must not show it again.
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
		// Looks for a locked level among the first five; the test expects at least one of them to
		// be locked.
		for (int i = 0; i < 5 && locked == null; i++) {
			if (levels.get(i).getLevelModel().isLocked()) {
				locked = levels.get(i);
			}
		}
		final GameLevelDescription lockedLevel = locked;
		driver.click(driver.find(LevelButton.class, b -> GameDriver.field(b, "levelDesc") == lockedLevel));
		assertTrue(driver.menuState().isPopUp());
		// backKey closes the pop-up that says the level is locked.
		driver.menuState().backKey();

		driver.frames(1);
		// Level 0 must be open: clicking it sets it as the game's level description, and the next
		// frame switches to the level state.
		driver.click(driver.find(LevelButton.class, b -> GameDriver.field(b, "levelDesc") == levels.get(0)));
		assertSame(levels.get(0), driver.game.getGameLevelDescription());
		driver.frames(1);
		assertTrue(driver.state() instanceof GameLevelState);
	}
}
