package game.android.googleservices.analytics;

/**
 * UncaughtExceptionHandler that wrappes the original UncaughtExceptionHandler and
 * on top sends all uncaught exceptions to the analytics engine.
 */
public class HardyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * The default handler from before this one; held strongly, since once replaced nothing else keeps it.
     */
    private final       Thread.UncaughtExceptionHandler                systemHandler;
    private final       HardyGoogleAnalytics                           analytics;
    
    public HardyUncaughtExceptionHandler(HardyGoogleAnalytics analytics, Thread threadToHook) {
        this.analytics = analytics;
        
        // we grab the system (default) handler and keep it inside this handler; the thread's own handler would be
        // its thread group, which hands the crash back to the default handler, this one, without end
        systemHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    
    @Override
    public void uncaughtException(Thread t, Throwable failure) {
        final String threadName = t.getName();
        // Reports the crash as fatal, but queued hits are not flushed here, so the report may be
        // lost if the process dies first.
        analytics.sendException(threadName, failure, true);
        
        if (systemHandler != null) {
            systemHandler.uncaughtException(t, failure);
        }
    }
}
