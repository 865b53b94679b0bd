package game.googleservices.ads;

/**
 * Events of {@link GameAds}.
 */
public interface GameAdCallback {
	/**
	 * Called when an interstitial is loaded and can be shown.
	 */
	void adLoaded();

	/**
	 * The shown ad was closed (the argument is always null).
	 */
	void onClose(Void nothing);
}
