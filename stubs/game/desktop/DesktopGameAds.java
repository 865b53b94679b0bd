// Stand-in for the interstitial ad service on desktop (the Android build uses AndroidGameAds over
// the mobile ads SDK). No ad is ever loaded, so nothing is shown and the callback is never called.
package game.desktop;

import game.googleservices.ads.GameAdCallback;
import game.googleservices.ads.GameAds;

public class DesktopGameAds implements GameAds {

	@Override
	public void requestNewInterstitial() {
	}

	@Override
	public void showNewInterstitial() {
	}

	@Override
	public void setGameAdCallback(GameAdCallback callback) {
	}

	@Override
	public void dispose() {
	}
}
