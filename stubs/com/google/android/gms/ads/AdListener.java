// Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads), which no registry serves:
// the callbacks an InterstitialAd reports to; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
