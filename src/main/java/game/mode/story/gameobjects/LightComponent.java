package game.mode.story.gameobjects;

import com.badlogic.gdx.graphics.Color;

import game.lights.PointLight;

/**
 * The light of a game object: its settings from the map and, once the level has a ray handler, the
 * point light attached to the object's body.
 */
public class LightComponent {
	private final Color color;
	private final float distance;
	private boolean xRays = false;
	private boolean on = true;
	/**
	 * Null until setLight; setOn before then only stores the state.
	 */
	private PointLight light;

	public LightComponent(final Color color, final float distance) {
		this.color = color;
		this.distance = distance;
	}

	public Color getColor() {
		return color;
	}

	public float getDistance() {
		return distance;
	}

	public void setXRays(final boolean xRays) {
		this.xRays = xRays;
	}

	public boolean isXRays() {
		return xRays;
	}

	public void setOn(final boolean on) {
		this.on = on;
		if (light != null) {
			light.setActive(on);
		}
	}

	/**
	 * The light takes the stored on/off state.
	 */
	public void setLight(final PointLight light) {
		// The light must not be null.
		this.light = light;
		light.setActive(on);
	}

	/**
	 * Takes the light out of its ray handler; called by the game object before its body is
	 * destroyed.
	 */
	public void dispose() {
		if (light != null) {
			light.remove();
			// Cleared so a second dispose does nothing and a later setOn only stores the state.
			light = null;
		}
	}
}
