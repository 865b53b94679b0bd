package game;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import game.core.BaseGameState;
import game.core.Game;
import game.core.GameAssets;
import game.core.OSInterface;
import game.googleservices.ads.GameAdCallback;
import game.googleservices.ads.GameAds;
import game.googleservices.ads.GameBonusAd;
import game.googleservices.ads.GameBonusAdCallback;
import game.menu.BaseGameMenu;
import game.menu.GameMenuState;

/**
 * Test helper: runs a Game on the headless backend (fresh preferences and database), frame by frame, and clicks
 * actors of the shown stages through the game's input dispatcher, as a touch on the screen would.
 */
public class GameDriver {

	public final List<String> browsed = new ArrayList<String>();
	public final Game game;

	/** @param welcomeSeen the welcome pop-up counts as shown before */
	public GameDriver(boolean welcomeSeen) {
		// Must come first: Gdx.app and Gdx.files below exist only once the backend has started.
		HeadlessGdx.start();
		Preferences prefs = Gdx.app.getPreferences("hardy.preferences");
		// Clears whatever an earlier driver stored, so only the welcome flag differs between runs.
		prefs.clear();
		prefs.putBoolean("hardy.pref.show.welcome", welcomeSeen);
		// Written to storage before the Game is built.
		prefs.flush();
		// Removes the database left by an earlier test, so every driver starts with no saved
		// progress or credits.
		Gdx.files.external("hardy.db").delete();
		OSInterface os = new OSInterface() {
			@Override
			public void browseTo(String url) {
				// Records the URL instead of opening anything; tests read it from browsed.
				browsed.add(url);
			}
		};
		// Ads and bonus ads do nothing and never call back.
		GameAds ads = new GameAds() {
			@Override
			public void requestNewInterstitial() {
			}

			@Override
			public void showNewInterstitial() {
			}

			@Override
			public void setGameAdCallback(GameAdCallback callback) {
			}

			@Override
			public void dispose() {
			}
		};
		GameBonusAd bonusAd = new GameBonusAd() {
			@Override
			public void requestNewAd() {
			}

			@Override
			public void showNewAd() {
			}

			@Override
			public void setCallback(GameBonusAdCallback callback) {
			}
		};
		game = new Game(os, ads, bonusAd, "test");
	}

	/** create(), then frames until the menu state runs. */
	public GameDriver startToMenu() {
		game.create();
		// Gives up after 60 seconds instead of hanging; the caller then checks the state that was
		// reached.
		long end = System.currentTimeMillis() + 60000;
		while (!(state() instanceof GameMenuState) && System.currentTimeMillis() < end) {
			game.render();
		}
		return this;
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.render();
		}
	}

	public BaseGameState state() {
		// Read by reflection; null while assets are still loading and after the game has ended.
		return (BaseGameState) field(game, "currentState");
	}

	public GameMenuState menuState() {
		return (GameMenuState) state();
	}

	/** The menu on top of the menu state's stack. */
	public BaseGameMenu topMenu() {
		List<?> menus = (List<?>) field(field(state(), "gameMenu"), "stackMenus");
		// Throws if the menu stack is empty.
		return (BaseGameMenu) menus.get(menus.size() - 1);
	}

	/** The first text button with the text on a stage that takes input now. */
	public TextButton button(String text) {
		// Searches stages in the dispatcher's order, each depth-first in child order.
		return find(TextButton.class, b -> b.getText().toString().equals(text));
	}

	/** The first button of the skin style on a stage that takes input now. */
	public Button button(String style, Class<? extends Button.ButtonStyle> styleType) {
		Button.ButtonStyle wanted = GameAssets.get().get("uiskin", Skin.class).get(style, styleType);
		// Matches by identity with the skin's style object, so a button with a copied style is not
		// found.
		return find(Button.class, b -> b.getStyle() == wanted);
	}

	/** The first actor of the type that passes the test, on a stage that takes input now. */
	public <T extends Actor> T find(Class<T> type, Predicate<T> test) {
		// Only stages registered with the input dispatcher are searched; a drawn stage that takes
		// no input is skipped.
		for (InputProcessor processor : game.getInputDispatcher().getProcessors()) {
			if (processor instanceof Stage) {
				T found = find(((Stage) processor).getRoot(), type, test);
				if (found != null) {
					return found;
				}
			}
		}
		// Fails the test instead of returning null.
		throw new AssertionError("no such " + type.getSimpleName() + " on a shown stage");
	}

	private static <T extends Actor> T find(Group group, Class<T> type, Predicate<T> test) {
		for (Actor actor : group.getChildren()) {
			// A matching group is returned before its own children are searched.
			if (type.isInstance(actor) && test.test(type.cast(actor))) {
				return type.cast(actor);
			}
			if (actor instanceof Group) {
				T found = find((Group) actor, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Touches the middle of the actor on the screen and lifts the finger. */
	public void click(Actor actor) {
		// Centre in actor coordinates, then stage, then screen, where y runs downward from the
		// top.
		Vector2 at = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		// Pointer 0, left button; down and up at one point make a click for button listeners.
		game.getInputDispatcher().touchDown((int) at.x, (int) at.y, 0, 0);
		game.getInputDispatcher().touchUp((int) at.x, (int) at.y, 0, 0);
	}

	public static Object field(Object owner, String name) {
		// Walks up the class chain so private fields of superclasses are found; a field redeclared
		// in a subclass wins.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				// Needed because the fields read are private.
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the super class
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name + " in " + owner.getClass());
	}
}
