package game.animation;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.utils.OnFinish;

/**
 * Frame animation over texture regions. It plays the frames one after the other, frameSeconds
 * each, and repeats them timesToPlay times (-1: for ever); after the last repetition it stays on
 * the last frame and calls the onFinish callback. A frame time of 0 or a single frame is a still
 * image.
 */
public class Animation {

	private final TextureRegion[] frames;
	private final float frameSeconds;
	/**
	 * Any negative value repeats for ever. 0 ends after the first pass, just like 1, because
	 * timesPlayed is already 1 when it is checked.
	 */
	private int timesToPlay = -1;
	private int timesPlayed = 0;
	private boolean finished = false;
	private int frame = 0;
	private float frameTime = 0;
	private OnFinish<Animation> onFinish;

	public Animation(TextureRegion[] frames, float frameSeconds) {
		this.frames = frames;
		this.frameSeconds = frameSeconds;
	}

	/**
	 * Starts counting the repetitions anew.
	 *
	 * @param timesToPlay repetitions, -1 for ever
	 */
	public void setTimesToPlay(int timesToPlay) {
		this.timesToPlay = timesToPlay;
		this.timesPlayed = 0;
		this.finished = false;
	}

	public void setOnFinish(OnFinish<Animation> onFinish) {
		this.onFinish = onFinish;
	}

	public TextureRegion getFrame() {
		// frames must be non-empty (see hasFrames) and frame a valid index.
		return frames[frame];
	}

	public void setFrame(int frame) {
		this.frame = frame;
		this.frameTime = 0;
	}

	public boolean hasFrames() {
		return frames != null && frames.length > 0;
	}

	/**
	 * @param delta seconds since the last update
	 */
	public void update(float delta) {
		// frames.length < 2 also covers an empty array, so getFrame is the only place that can
		// fail on one.
		if (finished || frames.length < 2 || frameSeconds <= 0) {
			return;
		}
		frameTime += delta;
		// A long delta can advance several frames in one update, and the remainder carries over.
		// For example, frameSeconds 0.1 with delta 0.25 moves two frames and keeps 0.05.
		while (frameTime >= frameSeconds) {
			frameTime -= frameSeconds;
			if (frame + 1 < frames.length) {
				frame++;
				continue;
			}
			timesPlayed++;
			if (timesToPlay >= 0 && timesPlayed >= timesToPlay) {
				finished = true;
				if (onFinish != null) {
					onFinish.onFinish(this);
				}
				// Returns on the last frame without resetting it; later updates do nothing until
				// setTimesToPlay is called.
				return;
			}
			frame = 0;
		}
	}
}
