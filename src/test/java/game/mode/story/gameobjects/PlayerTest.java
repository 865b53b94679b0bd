/*
 * Tests the story player's contacts and controls on the first level with physics stepped directly.
 * Each test starts the level, skips the introduction with RENDER_LEVEL, and calls GameLevel.update
 * at 1/60 s. It does not use whole frames, except where a new sub level needs the level state to
 * swap it in. touch places the player on a named map object, and run steps for a given time.
 * create builds extra map objects through their factories. The assertions read the HUD counters,
 * positions, the restart reason and the jump-force segments.
 */
package game.mode.story.gameobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import game.GameDriver;
import game.mode.story.core.GameLevel;
import game.mode.story.core.GameLevelBuilder;
import game.mode.story.core.GameLevelState;
import game.mode.story.core.Hud;
import game.mode.story.core.JumpForceGui;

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
		// The player takes the object's body centre at angle 0; the two updates let the contact be
		// reported.
		level.getPlayer().get().getBody().setTransform(level.getGameObjectById(name).get().getBody().getPosition(), 0);
		level.update(1 / 60f);
		level.update(1 / 60f);
	}

	private void run(float seconds) {
		// seconds × 60 updates: 0.3 s is 18 and 1/60 s is one.
		for (int i = 0; i < seconds * 60; i++) {
			level.update(1 / 60f);
		}
	}

	/** Builds a map object (key, value, ...) of difficulty 1 through its factory into the level, as the loader does. */
	private void create(Class<? extends GameObjectFactory> factory, String name, String... props) {
		MapObject mo = new MapObject();
		mo.setName(name);
		// Difficulty 1 makes the object visible in this level.
		mo.getProperties().put("object.visible.at.difficulty", "1");
		// Properties come in key-value pairs, so props needs an even length.
		for (int i = 0; i < props.length; i += 2) {
			mo.getProperties().put(props[i], props[i + 1]);
		}
		GameObject go = level.getGameObjectFactory(factory.getName()).get().createObject(level, mo).get();
		// The object is given the level's box-to-world scale before it is added.
		go.setB2dConversion(level.boxToWorld(1));
		level.addGameObject(go);
	}

	private int shownSegments() {
		int n = 0;
		// Counts the visible children of the one JumpForceGui on the stage.
		for (Actor a : driver.find(JumpForceGui.class, g -> true).getChildren()) {
			n += a.isVisible() ? 1 : 0;
		}
		return n;
	}

	@Test
	public void holdingAHalfLoadsTheJumpAndReleasingJumpsThereWithTheCamera() {
		Player player = level.getPlayer().get();
		float y = player.getWorldPosition().y, top = y, camX = level.getLevelCam().getCam().position.x;
		int segments = shownSegments();
		driver.game.getInputDispatcher().touchDown(1000, 400, 0, 0);
		// Holding for 0.3 s (18 updates) shows more segments than before.
		run(0.3f);
		assertTrue(shownSegments() > segments);
		driver.game.getInputDispatcher().touchUp(1000, 400, 0, 0);
		// 40 single updates after release, keeping the highest y reached.
		for (int i = 0; i < 40; i++) {
			run(1 / 60f);
			top = Math.max(top, player.getWorldPosition().y);
		}
		// 1.5 s more lets the camera catch up with the player.
		run(1.5f);
		// high enough for the map (the enemy floats 360 px above the ground), and the camera follows to the right
		assertTrue(top - y > 300);
		// The camera's x is within 100 px of the player and to the right of where it started.
		assertEquals(player.getWorldPosition().x, level.getLevelCam().getCam().position.x, 100f);
		assertTrue(level.getLevelCam().getCam().position.x > camX);
	}

	@Test
	public void aCoinTheHeartAndTheBlueDiamondCountInTheHudAndTheTimeRunsDown() {
		Hud hud = level.getHud();
		int coins = hud.getCoins(), hearts = hud.getHearts(), gadgets = hud.getGadgets(), time = hud.getDisplayTime();
		touch("coin01");
		touch("heart");
		touch("diamond");
		// One second of updates takes the shown time down by one.
		run(1);
		assertEquals(coins + 1, hud.getCoins());
		assertEquals(hearts + 1, hud.getHearts());
		assertEquals(gadgets + 1, hud.getGadgets());
		assertEquals(time - 1, hud.getDisplayTime());
	}

	@Test
	public void theSensorMovesTheGateUp() {
		float y = level.getGameObjectById("gate").get().getWorldPosition().y;
		touch("gate.sensor");
		run(2);
		// After 2 s the gate is 240 px higher, within 2 px.
		assertEquals(y + 240, level.getGameObjectById("gate").get().getWorldPosition().y, 2f);
	}

	@Test
	public void theRemoveZoneCostsOneLife() {
		int hearts = level.getHud().getHearts();
		touch("pit");
		assertEquals(hearts - 1, level.getHud().getHearts());
		// The remove zone costs one heart and sets PLAYER_DIED as the restart reason.
		assertEquals(GameLevelState.ReasonForRestartGame.PLAYER_DIED, state.getReasonForRestart());
	}

	@Test
	public void theLevelKeyStartsTheNextSubLevel() {
		touch("key");
		// The HUD's key is checked at once; the next frame opens the second sub level.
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
		// The same sub level is rebuilt, and the heart lost stays lost.
		assertEquals(hearts - 1, state.getGameLevel().getHud().getHearts());
	}

	@Test
	public void aSpriteIsDrawnAtTheSizeOfItsBodyInTheMap() {
		GameObject gate = level.getGameObjectById("gate").get();
		Vector2 corner = new Vector2();
		((PolygonShape) gate.getBody().getFixtureList().get(0).getShape()).getVertex(0, corner);
		assertEquals(level.boxToWorld(-2 * corner.x), gate.getRenderingBoundingBox().width * gate.getScaleX(), 0.01f);
		assertEquals(level.boxToWorld(-2 * corner.y), gate.getRenderingBoundingBox().height * gate.getScaleY(), 0.01f);
	}

	@Test
	public void granatesLandOnAGroundOfChainPointsAsOnARectangleGround() {
		// A flat chain ground from (600, 300) to (800, 300) in world units.
		create(CollisionGroundFactory.class, "hill", "x", "600", "y", "300", "b2d.shape.points", "0,0 200,0");
		B2dExplosion explosion = new B2dExplosion(level, level.getWorld().createBody(new BodyDef()),
				new Vector2(level.worldToBox(700), level.worldToBox(350)), 4);
		explosion.explode((short) 0xFE, 0f);
		run(0.4f);
		Array<Body> bodies = new Array<>();
		level.getWorld().getBodies(bodies);
		int granates = 0;
		for (Body body : bodies) {
			if (body.getUserData() == explosion && body.getType() == BodyDef.BodyType.DynamicBody) {
				granates++;
				// Each granate rests above 290, within 10 px of the chain line at 300.
				assertTrue(level.boxToWorld(body.getPosition().y) > 290);
			}
		}
		// Exactly four dynamic bodies belong to this explosion.
		assertEquals(4, granates);
	}

	@Test
	public void anItemWithRespawnTimeZeroIsNotRespawned() {
		// Respawn time 0 with one respawn in the counter; after a touch and 2 s the star is still
		// gone.
		create(SimpleDynamicObjectFactory.class, "star", "object.id", "star", "x", "400", "y", "66", "width", "32",
				"height", "32", "object.collectable", "true", "b2d.type", "StaticBody", "b2d.shape.radius", "16",
				"collectable.respawn.time", "0", "collectable.respawn.counter", "1");
		touch("star");
		run(2);
		assertFalse(level.getGameObjectById("star").isPresent());
	}
}
