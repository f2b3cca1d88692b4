package via.rider.util;

import android.app.Activity;

/**
 * Runtime permissions of a screen. The screen passes its permission results on to it; the screens
 * of the sign-in flow ask for no permission through it, so there is nothing to answer there.
 */
public class PermissionHelper {

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
