/*
 * A thin wrapper over android.util.Log that tags every message with the simple name of the class
 * it was created for; each method maps to one Log level.
 */
package via.rider.infra.logging;

import android.util.Log;

public class ViaLogger {

    private final String mTag;

    private ViaLogger(String tag) {
        mTag = tag;
    }

    public static ViaLogger getLogger(Class<?> clazz) {
        // Uses the simple name only, so classes with the same name in different packages share a
        // tag.
        return new ViaLogger(clazz.getSimpleName());
    }

    public void debug(String message) {
        Log.d(mTag, message);
    }

    public void info(String message) {
        Log.i(mTag, message);
    }

    public void warning(String message) {
        Log.w(mTag, message);
    }

    public void error(String message) {
        Log.e(mTag, message);
    }

    public void error(String message, Throwable throwable) {
        Log.e(mTag, message, throwable);
    }
}
