/*
 * Opens a URL in whatever app handles an ACTION_VIEW intent, starting it from a weakly held
 * activity.
 */
package game.android.os;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import game.core.OSInterface;
import game.logging.GameLogModule;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public class AndroidOs implements OSInterface {
    
    private final WeakReference<Activity> refCtx;
    
    public AndroidOs(Activity ctx) {
        this.refCtx = new WeakReference<>(ctx);
    }
    
    @Override
    public void browseTo(String url) {
        final Activity activity = refCtx.get();
        // Once the activity has been collected, the call does nothing.
        if (activity != null) {
            
            final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                activity.startActivity(webIntent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles the URL; this is logged as SEVERE and not rethrown to
                // the caller.
                GameLogModule.get().log(Level.SEVERE, e);
            }
        }
    }
}
