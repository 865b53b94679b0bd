package game.utils;

import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Array whose add and remove made during {@link #loop(OnLoop)} take effect for the next loop only:
 * the running loop still sees the elements it started with.
 */
public class LazyArray<T> {
	private final SnapshotArray<T> items;

	public LazyArray(boolean ordered, int capacity) {
		items = new SnapshotArray<>(ordered, capacity);
	}

	public void add(T t) {
		items.add(t);
	}

	public void remove(T t) {
		items.removeValue(t, true);
	}

	/**
	 * Calls onLoop for each element until it returns false.
	 */
	public void loop(OnLoop<T> onLoop) {
		// Changes made from now until end() go to a copy, not to this snapshot.
		Object[] snapshot = items.begin();
		try {
			for (int i = 0, n = items.size; i < n; i++) {
				@SuppressWarnings("unchecked")
				T item = (T) snapshot[i];
				if (!onLoop.exec(item)) {
					break;
				}
			}
		} finally {
			// In finally, so a break or an exception still releases the snapshot.
			items.end();
		}
	}
}
