package game.mode.story.core;

import game.database.LevelAchievement;
import game.database.LevelAchievements;
import game.database.LevelModel;
import game.utils.Bitfield;
import game.utils.Optional;

/**
 * Rates a cleared level: compares the run's achievements (1 played time in seconds, 2 coins,
 * 3 hearts left, 4 gadgets) with the level's limits (1 time limit, 2 coins, 3 hearts, 4 gadgets).
 * <p>
 * An achievement is fulfilled when the time is within the limit, or when the coins, hearts or
 * gadgets reach the limit. Stars: 1 + fulfilled / 2 (a cleared level has at least one, all four
 * give three). The cup needs all four; the skull is for clearing the level with one heart left.
 * Score: 10 per coin, 50 per gadget, 100 per heart, and 1 per second left of the time limit.
 */
public class AchievementsCalculator {
	/**
	 * Stateless, so this one shared instance serves every level.
	 */
	public static final AchievementsCalculator calculator = new AchievementsCalculator();

	/** bits of {@link AchievementResult#achievements}; bits 0, 1 and 2 stand for 1, 2 and 3 stars **/
	static final int BIT_ALL_COINS = 3;
	static final int BIT_ALL_HEARTS = 4;
	static final int BIT_ALL_GADGETS = 5;
	static final int BIT_TIME = 6;
	static final int BIT_SKULL = 7;
	static final int BIT_CUP = 8;

	private static final int SCORE_COIN = 10;
	private static final int SCORE_GADGET = 50;
	private static final int SCORE_HEART = 100;
	private static final int SCORE_SECOND_LEFT = 1;

	public static class AchievementResult {
		public int score;
		public int achievements;
	}

	public AchievementResult calculateAchievements(final LevelModel levelModel) {
		final LevelAchievements achieved = levelModel.getLevelAchievements();
		final LevelAchievements limits = levelModel.getLevelConstrains();

		// A missing entry reads as 0, e.g. with no time limit only a time of 0 meets it.
		final int time = value(achieved, 1), timeLimit = value(limits, 1);
		final int coins = value(achieved, 2), hearts = value(achieved, 3), gadgets = value(achieved, 4);

		int bits = 0;
		int fulfilled = 0;
		// Reaching the limit is enough, e.g. 5 coins against a limit of 5.
		if (coins >= value(limits, 2)) {
			bits = Bitfield.setBit(BIT_ALL_COINS, bits);
			fulfilled++;
		}
		if (hearts >= value(limits, 3)) {
			bits = Bitfield.setBit(BIT_ALL_HEARTS, bits);
			fulfilled++;
		}
		if (gadgets >= value(limits, 4)) {
			bits = Bitfield.setBit(BIT_ALL_GADGETS, bits);
			fulfilled++;
		}
		if (time <= timeLimit) {
			bits = Bitfield.setBit(BIT_TIME, bits);
			fulfilled++;
		}
		if (fulfilled == 4) {
			bits = Bitfield.setBit(BIT_CUP, bits);
		}
		// Independent of the stars and the cup: exactly one heart left.
		if (hearts == 1) {
			bits = Bitfield.setBit(BIT_SKULL, bits);
		}
		// 0 or 1 fulfilled give 1 star, 2 or 3 give 2, and all 4 give 3.
		final int stars = 1 + fulfilled / 2;
		// Only the bit of the earned count is set, e.g. 2 stars set bit 1, not bits 0 and 1.
		bits = Bitfield.setBit(stars - 1, bits);

		final AchievementResult result = new AchievementResult();
		result.achievements = bits;
		// E.g. 12 coins, 1 gadget, 2 hearts, 30 s against a 90 s limit: 120 + 50 + 200 + 60 = 430.
		// Overtime adds nothing.
		result.score = coins * SCORE_COIN + gadgets * SCORE_GADGET + hearts * SCORE_HEART
				+ Math.max(0, timeLimit - time) * SCORE_SECOND_LEFT;
		return result;
	}

	/**
	 * @return the number of stars (0 to 3) the result stands for
	 */
	public int getStars(final AchievementResult result) {
		// The highest star bit wins; a result with no star bit gives 0.
		for (int stars = 3; stars > 0; stars--) {
			if (Bitfield.testBit(stars - 1, result.achievements)) {
				return stars;
			}
		}
		return 0;
	}

	private static int value(final LevelAchievements achievements, final int id) {
		final Optional<LevelAchievement> achievement = achievements.getAchievement(id);
		return achievement.isPresent() ? achievement.get().getValue() : 0;
	}
} // end class AchievementsCalculator
