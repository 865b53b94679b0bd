// Stand-in for the rewarded (bonus) ad service on desktop (the Android build uses
// AndroidGameBonusAds). No ad is ever loaded, so the callback is never called.
package game.desktop;

import game.googleservices.ads.GameBonusAd;
import game.googleservices.ads.GameBonusAdCallback;

public class DesktopGameBonusAd implements GameBonusAd {

	@Override
	public void requestNewAd() {
	}

	@Override
	public void showNewAd() {
	}

	@Override
	public void setCallback(GameBonusAdCallback callback) {
	}
}
