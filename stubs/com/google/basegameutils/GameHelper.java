// Stand-in for the GameHelper of Google's Play Games sample utilities (com.google.basegameutils), which no registry
// serves: it keeps the player's sign-in to Play Games for an Activity. No account or server is involved: the player
// stays signed out until beginUserInitiatedSignIn, which connects its GoogleApiClient at once and tells the listener.
// onStop disconnects; onStart connects again only if the player signed in before and did not sign out.
package com.google.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

	public static final int CLIENT_GAMES = 0x01;

	private static final String TAG = "GameHelper";

	public interface GameHelperListener {

		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final int requestedClients;
	private Activity activity;
	private GameHelperListener listener;
	private boolean debugLog;
	private boolean userSignedIn;
	private GoogleApiClient apiClient;
	private boolean connected;

	public GameHelper(Activity activity, int clientsToUse) {
		this.activity = activity;
		this.requestedClients = clientsToUse;
	}

	public void enableDebugLog(boolean enabled) {
		debugLog = enabled;
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
		// Setup may run again here; the library throws IllegalStateException on a second call.
		apiClient = new GoogleApiClient() {
		};
	}

	/** Sign-in is never automatic here, so the limit changes nothing. */
	public void setMaxAutoSignInAttempts(int max) {
	}

	public boolean isSignedIn() {
		return connected;
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public void onStart(Activity activity) {
		this.activity = activity;
		if (userSignedIn && !connected) {
			connect();
		}
	}

	public void onStop() {
		debugLog("onStop: disconnecting");
		connected = false;
	}

	public void beginUserInitiatedSignIn() {
		if (requestedClients == 0 || apiClient == null) {
			debugLog("sign-in before setup");
			return;
		}
		userSignedIn = true;
		connect();
	}

	public void signOut() {
		debugLog("signOut");
		userSignedIn = false;
		connected = false;
	}

	/**
	 * Sign-in opens no activity here, so no result comes back for it; results of other requests are not its business.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		debugLog("onActivityResult: req=" + requestCode + ", resp=" + responseCode);
	}

	private void connect() {
		connected = true;
		debugLog("signed in");
		// The listener is told at once, inside the call; the real client reports sign-in later,
		// asynchronously.
		listener.onSignInSucceeded();
	}

	private void debugLog(String message) {
		if (debugLog) {
			Log.d(TAG, message + " (activity " + activity + ")");
		}
	}
}
