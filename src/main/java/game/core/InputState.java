package game.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;

/**
 * Snapshot of the raw input, fed by the input handlers of the game states. Coordinates are screen
 * pixels with y pointing down.
 */
public class InputState implements Singleton {
	/**
	 * Pointer indexes must stay below 20, or the setters throw ArrayIndexOutOfBoundsException.
	 */
	private static final int MAX_POINTERS = 20;

	private static InputState INSTANCE;

	private final boolean[] down = new boolean[MAX_POINTERS];
	/**
	 * Still holds the last button after touch up, so the checks below also test down.
	 */
	private final int[] buttons = new int[MAX_POINTERS];
	/**
	 * Only the half-screen test uses this. x and y hold the most recent event of any pointer.
	 */
	private final int[] pointerX = new int[MAX_POINTERS];
	private int x;
	private int y;
	private char character;

	private InputState() {
	}

	public static InputState get() {
		if (INSTANCE == null) {
			INSTANCE = new InputState();
		}
		return INSTANCE;
	}

	@Override
	public void kill() {
		INSTANCE = null;
	}

	public void setTouchDown(int button, int pointer, int x, int y) {
		down[pointer] = true;
		buttons[pointer] = button;
		pointerX[pointer] = x;
		this.x = x;
		this.y = y;
	}

	public void setTouchUp(int button, int pointer, int x, int y) {
		down[pointer] = false;
		pointerX[pointer] = x;
		this.x = x;
		this.y = y;
	}

	public void setMouseMoved(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Kept until consumed or overwritten by the next typed character.
	 */
	public void setKeyTyped(char character) {
		this.character = character;
	}

	/**
	 * @return the last typed character, or 0 once it has been consumed
	 */
	public char getCharacter() {
		return character;
	}

	public void consumeCharacter() {
		character = 0;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * True while any pointer is down on the left half of the screen.
	 */
	public boolean isScreenTouchedLeftPart() {
		return isScreenTouchedPart(true);
	}

	/**
	 * True while any pointer is down on the right half of the screen.
	 */
	public boolean isScreenTouchedRightPart() {
		return isScreenTouchedPart(false);
	}

	private boolean isScreenTouchedPart(boolean left) {
		// Width 1281 gives half 640, so x 640 counts as the right half.
		int half = Gdx.graphics.getWidth() / 2;
		for (int i = 0; i < MAX_POINTERS; i++) {
			if (down[i] && (pointerX[i] < half) == left) {
				return true;
			}
		}
		return false;
	}

	public boolean isLeftDown(int pointer) {
		return down[pointer] && buttons[pointer] == Buttons.LEFT;
	}

	public boolean isRightDown(int pointer) {
		return down[pointer] && buttons[pointer] == Buttons.RIGHT;
	}
}
