package game.utils;

/**
 * Called once something has finished, with its result.
 */
public interface OnFinish<T> {
	/**
	 * Player's idle handler rewinds the instance it receives.
	 */
	void onFinish(T t);
}
