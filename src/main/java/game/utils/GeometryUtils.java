package game.utils;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Geometry helpers for map objects and rectangles.
 */
public final class GeometryUtils {

	private GeometryUtils() {
	}

	/**
	 * Tiled rotates an object clockwise about its top-left corner, while the factories rotate the
	 * body about the centre of the unrotated box at (x + w/2, y + h/2). This returns the x/y
	 * (bottom-left corner, y up, as the TmxMapLoader stores it) that puts that centre where Tiled
	 * draws the rotated object's centre. Without rotation it is the object's x/y.
	 *
	 * @param mapObject object with the properties x, y, width, height and rotation (degrees)
	 * @return {x, y}
	 */
	public static float[] b2dTiledGetCorrectedCoordinates(MapObject mapObject) {
		MapProperties props = mapObject.getProperties();
		float x = getFloat(props, "x");
		float y = getFloat(props, "y");
		float w = getFloat(props, "width");
		float h = getFloat(props, "height");
		double rad = Math.toRadians(getFloat(props, "rotation"));
		double cos = Math.cos(rad);
		double sin = Math.sin(rad);
		// centre relative to the top-left corner (x, y + h), turned clockwise (-rotation in y-up)
		float hw = w / 2f;
		// Negative because the centre lies below the top corner in y-up coordinates.
		float hh = -h / 2f;
		float cx = x + (float) (hw * cos + hh * sin);
		float cy = y + h + (float) (-hw * sin + hh * cos);
		// Example: x 0, y 0, w 64, h 32, rotation 90 gives the centre (-16, 0) and returns {-48,
		// -16}.
		return new float[] { cx - w / 2f, cy - h / 2f };
	}

	private static float getFloat(MapProperties props, String key) {
		Object value = props.get(key);
		if (value == null) {
			// A missing rotation gives cos 1 and sin 0, so the object's own x/y come back.
			return 0f;
		}
		if (value instanceof Number) {
			return ((Number) value).floatValue();
		}
		// String values are parsed; a non-numeric one throws NumberFormatException.
		return Float.parseFloat(value.toString());
	}

	/**
	 * Cuts the x ranges of the given rectangles out of spot.
	 *
	 * @return the pieces of spot (same y and height) that no cut covers, left to right
	 */
	public static List<Rectangle> cutRectHorizontal(Rectangle spot, List<Rectangle> cuts) {
		// Sorted as a copy, so the caller's list keeps its order.
		List<Rectangle> sorted = new ArrayList<>(cuts);
		Collections.sort(sorted, new Comparator<Rectangle>() {
			@Override
			public int compare(Rectangle a, Rectangle b) {
				return Float.compare(a.x, b.x);
			}
		});
		List<Rectangle> result = new ArrayList<>();
		float start = spot.x;
		float end = spot.x + spot.width;
		for (Rectangle cut : sorted) {
			// Cuts that begin left of spot are clamped to its left edge.
			float cutStart = Math.max(cut.x, spot.x);
			if (cutStart > start) {
				// Capped at end for cuts that begin beyond spot.
				result.add(new Rectangle(start, spot.y, Math.min(cutStart, end) - start, spot.height));
			}
			// start only grows, so overlapping cuts merge; e.g. spot 0..100 with cuts 10..20,
			// 15..40 and 90..120 leaves 0..10 and 40..90.
			start = Math.max(start, cut.x + cut.width);
			if (start >= end) {
				break;
			}
		}
		if (start < end) {
			result.add(new Rectangle(start, spot.y, end - start, spot.height));
		}
		return result;
	}
}
