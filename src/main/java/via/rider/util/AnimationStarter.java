package via.rider.util;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

/** Starts frame animations (animation-list drawables). */
public final class AnimationStarter {

    private AnimationStarter() {
    }

    /** Shows the animation in the view and starts it after the delay (ms), once the view is attached. */
    public static void startFrameAnimation(ImageView view, int animationResId, int delayMillis) {
        view.setImageResource(animationResId);
        view.postDelayed(() -> ((AnimationDrawable) view.getDrawable()).start(), delayMillis);
    }
}
