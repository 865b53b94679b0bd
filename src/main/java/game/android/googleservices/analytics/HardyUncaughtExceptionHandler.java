package game.android.googleservices.analytics;

import java.lang.ref.WeakReference;

/**
 * UncaughtExceptionHandler that wrappes the original UncaughtExceptionHandler and
 * on top sends all uncaught exceptions to the analytics engine.
 */
public class HardyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Held weakly; if the wrapped handler gets collected, the crash is reported but not passed on.
     */
    private final       WeakReference<Thread.UncaughtExceptionHandler> refSystemHandler;
    private final       HardyGoogleAnalytics                           analytics;
    
    public HardyUncaughtExceptionHandler(HardyGoogleAnalytics analytics, Thread threadToHook) {
        this.analytics = analytics;
        
        // we grab the system handler and keep it inside this handler
        final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = threadToHook.getUncaughtExceptionHandler();
        refSystemHandler = new WeakReference<>(uncaughtExceptionHandler);
    }
    
    @Override
    public void uncaughtException(Thread t, Throwable failure) {
        final String threadName = t.getName();
        // Reports the crash as fatal, but queued hits are not flushed here, so the report may be
        // lost if the process dies first.
        analytics.sendException(threadName, failure, true);
        
        Thread.UncaughtExceptionHandler systemHandler = refSystemHandler.get();
        if (systemHandler != null) {
            systemHandler.uncaughtException(t, failure);
        }
    }
}
