package game.utils;

import java.lang.reflect.Constructor;

/**
 * Builds objects by class name or by constructor arguments.
 */
public final class ReflectionTool {

	private ReflectionTool() {
	}

	/**
	 * Builds the class with the given fully qualified name through its no-arg constructor.
	 *
	 * @throws ClassCastException if the class is not a subtype of type
	 */
	public static <T> T createInstance(Class<T> type, String className) throws Exception {
		// Loading the class runs its static initialisers.
		Class<?> clazz = Class.forName(className);
		// Checked before construction, so the constructor of a wrong class never runs.
		if (!type.isAssignableFrom(clazz)) {
			throw new ClassCastException(String.format("%s is not a %s", className, type.getName()));
		}
		return type.cast(clazz.getDeclaredConstructor().newInstance());
	}

	/**
	 * Builds type through a public constructor whose parameters accept the given arguments.
	 *
	 * @throws NoSuchMethodException if no such constructor exists
	 */
	public static <T> T createInstance(Class<T> type, Object... ctorArgs) throws Exception {
		// Public constructors only; the first one that fits, in reflection order, is used.
		for (Constructor<?> constructor : type.getConstructors()) {
			Class<?>[] params = constructor.getParameterTypes();
			if (params.length != ctorArgs.length) {
				continue;
			}
			boolean match = true;
			for (int i = 0; i < params.length && match; i++) {
				// null fits any reference parameter; a boxed argument never fits a primitive
				// parameter, since isInstance is false for primitive classes.
				match = ctorArgs[i] == null ? !params[i].isPrimitive() : params[i].isInstance(ctorArgs[i]);
			}
			if (match) {
				return type.cast(constructor.newInstance(ctorArgs));
			}
		}
		throw new NoSuchMethodException(String.format("no constructor of %s fits the arguments", type.getName()));
	}
}
