package game.animation;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import game.core.GameAssets;
import game.utils.RandomUtil;

/**
 * Clouds drifting from right to left through a view rectangle. Each cloud keeps to a height band
 * of the view and moves at a speed scaled by its config (bigger clouds, bigger factor: they seem
 * nearer). A cloud that has left the view comes back in at its right edge at a new height.
 */
public class Clouds {

	/**
	 * Speed of a cloud with factor 1, in view units per second.
	 */
	private static final float BASE_SPEED = 15f;

	public static class CloudConfig {
		private final String textureKey;
		private final float minY;
		private final float maxY;
		private final float speedFactor;

		/**
		 * @param textureKey GameAssets key of the cloud texture
		 * @param minY lowest height of the cloud, a fraction of the view height
		 * @param maxY highest height of the cloud, a fraction of the view height
		 * @param speedFactor multiple of the base speed
		 */
		public CloudConfig(String textureKey, float minY, float maxY, float speedFactor) {
			this.textureKey = textureKey;
			this.minY = minY;
			this.maxY = maxY;
			this.speedFactor = speedFactor;
		}
	}

	private static class Cloud {
		final CloudConfig config;
		final Texture texture;
		float x;
		float y;

		Cloud(CloudConfig config, Texture texture) {
			this.config = config;
			this.texture = texture;
		}
	}

	private final Cloud[] clouds;

	/**
	 * The clouds start spread over the rectangle (0, 0, virtualWidth, virtualHeight).
	 */
	public Clouds(float virtualWidth, float virtualHeight, CloudConfig... configs) {
		clouds = new Cloud[configs.length];
		for (int i = 0; i < configs.length; i++) {
			// Each texture must already be loaded in GameAssets; get throws for an unknown key.
			Cloud cloud = new Cloud(configs[i], GameAssets.get().get(configs[i].textureKey, Texture.class));
			cloud.x = RandomUtil.random(0f, virtualWidth);
			// The start height is a fraction of the virtual height. For example, minY 0.5 and maxY
			// 0.8 on 720 give 360 to 576.
			cloud.y = RandomUtil.random(cloud.config.minY, cloud.config.maxY) * virtualHeight;
			clouds[i] = cloud;
		}
	}

	/**
	 * @param view the visible rectangle, in the units the clouds are drawn in
	 */
	public void update(float delta, Rectangle view) {
		for (Cloud cloud : clouds) {
			// With BASE_SPEED 15, factor 2 moves 30 units per second. delta is in seconds.
			cloud.x -= BASE_SPEED * cloud.config.speedFactor * delta;
			// A cloud is recycled once it lies wholly outside the view on any side, not only the
			// left, so clouds the camera has left behind come back as well.
			if (cloud.x + cloud.texture.getWidth() < view.x || cloud.x > view.x + view.width
					|| cloud.y + cloud.texture.getHeight() < view.y || cloud.y > view.y + view.height) {
				// x equals the right edge, which the check above does not count as outside (it
				// uses >), so the cloud is not reset again on the next update.
				cloud.x = view.x + view.width;
				// Here the height is relative to the view, while the constructor uses 0 to
				// virtualHeight.
				cloud.y = view.y + RandomUtil.random(cloud.config.minY, cloud.config.maxY) * view.height;
			}
		}
	}

	/**
	 * Draws between batch.begin() and batch.end().
	 */
	public void render(SpriteBatch batch) {
		for (Cloud cloud : clouds) {
			batch.draw(cloud.texture, cloud.x, cloud.y);
		}
	}
}
