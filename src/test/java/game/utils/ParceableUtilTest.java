package game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ParceableUtilTest {

	static class State implements ParceableUtil.Parceable {
		private static final long serialVersionUID = 1L;
		int counter;
	}

	@Test
	public void roundTripAndBrokenInput() {
		State state = new State();
		state.counter = 7;
		byte[] bytes = ParceableUtil.serialize(state).toByteArray();
		State copy = (State) ParceableUtil.deserialize(new ByteArrayInputStream(bytes)).get();
		assertEquals(7, copy.counter);
		assertFalse(ParceableUtil.deserialize(new ByteArrayInputStream(new byte[] { 1, 2, 3 })).isPresent());
	}
}
