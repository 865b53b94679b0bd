package game.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Rectangle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class GeometryUtilsTest {

	private static MapObject object(Object x, Object y, float w, float h, float rotation) {
		MapObject mo = new MapObject();
		mo.getProperties().put("x", x);
		mo.getProperties().put("y", y);
		mo.getProperties().put("width", w);
		mo.getProperties().put("height", h);
		mo.getProperties().put("rotation", rotation);
		return mo;
	}

	@Test
	public void correctedCoordinates() {
		// unrotated: the object's own corner, also when given as text
		assertArrayEquals(new float[] { 10, 20 },
				GeometryUtils.b2dTiledGetCorrectedCoordinates(object("10", "20", 100, 50, 0)), 1e-4f);
		// 90 degrees clockwise about the top-left corner (0, 50): the box now spans x -50..0,
		// y -50..50, so its centre (-25, 0) minus half the unrotated size gives (-75, -25)
		assertArrayEquals(new float[] { -75, -25 },
				GeometryUtils.b2dTiledGetCorrectedCoordinates(object(0f, 0f, 100, 50, 90)), 1e-4f);
	}

	@Test
	public void cutRectHorizontalKeepsUncoveredPieces() {
		Rectangle spot = new Rectangle(0, 10, 200, 30);
		List<Rectangle> pieces = GeometryUtils.cutRectHorizontal(spot,
				Arrays.asList(new Rectangle(150, 10, 60, 20), new Rectangle(40, 10, 60, 20)));
		assertEquals(Arrays.asList(new Rectangle(0, 10, 40, 30), new Rectangle(100, 10, 50, 30)), pieces);
		assertTrue(GeometryUtils.cutRectHorizontal(spot, Collections.singletonList(new Rectangle(-5, 0, 300, 5))).isEmpty());
	}
}
