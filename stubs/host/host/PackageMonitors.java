/*
 * Keeps no callback and never calls it, unlike Android, which reports package changes.
 */
package host;

import android.os.IRemoteCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * STAND-IN for the system's package monitoring. Robolectric's package manager refuses to watch
 * installed packages, which the share picker behind ShareActionProvider asks for; here nothing is
 * installed or removed while the app runs, so there is nothing to report and the watch is accepted.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class PackageMonitors extends ShadowApplicationPackageManager {

	@Implementation
	protected void registerPackageMonitorCallback(IRemoteCallback callback, int userId) {
	}
}
