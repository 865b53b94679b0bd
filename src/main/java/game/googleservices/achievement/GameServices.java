package game.googleservices.achievement;

import java.util.List;

/**
 * Achievements and leaderboards of the game services.
 */
public interface GameServices {
	void publishLeaderboardScore(String leaderBoardId, long score);

	void showLeaderboard(String leaderBoardId);

	void showAchievements();

	/**
	 * Unlocks a standard achievement by its id; HardyAchievementUpdater passes the ids from
	 * HardyAchievementIds.
	 */
	void unlockAchievement(String achievementId);

	/**
	 * Increments an incremental achievement by amount steps.
	 */
	void unlockAchievement(String achievementId, int amount);

	/**
	 * May block (up to a minute) while the achievements are loaded.
	 */
	List<GameAchievement> loadAchievements();

	void dispose();
}
