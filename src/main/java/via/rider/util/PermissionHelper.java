package via.rider.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

/**
 * Runtime permissions of a screen: it asks for them, and the screen passes its permission results
 * on to it, which answer the request's callback.
 */
public class PermissionHelper {

    public static final String[] PHONE_CALL_PERMISSIONS = {Manifest.permission.CALL_PHONE};

    private final SparseArray<Consumer<Boolean>> mCallbacks = new SparseArray<>();

    /**
     * The callback gets whether all the permissions are granted: at once when they already are,
     * else once the rider answered the request.
     */
    public void requestPermission(Activity activity, int requestCode, Consumer<Boolean> callback, String[] permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.accept(true);
        } else {
            mCallbacks.put(requestCode, callback);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Consumer<Boolean> callback = mCallbacks.get(requestCode);
        if (callback == null) {
            return;
        }
        mCallbacks.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.accept(granted);
    }
}
