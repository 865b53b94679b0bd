package game.desktop;

import com.badlogic.gdx.Gdx;

import game.core.OSInterface;

/**
 * Desktop side of the operating system: opens links in the default browser.
 */
public class DesktopOs implements OSInterface {

	@Override
	public void browseTo(String url) {
		// The boolean result of openURI is ignored.
		Gdx.net.openURI(url);
	}
}
