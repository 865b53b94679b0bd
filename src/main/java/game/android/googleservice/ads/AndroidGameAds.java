/*
 * Wraps one Google Mobile Ads interstitial behind the game's GameAds interface. The constructor
 * sets the ad unit from a string resource and installs a listener that passes load and close
 * events to the optional GameAdCallback and logs load failures and users leaving the app. Loading
 * and showing are posted to the activity's UI thread, and happen only while the weakly held
 * activity is still alive. Each close starts the next load, so after a first
 * requestNewInterstitial the ad keeps reloading itself.
 */
package game.android.googleservice.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import game.googleservices.ads.GameAdCallback;
import game.googleservices.ads.GameAds;
import game.logging.GameLogModule;

import giusa.software.balljumper.android.R;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public class AndroidGameAds implements GameAds {

	static final String TAG = AndroidGameAds.class.getName();
	/**
	 * Held weakly so this wrapper does not keep the activity alive; once it is collected, request
	 * and show calls do nothing.
	 */
	private final WeakReference<Activity> refContext;
	private final InterstitialAd interstitialAd;
	private GameAdCallback callback;

	public AndroidGameAds(Activity ctx) {
		refContext = new WeakReference<Activity>(ctx);
		
		interstitialAd = new InterstitialAd(ctx);
		interstitialAd.setAdUnitId(ctx.getString(R.string.ads_interst001));
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				if (callback != null)
					callback.adLoaded();
			}

			@Override
			public void onAdClosed() {
				// Reloading before notifying means the next ad is already loading when the
				// callback runs.
				requestNewInterstitial();
				if (callback != null)
					callback.onClose(null);
			}

			@Override
			public void onAdLeftApplication() {
				GameLogModule.get().log(Level.WARNING, "user left application on ads");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				GameLogModule.get().log(Level.WARNING, "ads could not be loaded %s", String.valueOf(errorCode));
			}
			
		});
	}

	@Override
	public void requestNewInterstitial() {
		final AdRequest adRequest = new AdRequest.Builder().build();
		Activity ctx = refContext.get();
		if (ctx != null) {
			ctx.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					interstitialAd.loadAd(adRequest);
				}
			});
		}
	}

	@Override
	public void showNewInterstitial() {
		Activity ctx = refContext.get();
		if (ctx != null) {
			ctx.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A show request made before the ad has loaded does nothing and does not start
					// a load.
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
					}
				}
			});
		}
	}
	
	@Override
	public void setGameAdCallback(GameAdCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void dispose() {
		// Only the callback is dropped; the ad listener stays installed, so a later close still
		// starts a reload.
		callback = null;
	}

}
