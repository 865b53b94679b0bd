package game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IOUtilTest {

	@Test
	public void sha256IsStableLowercaseHex() throws Exception {
		String hash = IOUtil.getSHA256("abc");
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hash);
		assertTrue(IOUtil.getSHA256("credits42").matches("[0-9a-f]{64}"));
		assertEquals(IOUtil.getSHA256("credits42"), IOUtil.getSHA256("credits42"));
	}
}
