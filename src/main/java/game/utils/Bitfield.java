package game.utils;

/**
 * Bit operations on int fields. Bits are given by their index (0 = lowest bit).
 */
public final class Bitfield {

	private Bitfield() {
	}

	public static boolean testBit(int bit, int field) {
		// Java masks shift counts to 0..31, so bit 32 tests bit 0.
		return (field & (1 << bit)) != 0;
	}

	public static int setBit(int bit, int field) {
		return field | (1 << bit);
	}

	public static int clearBit(int bit, int field) {
		return field & ~(1 << bit);
	}

	/**
	 * True if bit number n is set in the field (n is a bit index, as given to setBit).
	 */
	public static boolean testNum(int n, int field) {
		// Identical to testBit.
		return testBit(n, field);
	}

	/**
	 * True if every bit of the mask is set in the field.
	 */
	public static boolean contains(int field, int mask) {
		// A mask of 0 is always contained.
		return (field & mask) == mask;
	}
}
