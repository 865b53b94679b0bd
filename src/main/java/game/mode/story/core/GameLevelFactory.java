package game.mode.story.core;

import game.utils.ReflectionTool;

/**
 * Creates the {@link CustomGameLevel} named in a map.
 */
public final class GameLevelFactory {

	private GameLevelFactory() { }

	/**
	 * @param className fully qualified name of a CustomGameLevel with a public no-arg constructor
	 */
	public static CustomGameLevel createGameLevel(String className) throws Exception {
		// Failures in finding or creating the class reach the caller through throws Exception.
		return ReflectionTool.createInstance(CustomGameLevel.class, className);
	}
}
