package game.utils;

import java.util.Random;

/**
 * Random numbers from one shared generator.
 */
public final class RandomUtil {
	public static final Random random = new Random();

	private RandomUtil() {
	}

	/**
	 * @return a number between start and end, both inclusive (end may be Integer.MAX_VALUE)
	 */
	public static int random(int start, int end) {
		// long avoids overflow, e.g. 0 to Integer.MAX_VALUE gives a range of 2^31.
		long range = (long) end - start + 1;
		// floorMod keeps the offset in 0..range-1 even when nextLong is negative.
		return (int) (start + Math.floorMod(random.nextLong(), range));
	}

	/**
	 * @return a number between start and end; start may be greater than end
	 */
	public static float random(float start, float end) {
		// nextFloat is below 1, so end itself is never returned unless start equals end.
		return start + random.nextFloat() * (end - start);
	}
}
