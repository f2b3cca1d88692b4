package via.rider.util;

import android.content.Context;
import android.view.View;

public final class RtlUtils {

    private RtlUtils() {
    }

    /** True when the context's layout runs right to left (e.g. Hebrew, Arabic). */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
