/*
 * Keeps one game services object and an achievement updater built on it. Setting the services
 * always builds a new updater, so the two stay matched. A new instance, including one built after
 * kill(), starts with services that do nothing until setGooglePlayServices is called.
 */
package game.googleservices.achievement;

import game.core.Singleton;

import java.util.Collections;
import java.util.List;

/**
 * Holds the game services the launcher set (by default services that do nothing) and the
 * achievement updater built on them.
 */
public class GameAchievementModule implements Singleton {
	private static GameAchievementModule INSTANCE;

	private GameServices googlePlayServices;
	private HardyAchievementUpdater hardyAchievementUpdater;

	private GameAchievementModule() {
		// Goes through the setter, so the updater exists from the start and
		// getHardyAchievementUpdater never returns null.
		setGooglePlayServices(new NoGameServices());
	}

	public static GameAchievementModule get() {
		if (INSTANCE == null) {
			INSTANCE = new GameAchievementModule();
		}
		return INSTANCE;
	}

	@Override
	public void kill() {
		INSTANCE = null;
	}

	public GameServices getGooglePlayServices() {
		return googlePlayServices;
	}

	public void setGooglePlayServices(GameServices googlePlayServices) {
		this.googlePlayServices = googlePlayServices;
		// A fresh updater replaces the old one, so an updater fetched before this call is no
		// longer the one the module holds.
		this.hardyAchievementUpdater = new HardyAchievementUpdater(googlePlayServices);
	}

	public HardyAchievementUpdater getHardyAchievementUpdater() {
		return hardyAchievementUpdater;
	}

	/**
	 * Game services that do nothing.
	 */
	private static class NoGameServices implements GameServices {
		@Override
		public void publishLeaderboardScore(String leaderBoardId, long score) {
		}

		@Override
		public void showLeaderboard(String leaderBoardId) {
		}

		@Override
		public void showAchievements() {
		}

		@Override
		public void unlockAchievement(String achievementId) {
		}

		@Override
		public void unlockAchievement(String achievementId, int amount) {
		}

		/**
		 * Reports no achievements, as an empty list that cannot be changed.
		 */
		@Override
		public List<GameAchievement> loadAchievements() {
			return Collections.emptyList();
		}

		@Override
		public void dispose() {
		}
	}
}
