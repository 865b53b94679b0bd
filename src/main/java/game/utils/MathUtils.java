package game.utils;

/**
 * Math helpers (not the libGDX MathUtils).
 */
public final class MathUtils {

	private MathUtils() {
	}

	/**
	 * Rounds half up to the given number of decimals, e.g. round(123.456f, 2) = 123.46f.
	 */
	public static float round(float value, int decimals) {
		double factor = Math.pow(10, decimals);
		// Math.round rounds halves toward positive infinity, so round(-0.5f, 0) gives 0.
		return (float) (Math.round(value * factor) / factor);
	}
}
