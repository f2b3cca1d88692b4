package via.rider.util;

import android.content.Context;

/** Picks the value (e.g. a gravity) for the layout direction of the context. */
public final class GravityResolver {

    /** The value for left-to-right layouts and the one for right-to-left layouts. */
    public interface GravityValues<T> {
        T getLtrValue();

        T getRtlValue();
    }

    private GravityResolver() {
    }

    public static <T> T resolve(Context context, GravityValues<T> values) {
        return RtlUtils.isRtl(context) ? values.getRtlValue() : values.getLtrValue();
    }
}
