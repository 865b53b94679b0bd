package game.android;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import game.android.googleservice.ads.AndroidGameAds;
import game.android.googleservice.ads.AndroidGameBonusAds;
import game.android.googleservices.achievement.AndroidGoogleApiHandler;
import game.android.googleservices.analytics.HardyGoogleAnalytics;
import game.android.os.AndroidOs;
import game.core.Game;
import game.googleservices.achievement.GameAchievementModule;
import game.googleservices.analytics.GameAnalyticsModule;

/**
 * The Android start: creates the Android services, hands them to the game and forwards the
 * activity's lifecycle to the services that need it.
 */
public class AndroidLauncher extends AndroidApplication {

    HardyGoogleAnalytics analytics;
    AndroidOs os;
    AndroidGoogleApiHandler apiHandler;
    AndroidGameAds ads;
    AndroidGameBonusAds bonusAds;
    Game game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Android services are built before Game, and Game is built before initialize hands it
        // to libGDX, which then calls its create.
        super.onCreate(savedInstanceState);

        // First, so that its uncaught exception handler is in place and the log module reports
        // to it from the start.
        analytics = new HardyGoogleAnalytics(this);
        GameAnalyticsModule.get().setAnalytics(analytics);

        os = new AndroidOs(this);
        apiHandler = new AndroidGoogleApiHandler(this);
        // The achievement module gets the handler's Google Play services object; onDestroy
        // disposes that same object.
        GameAchievementModule.get().setGooglePlayServices(apiHandler.getGooglePlayServices());

        ads = new AndroidGameAds(this);
        // AndroidGameAds only reloads after an ad has closed, so the first ad is requested here.
        ads.requestNewInterstitial();
        bonusAds = new AndroidGameBonusAds(this);

        game = new Game(os, ads, bonusAds, analytics.getVersionName());
        initialize(game, new AndroidApplicationConfiguration());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The API handler is started in onStart and stopped in onStop, so it stays connected only
        // while the activity is visible.
        apiHandler.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        apiHandler.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bonusAds.onResume(this);
    }

    @Override
    protected void onPause() {
        // Bonus ads pause before the activity pauses and resume after it resumes.
        bonusAds.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        bonusAds.onDestroy(this);
        ads.dispose();
        analytics.dispose();
        apiHandler.getGooglePlayServices().dispose();
        // Every service is disposed before super.onDestroy, while the activity still exists.
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result also goes to the game helper of the API handler.
        apiHandler.getGameHelper().onActivityResult(requestCode, resultCode, data);
    }
}
