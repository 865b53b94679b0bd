/*
 * Keeps one lazily created module whose analytics start as an EmptyGoogleAnalytics until
 * setAnalytics replaces them.
 */
package game.googleservices.analytics;

import game.android.googleservices.analytics.EmptyGoogleAnalytics;
import game.core.Singleton;

/**
 * Holds the analytics the launcher set; by default analytics that send nothing.
 */
public class GameAnalyticsModule implements Singleton {
	private static GameAnalyticsModule INSTANCE;

	private GameAnalytics analytics = new EmptyGoogleAnalytics();

	private GameAnalyticsModule() {
	}

	public static GameAnalyticsModule get() {
		if (INSTANCE == null) {
			INSTANCE = new GameAnalyticsModule();
		}
		return INSTANCE;
	}

	@Override
	public void kill() {
		// The next get builds a fresh module, so analytics set earlier are dropped and the empty
		// ones return.
		INSTANCE = null;
	}

	public GameAnalytics getAnalytics() {
		return analytics;
	}

	public void setAnalytics(GameAnalytics analytics) {
		this.analytics = analytics;
	}
}
