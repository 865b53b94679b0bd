package game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BitfieldTest {

	@Test
	public void bitsAreIndices() {
		int field = Bitfield.setBit(0, Bitfield.setBit(2, 0));
		assertEquals(5, field);
		assertTrue(Bitfield.testNum(0, field));
		assertFalse(Bitfield.testNum(1, field));
		assertTrue(Bitfield.testNum(2, field));
		assertEquals(4, Bitfield.clearBit(0, field));
	}

	@Test
	public void containsNeedsEveryMaskBit() {
		short category = 8 | 2;
		assertTrue(Bitfield.contains(category, 8));
		assertFalse(Bitfield.contains(category, 8 | 4));
	}
}
