package game.utils;

import static org.junit.Assert.assertEquals;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ReflectionToolTest {

	@Test(expected = ClassCastException.class)
	public void rejectsClassOfWrongType() throws Exception {
		ReflectionTool.createInstance(Runnable.class, "java.util.ArrayList");
	}

	@Test
	public void buildsWithMatchingConstructor() throws Exception {
		AbstractList<?> list = ReflectionTool.createInstance(ArrayList.class, Arrays.asList(1, 2));
		assertEquals(2, list.size());
	}
}
