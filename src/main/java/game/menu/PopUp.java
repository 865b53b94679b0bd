package game.menu;

import com.badlogic.gdx.Screen;

import game.utils.OnFinish;

/**
 * A screen shown over a menu by GameMenuState, one at a time: show adds its stage to the input
 * dispatcher and hide removes it.
 */
public interface PopUp<T> extends Screen {

	/**
	 * True between show and hide, while its stage takes input.
	 */
	boolean isShowing();

	void update(float delta);

	/**
	 * callback runs when the pop-up is closed.
	 */
	void setOnFinish(OnFinish<T> callback);

	/**
	 * Closed by the back key: runs the callback; GameMenuState removes the pop-up.
	 */
	void cancel();
}
