/*
 * Shows and hides the soft keyboard through InputMethodManager. The activity versions act on the
 * focused view, or on the window's decor view through getTarget when nothing has focus. The view
 * version uses that view's window token.
 */
package via.rider.infra.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Any view of the window supplies the needed token, so the decor view works when
            // nothing has focus; flag 0 hides the keyboard however it was opened.
            manager.hideSoftInputFromWindow(getTarget(activity).getWindowToken(), 0);
        }
    }

    /** Hides the keyboard that the view's window shows. */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Shows the keyboard for the focused view. */
    public static void showKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // SHOW_IMPLICIT marks the request as one the user did not explicitly make.
            manager.showSoftInput(getTarget(activity), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static View getTarget(Activity activity) {
        View focused = activity.getCurrentFocus();
        // Falls back to the decor view, so the result is non-null while the activity has a window.
        return focused != null ? focused : activity.getWindow().getDecorView();
    }
}
