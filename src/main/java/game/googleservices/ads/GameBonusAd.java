package game.googleservices.ads;

/**
 * Rewarded ads that grant a bonus.
 */
public interface GameBonusAd {
	void requestNewAd();

	/**
	 * Shows the loaded ad; wait for GameBonusAdCallback.onReady before calling.
	 */
	void showNewAd();

	void setCallback(GameBonusAdCallback callback);
}
