package via.rider.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardVisibilityObserver {

    public interface Listener {
        /**
         * Called when the soft keyboard shows or hides.
         *
         * @return true to stop observing
         */
        boolean onKeyboardVisibilityChanged(boolean isKeyboardShowing, int keyboardHeight);
    }

    private KeyboardVisibilityObserver() {
    }

    /** Tells the listener each time the keyboard over the activity shows or hides. */
    public static void observe(Activity activity, Listener listener) {
        View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean wasShowing;

            @Override
            public void onGlobalLayout() {
                int height = KeyboardVisibilityUtils.getKeyboardHeight(activity);
                boolean showing = height > 0;
                if (showing != wasShowing) {
                    wasShowing = showing;
                    if (listener.onKeyboardVisibilityChanged(showing, height)) {
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }
}
