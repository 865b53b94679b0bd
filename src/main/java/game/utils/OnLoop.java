package game.utils;

/**
 * Called for each element of a loop (see {@link LazyArray#loop(OnLoop)}).
 */
public interface OnLoop<T> {
	/**
	 * @return true to go on with the next element, false to stop the loop
	 */
	boolean exec(T t);
}
