package game.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void parseAsTimeShowsOvertimeWithMinus() {
		assertEquals("02:05", StringUtils.parseAsTime(125));
		assertEquals("-01:15", StringUtils.parseAsTime(-75));
	}
}
