package via.rider.infra.logging;

import android.util.Log;

public class ViaLogger {

    private final String mTag;

    private ViaLogger(String tag) {
        mTag = tag;
    }

    public static ViaLogger getLogger(Class<?> clazz) {
        return new ViaLogger(clazz.getSimpleName());
    }

    public void error(String message, Throwable throwable) {
        Log.e(mTag, message, throwable);
    }
}
