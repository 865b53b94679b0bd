package game.googleservices.ads;

/**
 * Interstitial ads.
 */
public interface GameAds {
	/**
	 * Starts loading the next ad.
	 */
	void requestNewInterstitial();

	/**
	 * Shows the loaded ad; does nothing if none is loaded.
	 */
	void showNewInterstitial();

	/**
	 * Receives the adLoaded and onClose events of these ads.
	 */
	void setGameAdCallback(GameAdCallback callback);

	void dispose();
}
