package game.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import game.core.Game;

/**
 * Starts the game in a 1280x720 desktop window, with the desktop forms of what the Android
 * launcher hands the game: no analytics, no ads, and the default game services (which do nothing).
 */
public class DesktopLauncher {

	/**
	 * Passed to Game as its version name.
	 */
	private static final String VERSION_NAME = "1.0";

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Game");
		config.setWindowedMode(1280, 720);
		// Arguments are OS, ads, bonus ad, then version name. The desktop forms show no ads.
		new Lwjgl3Application(new Game(new DesktopOs(), new DesktopGameAds(), new DesktopGameBonusAd(), VERSION_NAME), config);
	}
}
