package game.utils;

/**
 * Callback that receives one value.
 */
public interface OnAction<T> {
	/**
	 * Optional.runIfPresent never passes null.
	 */
	void run(T t);
}
