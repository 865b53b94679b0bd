package game.googleservices.analytics;

/**
 * Sends usage events and exceptions. Implementations must not log throwables through
 * GameLogModule.log(Level, Throwable...), which reports to analytics again.
 */
public interface GameAnalytics {
	/**
	 * threadName names the thread the throwable came from; isFatal flags it as fatal in the
	 * report.
	 */
	void sendException(String threadName, Throwable throwable, boolean isFatal);

	void sendMessage(String category, String categoryDescription, String subCategory, String description);

	void dispose();
}
