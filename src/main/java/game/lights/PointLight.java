package game.lights;

import box2dLight.RayHandler;

/**
 * A box2dlights point light that may be disposed twice: the ray handler disposes all its lights
 * when the level ends, and the game objects remove theirs when they are disposed afterwards.
 */
public class PointLight extends box2dLight.PointLight {
	private boolean disposed = false;

	public PointLight(final RayHandler rayHandler, final int rays) {
		super(rayHandler, rays);
	}

	@Override
	public void dispose() {
		// The flag makes a second dispose call do nothing instead of freeing the light again.
		if (!disposed) {
			disposed = true;
			super.dispose();
		}
	}
}
