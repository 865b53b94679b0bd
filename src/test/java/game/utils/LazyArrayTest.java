package game.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LazyArrayTest {

	@Test
	public void changesInsideLoopApplyToNextLoop() {
		final LazyArray<String> array = new LazyArray<>(true, 2);
		array.add("a");
		array.add("b");
		final List<String> visited = new ArrayList<>();
		OnLoop<String> visitor = new OnLoop<String>() {
			@Override
			public boolean exec(String s) {
				visited.add(s);
				if (s.equals("a")) {
					array.add("c");
					array.remove("b");
				}
				return true;
			}
		};
		array.loop(visitor);
		assertEquals(Arrays.asList("a", "b"), visited);
		visited.clear();
		array.loop(new OnLoop<String>() {
			@Override
			public boolean exec(String s) {
				visited.add(s);
				return false;
			}
		});
		assertEquals(Arrays.asList("a"), visited);
		visited.clear();
		array.remove("a");
		array.loop(visitor);
		assertEquals(Arrays.asList("c"), visited);
	}
}
