package game.core;

/**
 * A singleton that can be reset: after kill() the next get() builds a fresh instance.
 */
public interface Singleton {
	/**
	 * The implementations here only clear the static field. References to the old instance keep
	 * working.
	 */
	void kill();
}
