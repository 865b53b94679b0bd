package game.googleservices.ads;

/**
 * Events of {@link GameBonusAd}.
 */
public interface GameBonusAdCallback {
	/**
	 * The ad stopped without a bonus (closed or failed to load).
	 */
	void onStop(GameBonusAd ad);

	/**
	 * The ad argument tells which GameBonusAd sent the event when callbacks are shared.
	 */
	void onStart(GameBonusAd ad);

	/**
	 * An ad is loaded and can be shown.
	 */
	void onReady(GameBonusAd ad);

	/**
	 * The user earned amount of bonusType.
	 */
	void onBonus(String bonusType, int amount, GameBonusAd ad);
}
