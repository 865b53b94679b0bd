// Stand-in for the Google Mobile Ads SDK's InterstitialAd (com.google.android.gms.ads), which no registry serves.
// It never fetches a real ad: loadAd marks the ad loaded and tells the listener; show() uses the loaded ad up and
// reports it closed at once, as if the player had closed it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private String adUnitId;
	private AdListener adListener = new AdListener() {
	};
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		if (adUnitId == null || adUnitId.isEmpty()) {
			adListener.onAdFailedToLoad(1);
			return;
		}
		loaded = true;
		adListener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		adListener.onAdClosed();
	}
}
