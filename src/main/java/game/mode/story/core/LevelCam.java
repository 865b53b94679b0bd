package game.mode.story.core;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import game.mode.procedural.core.ProceduralLevelCam;
import game.utils.OnAction;

/**
 * The camera of a story level. It follows a target inside the level bounds like the
 * {@link ProceduralLevelCam} it is built on, and can additionally zoom step by step towards a
 * requested zoom.
 */
public class LevelCam {

	/** the camera doing the following, the bounds and the offset requests */
	private final ProceduralLevelCam levelCam;

	private OnAction<LevelCam> onUpdateHandler;

	/**
	 * These fields keep their last values after a request ends; only zoomRequested decides whether
	 * update takes a step.
	 */
	private boolean zoomRequested = false;
	private float requestedZoom = 1f;
	private float requestedZoomVelocity = 0.01f;

	public LevelCam(float virtualWidth, float virtualHeight, float levelWidth, float levelHeight) {
		this.levelCam = new ProceduralLevelCam(virtualWidth, virtualHeight, levelWidth, levelHeight);
		// every camera change of the underlying cam is handed on as a change of this cam
		this.levelCam.setOnUpdateHandler(new OnAction<ProceduralLevelCam>() {
			@Override
			public void run(ProceduralLevelCam cam) {
				// Checked on every call, so the handler may be set after construction or left
				// null.
				if (onUpdateHandler != null) {
					onUpdateHandler.run(LevelCam.this);
				}
			}
		});
	}

	public OrthographicCamera getCam() {
		return levelCam.getCam();
	}

	public Vector2 getCamPosOffset() {
		return levelCam.getCamPosOffset();
	}

	public void setOffset(float offsetX, float offsetY) {
		levelCam.setOffset(offsetX, offsetY);
	}

	public void requestOffset(float requestedOffsetX, float requestedOffsetY, float velX, float velY) {
		levelCam.requestOffset(requestedOffsetX, requestedOffsetY, velX, velY);
	}

	public float getDiffAdaption() {
		return levelCam.getDiffAdaption();
	}

	public void setDiffAdaption(float diffAdaption) {
		levelCam.setDiffAdaption(diffAdaption);
	}

	public void setOnUpdateHandler(OnAction<LevelCam> onUpdateHandler) {
		this.onUpdateHandler = onUpdateHandler;
	}

	/**
	 * Accepted only while the zoomed view fits into the level area.
	 */
	public void setZoom(float zoom, Vector2 targetPosition) {
		levelCam.setZoom(zoom, targetPosition);
	}

	/**
	 * Zooms towards targetZoom by velocity per update. The request ends when the zoom is reached
	 * or when the next step would show more than the level area.
	 */
	public void requestZoom(float targetZoom, float velocity) {
		this.requestedZoom = targetZoom;
		// The sign is dropped; the direction comes from comparing the current zoom with the
		// requested zoom.
		this.requestedZoomVelocity = Math.abs(velocity);
		this.zoomRequested = true;
	}

	public float getX() {
		return levelCam.getX();
	}

	public float getY() {
		return levelCam.getY();
	}

	public Rectangle getRectViewport() {
		return levelCam.getRectViewport();
	}

	public void update(float delta, Vector2 target) {
		if (zoomRequested) {
			final float zoom = levelCam.getZoom();
			// Steps clamp at the target so they never overshoot, e.g. 1.0 towards 1.05 by 0.02
			// gives 1.02, 1.04, 1.05.
			final float next = zoom < requestedZoom
					? Math.min(zoom + requestedZoomVelocity, requestedZoom)
					: Math.max(zoom - requestedZoomVelocity, requestedZoom);
			levelCam.setZoom(next, target);
			// A zoom that differs from next means setZoom refused the step, since the view would
			// exceed the level. Exact equality with requestedZoom holds because min and max return
			// it on the last step.
			if (levelCam.getZoom() != next || next == requestedZoom) {
				zoomRequested = false;
			}
		}
		// Following uses the zoom already set above in this same update.
		levelCam.update(delta, target);
	}

	public void resize(int width, int height) {
		levelCam.resize(width, height);
	}
}
