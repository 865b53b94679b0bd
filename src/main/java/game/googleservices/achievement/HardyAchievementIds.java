package game.googleservices.achievement;

/**
 * Ids of the achievements and leaderboards. The values are placeholders: the real ids come from
 * the game services console and must be put here before publishing.
 */
public enum HardyAchievementIds {
	/**
	 * The only leaderboard id here; all others are achievement ids.
	 */
	LEADERBOARD_ENDLESS_RUN("placeholder-leaderboard-endless-run"),
	ACHIEVEMENT_LEVEL_MASTERED("placeholder-achievement-level-mastered"),
	ACHIEVEMENT_ALL_TIME("placeholder-achievement-all-time"),
	ACHIEVEMENT_ALL_COINS("placeholder-achievement-all-coins"),
	ACHIEVEMENT_ALL_HEARTS("placeholder-achievement-all-hearts"),
	ACHIEVEMENT_ALL_GADGETS("placeholder-achievement-all-gadgets"),
	ACHIEVEMENT_SECRET_FOUND("placeholder-achievement-secret-found");

	private final String id;

	HardyAchievementIds(String id) {
		this.id = id;
	}

	/**
	 * The string handed to GameServices; the enum name itself never reaches the services.
	 */
	public String getId() {
		return id;
	}
}
