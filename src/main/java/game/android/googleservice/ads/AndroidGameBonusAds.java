/*
 * Implements the game's bonus-ad interface and the rewarded-video listener in one object. Only
 * setCallback and the load-failure event act: the callback is stored, and a failed load passes
 * this object to the callback's onStop. The constructor, the lifecycle hooks, the request and show
 * methods and the other listener events do nothing.
 */
package game.android.googleservice.ads;

import android.app.Activity;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import game.googleservices.ads.GameBonusAd;
import game.googleservices.ads.GameBonusAdCallback;

import java.lang.ref.WeakReference;

public class AndroidGameBonusAds implements RewardedVideoAdListener, GameBonusAd {

	private GameBonusAdCallback callback;
	private WeakReference<Activity> refCtx;
	private RewardedVideoAd mRewardedVideoAd;

	public AndroidGameBonusAds(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	@Override
	public void onRewarded(RewardItem item) {
	}

	@Override
	public void onRewardedVideoAdClosed() {
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		// The stored callback is used without a check, so setCallback must be called before any
		// load failure arrives.
		callback.onStop(this);
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
	}

	@Override
	public void onRewardedVideoAdLoaded() {
	}

	@Override
	public void onRewardedVideoAdOpened() {
	}

	@Override
	public void onRewardedVideoCompleted() {
	}

	@Override
	public void onRewardedVideoStarted() {
	}

	@Override
	public void requestNewAd() {
	}

	@Override
	public void showNewAd() {
	}

	@Override
	public void setCallback(GameBonusAdCallback cb) {
		this.callback = cb;
	}
}
