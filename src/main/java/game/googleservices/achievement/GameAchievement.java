package game.googleservices.achievement;

/**
 * An achievement as the game services report it.
 */
public interface GameAchievement {
	/**
	 * All values come from the game services. NoGameServices reports no achievements at all.
	 */
	String getId();

	String getName();

	String getDescription();

	boolean isUnlocked();

	boolean isIncremental();

	int getSteps();
}
