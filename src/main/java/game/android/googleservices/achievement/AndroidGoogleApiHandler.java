/*
 * Connects the game to Google Play Games sign-in through a GameHelper and tracks whether a sign-in
 * is in effect. The constructor builds and configures the helper, then creates the
 * AndroidGooglePlayServices that reads this helper through getGameHelper. The activity's onStart
 * and onStop are forwarded here, and signIn and signOut hand work to the UI thread. The GameHelper
 * and client callbacks set and clear the shared signedIn flag, which gates onStart.
 */
package game.android.googleservices.achievement;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.basegameutils.GameHelper;

import java.lang.ref.WeakReference;

public class AndroidGoogleApiHandler implements GameHelper.GameHelperListener,
                                                GoogleApiClient.ConnectionCallbacks,
                                                GoogleApiClient.OnConnectionFailedListener {
    
    private       AndroidGooglePlayServices googlePlayServices;
    final         GameHelper                gameHelper;
    private       boolean                   signedIn = false;
    /**
     * Held weakly so this handler does not keep a finished activity alive; each use must handle
     * get() returning null.
     */
    private final WeakReference<Activity>   refActivity;
    
    public AndroidGoogleApiHandler(Activity activity) {
        refActivity = new WeakReference<>(activity);
        
        int clientsToUse = GameHelper.CLIENT_GAMES;
        gameHelper = new GameHelper(activity, clientsToUse);
        gameHelper.enableDebugLog(false);
        gameHelper.setup(this);
        // Zero automatic sign-in attempts are allowed, so a sign-in is expected to start from the
        // user-initiated path in signIn().
        gameHelper.setMaxAutoSignInAttempts(0);
        
        // Must run after gameHelper is assigned, because the services object calls getGameHelper()
        // on this handler.
        createGooglePlayService();
    }
    
    public void onStart() {
        // GameHelper is started only once a sign-in has succeeded (onStop disconnects it, but the
        // flag stays), so a fresh install never connects until signIn() is called.
        if (signedIn) {
            final Activity activity = refActivity.get();
            if (activity != null) {
                gameHelper.onStart(activity);
            } else {
                Log.e("AndroidGoogleApiHandler", "Ref-Activity is null");
            }
        }
    }
    
    public void onStop() {
        // Only a connected helper is stopped.
        if (gameHelper.isSignedIn()) {
            gameHelper.onStop();
        }
    }
    
    public Activity getActivity() {
        return refActivity.get();
    }
    
    public void signIn() {
        // Posted to the UI thread, so signIn and signOut can be called from any thread while
        // GameHelper runs its sign-in flow on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameHelper.beginUserInitiatedSignIn();
            }
        });
    }
    
    public void signOut() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameHelper.signOut();
            }
        });
    }
    
    public void createGooglePlayService() {
        googlePlayServices = new AndroidGooglePlayServices(this);
    }
    
    public AndroidGooglePlayServices getGooglePlayServices() {
        return googlePlayServices;
    }
    
    public GameHelper getGameHelper() {
        return gameHelper;
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        signedIn = false;
    }
    
    @Override
    public void onConnected(Bundle bundle) {
        signedIn = true;
    }
    
    @Override
    public void onConnectionSuspended(int i) {
        signedIn = false;
    }
    
    /**
     * Returns the callback-driven flag, which can differ from gameHelper.isSignedIn(), the check
     * AndroidGooglePlayServices uses.
     */
    public boolean isSignedIn() {
        return signedIn;
    }
    
    @Override
    public void onSignInFailed() {
        signedIn = false;
    }
    
    @Override
    public void onSignInSucceeded() {
        signedIn = true;
    }
}
