package game.core;

import com.badlogic.gdx.InputAdapter;

/**
 * InputAdapter with the old scroll callback: every method does nothing and returns false.
 */
public class InputProcessorAdapter extends InputAdapter {

	/**
	 * Always false, so the event passes on to the next processor.
	 */
	public boolean scrolled(int amount) {
		return false;
	}
}
