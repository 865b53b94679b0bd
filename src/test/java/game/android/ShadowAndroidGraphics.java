package game.android;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JVM has no EGL: under Robolectric the launcher's GL 2.0 check stands for a device that has it.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

	/**
	 * Robolectric swaps this in because the backend package is listed in instrumentedPackages.
	 */
	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
