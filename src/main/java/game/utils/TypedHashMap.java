package game.utils;

import java.util.HashMap;

/**
 * Map of named properties with typed getters.
 */
public class TypedHashMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public void putProperty(String key, Object value) {
		put(key, value);
	}

	/**
	 * The property must be present and a number.
	 */
	public int getPropertyInt(String key) {
		// A missing key throws NullPointerException, a non-number ClassCastException; 2.9
		// truncates to 2.
		return ((Number) get(key)).intValue();
	}
}
