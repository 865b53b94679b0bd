package game.utils;

import com.badlogic.gdx.math.Vector2;

/**
 * Box2D helpers.
 */
public final class B2dUtil {

	private B2dUtil() {
	}

	/**
	 * Parses the map property b2d.shape.points, written like the points of a Tiled polyline:
	 * pairs "x,y" separated by blanks, in pixels relative to the object position, y pointing
	 * down. The result is in Box2D units with y up, ready for ChainShape.createChain.
	 *
	 * @param points e.g. "0,0 64,0 64,-32"
	 * @param pixelsPerBoxUnit pixels per Box2D unit (the level's b2d conversion)
	 */
	public static Vector2[] parseChainPoints(String points, float pixelsPerBoxUnit) {
		// Trimmed first so that leading or trailing blanks do not produce an empty pair.
		String[] pairs = points.trim().split("\\s+");
		Vector2[] result = new Vector2[pairs.length];
		for (int i = 0; i < pairs.length; i++) {
			String[] xy = pairs[i].split(",");
			result[i] = new Vector2(Float.parseFloat(xy[0].trim()) / pixelsPerBoxUnit,
					-Float.parseFloat(xy[1].trim()) / pixelsPerBoxUnit);
		}
		return result;
	}
}
