/*
 * Implements every GameAnalytics method with an empty body, so callers can hold an analytics
 * object that sends and flushes nothing.
 */
package game.android.googleservices.analytics;

import game.googleservices.analytics.GameAnalytics;

/**
 * Empty Implementation
 *
 */
public class EmptyGoogleAnalytics implements GameAnalytics {
    @Override
    public void sendException(String threadName, Throwable throwable, boolean isFatal) {
        
    }
    
    @Override
    public void sendMessage(String category, String categoryDescription, String subCategory, String description) {
        
    }
    
    @Override
    public void dispose() {
        
    }
}
