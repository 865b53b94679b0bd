/*
 * Plays the endless mode headless, as from the menu, and checks its behaviour through what the
 * player sees and hears. Each test starts a fresh GameDriver and swaps Gdx.audio for a mock that
 * logs the file name of each played sound. It also pins the frame delta, so frame counts map to
 * fixed times. Private parts such as the player, the HUD labels and the level's components are
 * read through GameDriver.field. The tests then drive frames, touches and keys, and assert on
 * sound counts, the record label, the camera and the internal states.
 */
package game.mode.procedural.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockSound;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import game.GameDriver;
import game.animation.Animation;
import game.core.GameAssets;
import game.core.SoundConfigurationState;
import game.menu.GameMenuState;
import game.mode.procedural.core.ProceduralGameState.InternalProceduralGameLevelStates;

/** The endless run as played: frames of 1/60 s, touches through the game's input, sounds counted by file. */
public class EndlessRunTest {

	/**
	 * File names in play order; tests count them with Collections.frequency, so a repeated sound
	 * is visible.
	 */
	private final List<String> played = new ArrayList<String>();
	private Audio audio;
	private GameDriver driver;
	private ProceduralGameState run;

	@Before
	public void startRun() {
		driver = new GameDriver(true);
		// Gdx.audio is a static shared by every test, so the original is kept and restored in
		// dispose.
		audio = Gdx.audio;
		Gdx.audio = new MockAudio() {
			@Override
			public Sound newSound(final FileHandle file) {
				return new MockSound() {
					@Override
					public long play(float volume) {
						// Only play(float) is logged; the returned sound id is always 0.
						played.add(file.name());
						return 0;
					}
				};
			}
		};
		// With every frame at 1/60 s, 20 frames are about 333 ms, so timed effects are
		// reproducible.
		setDelta(1 / 60f);
		driver.startToMenu();
		driver.game.requestGameState(ProceduralGameState.class);
		driver.frames(1);
		run = (ProceduralGameState) driver.state();
	}

	@After
	public void dispose() {
		driver.game.dispose();
		// Gdx.graphics is also shared, so the pinned delta is undone for later tests.
		setDelta(0);
		Gdx.audio = audio;
	}

	/**
	 * Writes MockGraphics' private deltaTime on Gdx.graphics, so it needs the headless mock
	 * graphics; a missing field fails the test as an AssertionError.
	 */
	private static void setDelta(float delta) {
		try {
			Field field = MockGraphics.class.getDeclaredField("deltaTime");
			field.setAccessible(true);
			field.setFloat(Gdx.graphics, delta);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private ProceduralPlayer player() {
		return (ProceduralPlayer) GameDriver.field(run.getGameLevel(), "player");
	}

	private String record() {
		// The label reads as, e.g., "Record: 2.5 m".
		return ((Label) GameDriver.field(run.getGameLevel().getHud(), "lblRecord")).getText().toString();
	}

	@Test
	public void theRunStartsAndAJumpLoadsWhileHeldAndStartsTheScroll() {
		Array<?> components = (Array<?>) GameDriver.field(run.getGameLevel(), "components");
		// The level's components keep this order: bottom, enemy, decoration.
		assertTrue(components.get(0) instanceof ProceduralBottom && components.get(1) instanceof ProceduralEnemy
				&& components.get(2) instanceof ProceduralDecoration);
		// The HUD stage must be among the input processors, or touches never reach the game.
		assertTrue(driver.game.getInputDispatcher().getProcessors().contains(run.getGameLevel().getHud().getStage(), true));
		assertEquals("Record: 0.0 m", record());

		// The jump is loaded from the ground, so the player first has to come to rest.
		rest();
		// Held for 10 frames, about 1/6 s, before release.
		driver.game.getInputDispatcher().touchDown(900, 400, 0, 0);
		driver.frames(10);
		assertTrue((Float) GameDriver.field(player(), "currentJumpForceLoadingState") > 0);
		driver.game.getInputDispatcher().touchUp(900, 400, 0, 0);
		driver.frames(2);
		// (the impulse itself is chosen for Android and Desktop only, not for this headless backend)
		assertEquals(1, Collections.frequency(played, "jump_003.wav"));
		driver.frames(30);
		// After 30 more frames the camera's left-bottom x has moved past 0, so the scroll has
		// started.
		assertTrue(run.getGameLevel().getLevelCam().getLeftBottomCorner().x > 0);
	}

	private void rest() {
		// the first island may end before the player's x: then the fall restarts the run; it rests on a later one
		for (int i = 0; i < 600 && (((Map<?, ?>) GameDriver.field(player(), "collisionMap")).isEmpty()
				|| Math.abs(player().getBody().getLinearVelocity().y) > 0.01f); i++) {
			driver.frames(1);
		}
	}

	@Test
	public void aLandingWithSpeedRaisesTheDustThatWindsDownAfter250Ms() {
		rest();
		Body body = player().getBody();
		// Lifts the body 20 world units and sends it down fast, so it lands with speed.
		body.setTransform(body.getPosition().x, body.getPosition().y + run.getGameLevel().worldToBox(20), 0);
		body.setLinearVelocity(0.4f, -1.5f);
		driver.frames(5);
		assertTrue(player().particlesOn);
		driver.frames(20);
		// 20 more frames are about 333 ms, past the 250 ms wind-down.
		assertFalse(player().particlesOn);
	}

	@Test
	public void theRunsObjectsOrderDrawFlippedTakeTheirDensityAndKeepTheirFramesOnAMissingRegion() {
		ProceduralGameObject wall = (ProceduralGameObject) GameDriver.field(run.getGameLevel(), "leftWall");
		// compareTo must be antisymmetric in sign between the player and the wall.
		assertEquals(-Integer.signum(player().compareTo(wall)), Integer.signum(wall.compareTo(player())));

		player().setSpriteFlip(true, true);
		// Two frames let the animation hand out a frame with the flip applied.
		driver.frames(2);
		TextureRegion frame = player().getAnimation().getFrame();
		assertTrue(frame.isFlipX() && frame.isFlipY());

		Animation animation = player().getAnimation();
		player().loadTextureFromAtlas("procedural_atlas", 0.1f, "no-such-region");
		// An unknown region leaves the current animation instance in place, and the next frame
		// still runs.
		assertSame(animation, player().getAnimation());
		driver.frames(1);

		Body body = player().getBody();
		float mass = body.getMass();
		player().setDensity(2 * body.getFixtureList().get(0).getDensity());
		// Doubling the first fixture's density doubles the mass; mass/1000 absorbs float rounding.
		assertEquals(2 * mass, body.getMass(), mass / 1000);
	}

	@Test
	public void theCameraIsPlacedWhereAsked() {
		ProceduralLevelCam cam = run.getGameLevel().getLevelCam();
		cam.setPosition(700, 400);
		// A second call to the same target must not move the camera off it.
		cam.setPosition(700, 400);
		assertEquals(700, cam.getX(), 0);
		assertEquals(400, cam.getY(), 0);
	}

	@Test
	public void aFallPlaysTheDieSoundOnceAndRestartsWithTheRecordKept() {
		ProceduralGameLevel first = run.getGameLevel();
		fallTo(-5); // the remove strip below the screen
		assertEquals(1, Collections.frequency(played, "die_002.wav"));
		assertNotSame(first, run.getGameLevel());
		// The new level shows the record of the lost run.
		assertEquals("Record: 2.5 m", record());

		Body body = player().getBody();
		// One box unit to the right passes the record, which plays new_record.wav once over two
		// frames.
		body.setTransform(body.getPosition().x + 1, body.getPosition().y, 0);
		driver.frames(2);
		assertEquals(1, Collections.frequency(played, "new_record.wav"));

		fallTo(-3 * driver.game.getVirtualHeight()); // past the strip, as on a long frame or behind the left wall
		assertEquals(2, Collections.frequency(played, "die_002.wav"));
	}

	private void fallTo(float y) {
		Body body = player().getBody();
		// y is in world units and converted to box units; three frames let the fall be detected
		// and the run restart.
		body.setTransform(body.getPosition().x, run.getGameLevel().worldToBox(y), 0);
		driver.frames(3);
	}

	@Test
	public void pauseResumesRestartsTogglesTheSoundAndQuits() {
		// ESCAPE pauses the run on the next frame.
		driver.game.getInputDispatcher().keyDown(Keys.ESCAPE);
		driver.frames(1);
		assertEquals(InternalProceduralGameLevelStates.PAUSE_LEVEL, run.getState());
		driver.click(driver.button(GameAssets.get().getBundle("i18n_menu").get("level.pause.resume")));
		driver.frames(1);
		assertEquals(InternalProceduralGameLevelStates.RENDER_LEVEL, run.getState());

		ProceduralGameLevel first = run.getGameLevel();
		driver.click(driver.button("pause", Button.ButtonStyle.class));
		driver.frames(1);
		// The two checkboxes mute music and sound effects in the shared SoundConfigurationState.
		driver.click(driver.button("MusicButtonGreen", CheckBox.CheckBoxStyle.class));
		driver.click(driver.button("MusicButtonYellow", CheckBox.CheckBoxStyle.class));
		assertTrue(SoundConfigurationState.get().isMusicMuted() && SoundConfigurationState.get().isSfxMuted());
		// Restart builds a new level and goes straight back to rendering.
		driver.click(driver.button(GameAssets.get().getBundle("i18n_menu").get("level.pause.restart")));
		driver.frames(1);
		assertNotSame(first, run.getGameLevel());
		assertEquals(InternalProceduralGameLevelStates.RENDER_LEVEL, run.getState());

		driver.game.getInputDispatcher().keyDown(Keys.ESCAPE);
		driver.frames(1);
		driver.click(driver.button(GameAssets.get().getBundle("i18n_menu").get("level.pause.quit")));
		// Two frames after quit, the menu state is active.
		driver.frames(2);
		assertTrue(driver.state() instanceof GameMenuState);
	}
}
