package game.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomUtilTest {

	@Test
	public void intRangeIsInclusiveAndReachesMaxValue() {
		boolean[] seen = new boolean[3];
		for (int i = 0; i < 1000; i++) {
			int r = RandomUtil.random(0, Integer.MAX_VALUE);
			assertTrue(r >= 0);
			seen[RandomUtil.random(0, 2)] = true;
		}
		assertTrue(seen[0] && seen[1] && seen[2]);
	}

	@Test
	public void floatRangeMayRunBackwards() {
		for (int i = 0; i < 100; i++) {
			float r = RandomUtil.random(5f, 2f);
			assertTrue(r > 2f - 1e-6f && r <= 5f);
		}
	}
}
