package game.core;

/**
 * Services of the operating system the game runs on.
 */
public interface OSInterface {
	/**
	 * Opens the url, e.g. in a browser.
	 */
	void browseTo(String url);
}
