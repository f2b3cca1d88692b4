package via.rider.infra.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.TouchDelegate;
import android.view.View;

import androidx.annotation.Nullable;

public final class ActivityUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ActivityUtil() {
    }

    public static void scheduleOnMainThread(Runnable action, long delayMillis) {
        MAIN.postDelayed(action, delayMillis);
    }

    /**
     * What widens the view's touch area by the given margins (in pixels) through its parent, to be
     * run once the view is laid out; null when it can't be widened (not enabled, or no parent view).
     */
    @Nullable
    public static Runnable getTouchDelegateAction(View view, boolean enabled, int left, int top, int right, int bottom) {
        if (!enabled || !(view.getParent() instanceof View)) {
            return null;
        }
        View parent = (View) view.getParent();
        return () -> {
            Rect area = new Rect();
            view.getHitRect(area);
            area.set(area.left - left, area.top - top, area.right + right, area.bottom + bottom);
            parent.setTouchDelegate(new TouchDelegate(area, view));
        };
    }
}
