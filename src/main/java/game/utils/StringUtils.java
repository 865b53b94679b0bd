package game.utils;

/**
 * String helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * True for "" only; null is not accepted.
	 */
	public static boolean isEmpty(String s) {
		// A null argument throws NullPointerException; use isNullOrEmpty where null can occur.
		return s.isEmpty();
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Formats seconds as "mm:ss"; negative values (overtime) as "-mm:ss".
	 */
	public static String parseAsTime(int seconds) {
		int abs = Math.abs(seconds);
		// Minutes are not wrapped into hours: -75 gives "-01:15" and 3600 gives "60:00".
		return String.format("%s%02d:%02d", seconds < 0 ? "-" : "", abs / 60, abs % 60);
	}
}
