package game.lights;

import com.badlogic.gdx.physics.box2d.World;

import box2dLight.RayHandler;

import game.mode.story.core.GameLevel;

/**
 * The ray handler of a story level: lights are computed in box2d units, so it draws with the
 * level's box2d camera.
 */
public class ImprovedRayHandler extends RayHandler {

	public ImprovedRayHandler(final World world) {
		super(world);
	}

	/**
	 * Takes the box2d camera of the level, which GameLevel keeps in step with the level camera.
	 */
	public void initRayHandler(final GameLevel level) {
		// Reads the box2d camera's combined matrix, position and zoomed size as they are at this
		// call.
		setCombinedMatrix(level.getB2dCam());
	}
}
