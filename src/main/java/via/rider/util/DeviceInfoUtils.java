/*
 * Reads the app version, device model and OS release. Each method stands alone and keeps no state.
 */
package via.rider.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    /** The app's version name, or "" if it can't be read. */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when none is declared. Both that case and a missing package
            // fall back to an empty string.
            return version != null ? version : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** E.g. "Google Pixel 7". */
    public static String getDeviceModel(Context context) {
        // Avoids repeating the brand. MANUFACTURER "Google" with MODEL "Pixel 7" gives "Google
        // Pixel 7", while a MODEL already starting with "Google" is returned as is.
        return Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** E.g. "Android 14". */
    public static String getOsVersion(Context context) {
        return "Android " + Build.VERSION.RELEASE;
    }
}
