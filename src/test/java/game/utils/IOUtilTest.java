package game.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IOUtilTest {

	@Test
	public void sha256IsLowercaseHex() throws Exception {
		String hash = IOUtil.getSHA256("abc");
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hash);
	}
}
