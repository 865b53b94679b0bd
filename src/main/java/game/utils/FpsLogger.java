package game.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;

import game.logging.GameLogModule;

import java.util.logging.Level;

/**
 * Logs the frames per second at most once a second; call {@link #log(Level)} every frame.
 */
public class FpsLogger {
	private long startTime = TimeUtils.nanoTime();

	public void log(Level level) {
		// The first line is written one second after construction; the clock restarts only once it
		// has logged.
		if (TimeUtils.nanoTime() - startTime > 1000000000L) {
			GameLogModule.get().log(level, "fps: %d", Gdx.graphics.getFramesPerSecond());
			startTime = TimeUtils.nanoTime();
		}
	}
}
