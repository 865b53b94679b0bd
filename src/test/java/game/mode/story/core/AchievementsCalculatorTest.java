/*
 * Checks AchievementsCalculator on a LevelModel whose constraints and achievements use slots 1 to
 * 4 for time, coins, hearts and gadgets. It covers the achievement bit mask, the star count read
 * from it, and the score. The expected scores weigh a coin as 10, a heart as 100 and a gadget as
 * 50. The third case adds the 100 − 40 = 60 seconds left.
 */
package game.mode.story.core;

import static org.junit.Assert.assertEquals;

import game.database.LevelModel;

import org.junit.Test;

public class AchievementsCalculatorTest {
	/**
	 * A shared calculator instance; the tests keep no state in it.
	 */
	private static final AchievementsCalculator calc = AchievementsCalculator.calculator;

	/** a level with the limits 100 s, 10 coins, 3 hearts, 2 gadgets, cleared with the given run **/
	private static AchievementsCalculator.AchievementResult run(int time, int coins, int hearts, int gadgets) {
		LevelModel model = new LevelModel(0);
		// Limits go into the constraints and the run's values into the achievements, under the
		// same slot numbers.
		model.getLevelConstrains().setAchievement(1, 100);
		model.getLevelConstrains().setAchievement(2, 10);
		model.getLevelConstrains().setAchievement(3, 3);
		model.getLevelConstrains().setAchievement(4, 2);
		model.getLevelAchievements().setAchievement(1, time);
		model.getLevelAchievements().setAchievement(2, coins);
		model.getLevelAchievements().setAchievement(3, hearts);
		model.getLevelAchievements().setAchievement(4, gadgets);
		return calc.calculateAchievements(model);
	}

	@Test
	public void atTheLimitsAllAchievementsThreeStarsAndTheCup() {
		AchievementsCalculator.AchievementResult r = run(100, 10, 3, 2);
		// star 3 (bit 2), coins, hearts, gadgets, time (bits 3-6), cup (bit 8)
		assertEquals(0b1_0111_1100, r.achievements);
		assertEquals(3, calc.getStars(r));
		assertEquals(10 * 10 + 3 * 100 + 2 * 50, r.score);
	}

	@Test
	public void underTheLimitsOneStarOnly() {
		AchievementsCalculator.AchievementResult r = run(101, 9, 2, 1);
		// 101 s and one below each limit: only bit 0, the first star.
		assertEquals(0b1, r.achievements);
		assertEquals(1, calc.getStars(r));
		assertEquals(9 * 10 + 2 * 100 + 1 * 50, r.score);
	}

	@Test
	public void overTheLimitsWithOneHeartLeftGivesTwoStarsAndTheSkull() {
		AchievementsCalculator.AchievementResult r = run(40, 12, 1, 3);
		// star 2 (bit 1), coins, gadgets, time, skull (bit 7); hearts missed, so no cup
		assertEquals(0b0_1110_1010, r.achievements);
		assertEquals(2, calc.getStars(r));
		// 12 × 10 + 1 × 100 + 3 × 50 + 60 = 430.
		assertEquals(12 * 10 + 1 * 100 + 3 * 50 + 60, r.score);
		// An empty result, with no bits set, gives zero stars.
		assertEquals(0, calc.getStars(new AchievementsCalculator.AchievementResult()));
	}
}
