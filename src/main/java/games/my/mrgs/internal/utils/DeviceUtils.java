/*
 * Reads the debuggable flag of the running app from its ApplicationInfo; with no app context yet,
 * the answer is false.
 */
package games.my.mrgs.internal.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import games.my.mrgs.MRGService;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * True for a debuggable build of the app, which the server treats as a test device.
     */
    public static boolean isTestDevice() {
        Context context = MRGService.getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
