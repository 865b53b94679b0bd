package game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

public class B2dUtilTest {

	@Test
	public void pointsAreDividedByScaleWithYUp() {
		Vector2[] points = B2dUtil.parseChainPoints(" 0,0  64,-32 128,16", 32f);
		Vector2[] expected = { new Vector2(0, 0), new Vector2(2, 1), new Vector2(4, -0.5f) };
		assertEquals(expected.length, points.length);
		for (int i = 0; i < expected.length; i++) {
			assertTrue(points[i] + " at " + i, expected[i].epsilonEquals(points[i], 1e-6f));
		}
	}
}
