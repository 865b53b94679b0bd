/*
 * Turns a slice of a thread's stack trace into newline-separated text, reusing one static builder
 * that is emptied at the start of each call.
 */
package game.logging;

public final class TracingUtil {
	public static final int ALL = -1;
	private static final StringBuilder builder = new StringBuilder();

	private TracingUtil() {
	}

	private static void cleareBuilder() {
		builder.delete(0, builder.length());
	}

	public static String getStackTraceToString(final Thread thread,
			int startIndex, int lenght) {
		cleareBuilder();

		final StackTraceElement[] stackTraceElements = thread.getStackTrace();
		if (stackTraceElements.length > 0) {

			startIndex = Math.min(stackTraceElements.length - 1, startIndex);
			if (lenght < 0) {
				lenght = Math.max(stackTraceElements.length - 1, 0);
			} else {
				// The end index is exclusive and capped at length-1, so the last frame is never
				// included: with 10 frames, start 3 and length 4 the result is frames 3 to 6, and
				// with ALL it is frames 3 to 8.
				lenght = Math.min(lenght + startIndex,
						stackTraceElements.length - 1);
			}
			for (; startIndex < lenght; startIndex++) {
				builder.append(stackTraceElements[startIndex]);
				builder.append("\n");
			}
		}
		return builder.toString();
	}

}
