/*
 * Sends exceptions and events to Google Analytics through a single Tracker. Construction gets the
 * shared GoogleAnalytics instance, sets a local dispatch period, and creates and configures the
 * tracker. It then installs HardyUncaughtExceptionHandler as the default handler, which reports
 * crashes as fatal through sendException. If the context is already gone at construction, the
 * tracker stays null and both send methods do nothing. dispose flushes queued hits, and the
 * version helpers return an empty string when no context or package info is available.
 */
package game.android.googleservices.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import game.googleservices.analytics.GameAnalytics;

import java.lang.ref.WeakReference;

/**
 * Game analytics backed by a Google Analytics tracker.
 */
public class HardyGoogleAnalytics implements GameAnalytics {
    
    private static final String GOOGLE_ANALYTICS_TRACER_ID = "UA-XXXXXXXX-X";
    /**
     * In seconds: queued hits are sent in batches every 180 seconds, three minutes, unless dispose
     * flushes them sooner.
     */
    private static final int DISPATCH_PERIOD = 180;
    private WeakReference<Context>   refContext;
    private GoogleAnalytics googleAnalytics;
    private Tracker         googleAnalyticsTracker;
    
    
    public HardyGoogleAnalytics(Context context) {
        refContext = new WeakReference<>(context);
        initGoogleAnalytics();
    }
    
    private void initGoogleAnalytics() {
        Context context = refContext.get();
        if (context != null) {
            // Returns the process-wide GoogleAnalytics singleton for this context's application.
            googleAnalytics = GoogleAnalytics.getInstance(context);
            googleAnalytics.setLocalDispatchPeriod(DISPATCH_PERIOD);
            googleAnalyticsTracker = googleAnalytics.newTracker(GOOGLE_ANALYTICS_TRACER_ID);
            googleAnalyticsTracker.enableExceptionReporting(true);
            googleAnalyticsTracker.enableAdvertisingIdCollection(true);
            googleAnalyticsTracker.enableAutoActivityTracking(true);
            // Installed after the tracker exists, so sendException from a crash finds a non-null
            // tracker.
            createUncaughtExceptionHandler();
        }
    }
    
    private void createUncaughtExceptionHandler() {
        // The previous process-wide default handler is wrapped, and the new one replaces it.
        final Thread currentThreadWeHookIn = Thread.currentThread();
        
        // The handler's constructor reads the current default handler, so it must be built before
        // the next line replaces it. Otherwise it would wrap itself. A second instance of this
        // class wraps the first handler, and a crash then reaches both.
        HardyUncaughtExceptionHandler uncaughtExceptionHandler = new HardyUncaughtExceptionHandler(this, currentThreadWeHookIn);
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
    }
    
    @Override
    public void sendException(String threadName, Throwable throwable, boolean isFatal) {
        if (null != googleAnalyticsTracker) {
            Context context = refContext.get();
            
            // The description pairs the thread and device text with the throwable. For example, a
            // crash on "main" gets "Thread:main, DeviceInfo: <manufacturer>,<model>".
            StandardExceptionParser parser = new StandardExceptionParser(context, null);
            String description = parser.getDescription(String.format("Thread:%s, DeviceInfo: %s", threadName, getDeviceName()), throwable);
            
            HitBuilders.ExceptionBuilder exceptionReportBuilder = new HitBuilders.ExceptionBuilder();
            googleAnalyticsTracker.send(exceptionReportBuilder
                             .setDescription(description)
                             .setFatal(isFatal)
                             .build());
        }
    }
    
    @Override
    public void sendMessage(String category, String categoryDescription, String subCategory, String description) {
        if (null != googleAnalyticsTracker) {
            // The screen name stays set on the tracker, so it also applies to later hits until
            // changed again.
            googleAnalyticsTracker.setScreenName(category);
            // Arguments map as categoryDescription to event category, description to action and
            // subCategory to label.
            googleAnalyticsTracker.send(new HitBuilders.EventBuilder().setCategory(categoryDescription).setAction(description).setLabel(subCategory).build());
        }
    }
    
    
    @Override
    public void dispose() {
        if (googleAnalytics != null) {
            try {
                // Sends queued hits now rather than waiting for the dispatch period. A failure is
                // only printed.
                googleAnalytics.dispatchLocalHits();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static String getDeviceName() {
        return Build.MANUFACTURER + "," + Build.MODEL;
    }
    
    public String getVersionNameAndVersionCode() {
        try {
            Context context = refContext.get();
            if (context != null) {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                int versionCode = pInfo.versionCode;
                String versionName = pInfo.versionName;
                // For versionCode 12 and versionName "1.2", this gives "VersionCode 12,
                // VersionName 1.2".
                return String.format("VersionCode %s, VersionName %s", String.valueOf(versionCode), versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // Reached when the context was collected or the package lookup failed.
        return "";
    }
    
    public String getVersionName() {
        try {
            Context context = refContext.get();
            if (context != null) {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return pInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return "";
    }
}
