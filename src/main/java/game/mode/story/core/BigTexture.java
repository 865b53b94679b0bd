package game.mode.story.core;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

/**
 * A background image that covers the whole view of the level camera (a static sky).
 */
public class BigTexture {

	private final Texture texture;
	private final float virtualWidth, virtualHeight;

	public BigTexture(Texture texture, float virtualWidth, float virtualHeight) {
		this.texture = texture;
		this.virtualWidth = virtualWidth;
		this.virtualHeight = virtualHeight;
	}

	/**
	 * Draws the texture stretched over the visible area around the camera centre. It begins and
	 * ends the batch itself, the batch projection must be the one of the level camera.
	 */
	public void draw(SpriteBatch batch, int camCenterX, int camCenterY) {
		// the projection scales by 2 / (viewport size * zoom), so the visible size follows from it
		final Matrix4 projection = batch.getProjectionMatrix();
		// Diagonal entries of an orthographic projection: M00 for the x axis, M11 for the y axis.
		final float scaleX = projection.val[Matrix4.M00], scaleY = projection.val[Matrix4.M11];
		// abs keeps the size positive on a flipped axis; a zero scale falls back to the virtual
		// size. E.g. a scale of 0.0025 gives 800 units.
		final float width = scaleX != 0 ? Math.abs(2f / scaleX) : virtualWidth;
		final float height = scaleY != 0 ? Math.abs(2f / scaleY) : virtualHeight;
		batch.begin();
		// Centred on the camera, so the sky stays fixed on screen while the level scrolls.
		batch.draw(texture, camCenterX - width / 2f, camCenterY - height / 2f, width, height);
		batch.end();
	}
}
