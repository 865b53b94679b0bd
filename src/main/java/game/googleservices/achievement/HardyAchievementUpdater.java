package game.googleservices.achievement;

/**
 * Turns game events into achievement unlocks on the game services.
 */
public class HardyAchievementUpdater {
	private final GameServices services;

	public HardyAchievementUpdater(GameServices services) {
		this.services = services;
	}

	/**
	 * A level was cleared.
	 */
	public void masteredLevelAchievement(int levelId) {
		// levelId is not used: every cleared level unlocks the same achievement, and unlocking it
		// again changes nothing.
		services.unlockAchievement(HardyAchievementIds.ACHIEVEMENT_LEVEL_MASTERED.getId());
	}

	/**
	 * All items of one type were collected in a level.
	 *
	 * @param itemType 1 = time, 2 = coins, 3 = hearts, 4 = gadgets
	 */
	public void collectedAllItems(int itemType, int levelId) {
		switch (itemType) {
		case 1:
			services.unlockAchievement(HardyAchievementIds.ACHIEVEMENT_ALL_TIME.getId());
			break;
		case 2:
			services.unlockAchievement(HardyAchievementIds.ACHIEVEMENT_ALL_COINS.getId());
			break;
		case 3:
			services.unlockAchievement(HardyAchievementIds.ACHIEVEMENT_ALL_HEARTS.getId());
			break;
		case 4:
			services.unlockAchievement(HardyAchievementIds.ACHIEVEMENT_ALL_GADGETS.getId());
			break;
		// Any other item type unlocks nothing.
		default:
			break;
		}
	}

	/**
	 * A secret object was touched (on every contact; unlocking again changes nothing).
	 */
	public void unlockSecretAchievement(String objectId, int levelId) {
		// objectId and levelId are not used; any secret object unlocks the one achievement.
		services.unlockAchievement(HardyAchievementIds.ACHIEVEMENT_SECRET_FOUND.getId());
	}
}
