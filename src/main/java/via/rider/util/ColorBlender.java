package via.rider.util;

import android.graphics.Color;
import android.view.View;

import via.rider.RiderConsts;

/** Colour mixing and the fades of controls that step aside while the map moves. */
public final class ColorBlender {

    private static final long FADE_MS = 200;

    private ColorBlender() {
    }

    /** The colour mixed with white, keeping {@code ratio} of it, with the given alpha (0..1). */
    public static int blend(float ratio, float alpha, int color) {
        return Color.argb(Math.round(alpha * 255),
                Math.round(Color.red(color) * ratio + 255 * (1 - ratio)),
                Math.round(Color.green(color) * ratio + 255 * (1 - ratio)),
                Math.round(Color.blue(color) * ratio + 255 * (1 - ratio)));
    }

    public static void fadeIn(View view) {
        view.animate().alpha(RiderConsts.VISIBLE_ALPHA).setDuration(FADE_MS);
    }

    /** Fades the view half out: it stays in place, and readable. */
    public static void fadeOut(View view) {
        view.animate().alpha(RiderConsts.ALPHA_DISABLED).setDuration(FADE_MS);
    }
}
