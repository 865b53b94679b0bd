/*
 * Loads the first story level's maps through the game, as a player would start them, and checks
 * what they become. The first test counts the game objects in each layer by class, checks
 * collectable ids and the player's position, and checks that a tap ends the introduction. The
 * second test writes a copy of the second map without its background property to a temporary
 * folder. It points the first sub level at that copy and checks that the level still starts with a
 * player.
 */
package game.mode.story.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import game.GameDriver;
import game.mode.story.gameobjects.Coin;
import game.mode.story.gameobjects.CollisionGround;
import game.mode.story.gameobjects.CollisionRemove;
import game.mode.story.gameobjects.GameObject;
import game.mode.story.gameobjects.MovingGround;
import game.mode.story.gameobjects.ObjectSensor;
import game.mode.story.gameobjects.Player;
import game.mode.story.gameobjects.SimpleDynamicObject;
import game.mode.story.gameobjects.SimpleEnemy;

public class StoryLevelLoadTest {

	private GameDriver driver;

	@After
	public void dispose() {
		if (driver != null) {
			driver.game.dispose();
		}
	}

	@Test
	public void aMapBecomesItsGameObjectsAndATapStartsTheLevel() {
		driver = new GameDriver(true).startToMenu();
		// The first level description from the builder is chosen before the level state is
		// requested.
		driver.game.setGameLevelDescription(GameLevelBuilder.get().getGameLevelDescriptions().get(0));
		driver.game.requestGameState(GameLevelState.class);
		driver.frames(1);
		GameLevel level = ((GameLevelState) driver.state()).getGameLevel();

		List<String> types = new ArrayList<String>();
		List<String> items = new ArrayList<String>();
		// Walks every layer in order and records each object's simple class name and, for dynamic
		// objects, its collectable id.
		for (int i = 0; i < level.getGameObjectLayers().getLayerCount(); i++) {
			for (GameObject go : level.getGameObjectLayers().getLayer(i)) {
				types.add(go.getClass().getSimpleName());
				if (go instanceof SimpleDynamicObject) {
					items.add(((SimpleDynamicObject) go).getCollectableId());
				}
			}
		}
		assertEquals(1, count(types, Player.class));
		assertEquals(3, count(types, Coin.class));
		assertEquals(3, count(types, CollisionGround.class));
		assertEquals(1, count(types, CollisionRemove.class));
		assertEquals(1, count(types, ObjectSensor.class));
		assertEquals(1, count(types, MovingGround.class));
		assertEquals(1, count(types, SimpleEnemy.class));
		// Exactly these four ids, with no others.
		assertTrue(items.containsAll(List.of("heart", "checkpoint", "diamond.blue", "level.key")) && items.size() == 4);
		// Tiled's y-down object position became the y-up body centre
		Vector2 player = level.getPlayer().get().getWorldPosition();
		// x within 1 px of 300.
		assertEquals(300f, player.x, 1f);
		// The centre lies above 64 and at most 100.
		assertTrue(player.y > 64 && player.y <= 100);
		// The map is 2560 world units wide.
		assertEquals(2560f, level.getRawLevel().getWidth(), 0f);

		assertEquals(GameLevel.GameLevelStates.PLAY_INTRODUCTION, level.getState());
		driver.game.getInputDispatcher().touchDown(640, 360, 0, 0);
		// A full tap at the screen centre; one frame later the introduction is over.
		driver.game.getInputDispatcher().touchUp(640, 360, 0, 0);
		driver.frames(1);
		assertEquals(GameLevel.GameLevelStates.RENDER_LEVEL, level.getState());
	}

	@Test
	public void aMapWithoutABackgroundIsPlayed() throws IOException {
		driver = new GameDriver(true).startToMenu();
		// level01_b.tmx without its background property, next to its tile set in a folder of its own
		Path dir = Files.createTempDirectory("level-no-background");
		// The regex removes the background property element and the whitespace before it; [^>]*
		// stops at the element's first '>'.
		Files.writeString(dir.resolve("level.tmx"), Gdx.files.internal("levels/level01_b.tmx").readString("UTF-8")
				.replaceAll("\\s*<property name=\"game.level.background\"[^>]*>", ""));
		// The tile set is copied beside the map so the map's reference to it resolves in the new
		// folder.
		Files.write(dir.resolve("placeholder_tiles.png"), Gdx.files.internal("levels/placeholder_tiles.png").readBytes());
		GameLevelDescription description = GameLevelBuilder.get().getGameLevelDescriptions().get(0);
		// The first sub level path now points to the temporary map as an absolute path.
		description.getPaths().set(0, dir.resolve("level.tmx").toString());
		driver.game.setGameLevelDescription(description);
		driver.game.requestGameState(GameLevelState.class);
		// Three frames let the state load the map and build the level.
		driver.frames(3);
		GameLevel level = ((GameLevelState) driver.state()).getGameLevel();
		assertEquals(dir.resolve("level.tmx").toString(), level.getRawLevel().getPath());
		assertTrue(level.getPlayer().isPresent());
	}

	/**
	 * Counts by simple name, so same-named classes from other packages would also count.
	 */
	private static int count(List<String> types, Class<?> type) {
		int n = 0;
		for (String t : types) {
			if (t.equals(type.getSimpleName())) {
				n++;
			}
		}
		return n;
	}
}
