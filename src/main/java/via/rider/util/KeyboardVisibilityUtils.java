package via.rider.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public final class KeyboardVisibilityUtils {

    /** Less than this share of the screen hidden at the bottom is taken for bars, not a keyboard. */
    private static final float MIN_KEYBOARD_SHARE = 0.15f;

    private KeyboardVisibilityUtils() {
    }

    public static boolean isKeyboardVisible(Activity activity) {
        return getKeyboardHeight(activity) > 0;
    }

    /** The height of the soft keyboard over the activity's window, 0 when it is hidden. */
    static int getKeyboardHeight(Activity activity) {
        View root = activity.getWindow().getDecorView().getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int covered = root.getHeight() - visible.bottom;
        return covered > root.getHeight() * MIN_KEYBOARD_SHARE ? covered : 0;
    }
}
