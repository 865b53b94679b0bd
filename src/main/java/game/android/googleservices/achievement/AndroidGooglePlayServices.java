/*
 * Provides leaderboards and achievements for the game through Google Play Games, using the
 * GameHelper owned by AndroidGoogleApiHandler. Each call first checks gameHelper.isSignedIn().
 * Score submits, unlocks and increments are dropped without notice when signed out, while the two
 * show calls start a sign-in instead. loadAchievements blocks for up to 60 seconds and copies the
 * Play Games buffer into plain GameAchievementImpl objects. The request codes let the activity's
 * onActivityResult tell the two screens apart.
 */
package game.android.googleservices.achievement;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.basegameutils.GameHelper;

import game.googleservices.achievement.GameAchievement;
import game.googleservices.achievement.GameServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AndroidGooglePlayServices implements GameServices {
    // request codes we use when invoking an external activity
    public static final int REQUEST_ACHIEVEMENTS  = 23472394;
    public static final int REQUEST_LEADERBOARD   = 37452;
    private final       AndroidGoogleApiHandler handler;
    
    public AndroidGooglePlayServices(AndroidGoogleApiHandler handler) {
        this.handler = handler;
    }
    
    @Override
    public void publishLeaderboardScore(String leaderBoardId, long score) {
        final GameHelper gameHelper = handler.getGameHelper();
        
        // the score is only submitted when already signed in
        if (gameHelper.isSignedIn()) {
            // Fire-and-forget: the returned result is not observed, so a failed submit goes
            // unnoticed here.
            Games.Leaderboards.submitScore(gameHelper.getApiClient(), leaderBoardId, score);
        }
    }
    
    @Override
    public void showLeaderboard(String leaderBoardId) {
        final GameHelper gameHelper = handler.getGameHelper();
        if (gameHelper.isSignedIn()) {
            try {
                Activity activity = handler.getActivity();
                final Intent intent = Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(), leaderBoardId);
                // If the weak activity reference has been cleared, the resulting exception is
                // caught below and only logged.
                activity.startActivityForResult(intent, REQUEST_LEADERBOARD);
            } catch (Exception e) {
                Log.e("GameHelper", "Error on showing the leaderboard", e);
            }
        } else {
            // The screen is not shown after the sign-in completes; the caller must ask again.
            handler.signIn();
        }
    }
    
    @Override
    public void showAchievements() {
        final GameHelper gameHelper = handler.getGameHelper();
        if (gameHelper.isSignedIn()) {
            try {
                Activity activity = handler.getActivity();
                final Intent intent = Games.Achievements.getAchievementsIntent(gameHelper.getApiClient());
                activity.startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
            } catch (Exception e) {
                Log.e("GameHelper", "Error on showing the achievements", e);
            }
        } else {
            handler.signIn();
        }
    }
    
    @Override
    public void unlockAchievement(String achievementId) {
        final GameHelper gameHelper = handler.getGameHelper();
        if (gameHelper.isSignedIn()) {
            Games.Achievements.unlockImmediate(gameHelper.getApiClient(), achievementId);
        }
    }
    
    @Override
    public void unlockAchievement(String achievementId, int amount) {
        final GameHelper gameHelper = handler.getGameHelper();
        if (gameHelper.isSignedIn()) {
            // Adds amount steps to an incremental achievement rather than setting its step count
            // or unlocking it outright.
            Games.Achievements.increment(gameHelper.getApiClient(), achievementId, amount);
        }
    }
    
    @Override
    public List<GameAchievement> loadAchievements() {
        final GameHelper gameHelper = handler.getGameHelper();
        // load(false) allows cached data. await blocks the calling thread for up to 60 seconds and
        // cannot be used on the main thread. No sign-in check is made first.
        final Achievements.LoadAchievementsResult result = Games.Achievements.load(gameHelper.getApiClient(), false)
                        .await(60, TimeUnit.SECONDS);
        
        // Status code 0 is success. A timeout or any other failure yields an empty list, after
        // releasing the result.
        if (result.getStatus().getStatusCode() != 0) {
            result.release();
            return Collections.emptyList();
        }
        
        final List<GameAchievement> achievements = new ArrayList<>();
        final AchievementBuffer buf = result.getAchievements();
        final int bufSize = buf.getCount();
        for (int i = 0; i < bufSize; i++) {
            final GameAchievementImpl achievement = new GameAchievementImpl();
            
            // The entry is a view into the buffer, so every field is copied out before the buffer
            // is released below.
            final Achievement bufAchievement = buf.get(i);
            final String achievementID = bufAchievement.getAchievementId();
            final String name = bufAchievement.getName();
            final String description = bufAchievement.getDescription();
            final boolean unlocked = bufAchievement.getState() == Achievement.STATE_UNLOCKED;
            final boolean incremental = bufAchievement.getType() == Achievement.TYPE_INCREMENTAL;
            
            achievement.setId(achievementID);
            achievement.setName(name);
            achievement.setDescription(description);
            achievement.setUnlocked(unlocked);
            achievement.setIncremental(incremental);
            
            if (incremental) {
                // Steps are copied only for incremental achievements; standard ones keep the
                // default of GameAchievementImpl.
                achievement.setSteps(bufAchievement.getCurrentSteps());
            }
            
            achievements.add(achievement);
        }
        
        // Released only after the loop, since the entries read above depend on the buffer.
        buf.release();
        result.release();
        
        return achievements;
    }
    
    @Override
    public void dispose() {
        
    }
}
