package via.rider.infra.utils;

import android.os.Handler;
import android.os.Looper;

public final class ActivityUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ActivityUtil() {
    }

    public static void scheduleOnMainThread(Runnable action, long delayMillis) {
        MAIN.postDelayed(action, delayMillis);
    }
}
