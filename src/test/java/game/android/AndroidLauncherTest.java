/*
 * Builds the Android launcher activity under Robolectric before each test and checks what it gives
 * the game: the analytics and play-services objects registered in the game's modules, an
 * interstitial whose close callback runs on the game thread, sign-in that follows the activity
 * lifecycle, the activities started for achievements, leaderboards and browsing, and analytics
 * hits written to the log. A default uncaught-exception handler is installed before the launcher
 * is built, so that crashes the launcher passes on are recorded. That handler is restored after
 * each test.
 */
package game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.utils.Array;

import game.android.googleservices.achievement.AndroidGooglePlayServices;
import game.googleservices.achievement.GameAchievement;
import game.googleservices.achievement.GameAchievementModule;
import game.googleservices.analytics.GameAnalyticsModule;
import game.utils.OnFinish;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The Android start under Robolectric: the launcher as Android creates it, and the services it hands the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {

	/**
	 * Collects every throwable that reaches the handler installed in start(), so a test can check
	 * which crashes were passed on.
	 */
	private final List<Throwable> crashesPassedOn = new ArrayList<>();
	private Thread.UncaughtExceptionHandler originalHandler;
	private ActivityController<AndroidLauncher> controller;
	private AndroidLauncher launcher;

	@Before
	public void start() {
		// Kept so that restoreHandler can put the JVM-wide handler back; otherwise the recording
		// lambda would stay installed for any tests that run later.
		originalHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Must be in place before setup(): the crash test expects an exception given to the
		// handler in force after the launcher starts to arrive here.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashesPassedOn.add(e));
		// setup() drives create, start, postCreate, resume and visible, so each test begins with a
		// resumed, visible activity.
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		launcher = controller.get();
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(originalHandler);
	}

	@Test
	public void launcherHandsServicesToGameAndForwardsLifecycle() {
		// assertSame checks that the launcher registered these very instances in the singleton
		// modules, not equal copies.
		assertSame(launcher.analytics, GameAnalyticsModule.get().getAnalytics());
		assertSame(launcher.apiHandler.getGooglePlayServices(), GameAchievementModule.get().getGooglePlayServices());
		assertSame(launcher.os, launcher.game.getOs());
		assertSame(launcher.bonusAds, launcher.game.getGameBonusAd());
		assertEquals("1.0", launcher.game.getVersionName());

		// Asking for achievements signs in. The pause/stop and start/resume pairs then show that
		// the game helper's sign-in follows the activity lifecycle.
		launcher.apiHandler.getGooglePlayServices().showAchievements();
		assertTrue(launcher.apiHandler.getGameHelper().isSignedIn());
		controller.pause().stop();
		assertFalse(launcher.apiHandler.getGameHelper().isSignedIn());
		controller.start().resume();
		assertTrue(launcher.apiHandler.getGameHelper().isSignedIn());
	}

	@Test
	public void interstitialRequestedAtStartClosesOnGameThreadAndReloads() {
		// A one-element array lets the lambda count calls, because a captured local must be
		// effectively final.
		final int[] closed = {0};
		OnFinish<Void> onClosed = data -> closed[0]++;

		// showAds does not call back at once: the close callback is posted to the launcher's
		// runnables and runs only when they are drained.
		launcher.game.showAds(onClosed);
		assertEquals(0, closed[0]);
		runGameThreadRunnables();
		assertEquals(1, closed[0]);

		// A second show after the first close must also end in a callback, so the count reaches 2.
		launcher.game.showAds(onClosed);
		runGameThreadRunnables();
		assertEquals(2, closed[0]);
	}

	@Test
	public void achievementsAndLeaderboardNeedSignInThenReachGamesClient() {
		AndroidGooglePlayServices services = launcher.apiHandler.getGooglePlayServices();
		// Before sign-in, the leaderboard call starts no activity but leaves the helper signed in.
		services.showLeaderboard("endless");
		assertNull(shadowOf(launcher).getNextStartedActivityForResult());
		assertTrue(launcher.apiHandler.getGameHelper().isSignedIn());

		services.unlockAchievement("first");
		services.unlockAchievement("steps", 3);
		// loadAchievements below reads these back: the first is unlocked and not incremental, the
		// second is incremental with 3 steps.
		services.publishLeaderboardScore("endless", 4025);
		services.showAchievements();
		IntentForResult shown = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(AndroidGooglePlayServices.REQUEST_ACHIEVEMENTS, shown.requestCode);
		services.showLeaderboard("endless");
		shown = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(AndroidGooglePlayServices.REQUEST_LEADERBOARD, shown.requestCode);
		// The default of 0 makes this check fail if the bestScore extra is missing from the
		// intent.
		assertEquals(4025, shown.intent.getLongExtra("bestScore", 0));

		List<GameAchievement> achievements = services.loadAchievements();
		assertEquals(2, achievements.size());
		assertTrue(achievements.get(0).isUnlocked());
		assertFalse(achievements.get(0).isIncremental());
		assertFalse(achievements.get(1).isUnlocked());
		assertTrue(achievements.get(1).isIncremental());
		assertEquals(3, achievements.get(1).getSteps());
	}

	@Test
	public void analyticsReachTrackerAndUncaughtExceptionIsFatalThenPassedOn() {
		launcher.analytics.sendMessage("CreditsScreen", "credits.used", "menu.stuff", "Eula");
		IllegalStateException crash = new IllegalStateException("boom");
		// Calls whatever handler is the default now, after the launcher's start; the very same
		// exception object must come out at the recording handler.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(1, crashesPassedOn.size());
		assertSame(crash, crashesPassedOn.get(0));

		// The log is read only after destroy, when the event, the exception text and the fatal
		// flag are expected to have been written.
		controller.pause().stop().destroy();
		String hits = analyticsLog();
		// The third argument of sendMessage shows up as the label and the fourth as the action.
		assertTrue(hits, hits.contains("screen=CreditsScreen, type=event, category=credits.used, action=Eula, label=menu.stuff"));
		assertTrue(hits, hits.contains("IllegalStateException: boom"));
		assertTrue(hits, hits.contains("fatal=true"));
	}

	@Test
	public void browseToStartsViewIntentAndLogsUrlNoAppOpens() {
		launcher.os.browseTo("https://example.org/");
		Intent view = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.org/"), view.getData());

		// checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent
		// that no activity resolves, so browseTo has to catch it, log it under the SEVERE tag and
		// report it to analytics.
		shadowOf(launcher.getApplication()).checkActivities(true);
		launcher.os.browseTo("nothing-opens-this:x");
		assertTrue(ShadowLog.getLogsForTag("SEVERE").get(0).throwable instanceof ActivityNotFoundException);
		launcher.analytics.dispose();
		assertTrue(analyticsLog().contains("ActivityNotFoundException"));
	}

	/** What the render loop does with runnables posted to the game thread. */
	private void runGameThreadRunnables() {
		// Copies the list before clearing it, so runnables posted while these run wait for the
		// next drain, as they would in a render loop.
		Array<Runnable> posted = new Array<>(launcher.getRunnables());
		launcher.getRunnables().clear();
		for (Runnable r : posted) {
			r.run();
		}
	}

	private String analyticsLog() {
		StringBuilder all = new StringBuilder();
		// Joins each message logged under the GoogleAnalytics tag, one per line, so contains
		// checks can search all of them.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			all.append(item.msg).append('\n');
		}
		return all.toString();
	}
}
