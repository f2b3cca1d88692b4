package via.rider.components.tracking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import via.rider.RiderConsts;
import via.rider.components.CustomTextView;

/**
 * The header over the proposals naming the booking flow's step: full strength once done, dimmed
 * while pending, and tappable. Tracking is off in this build (see BookingFlowTracker).
 */
public class BookingFlowTrackingHeaderView extends CustomTextView {

    public BookingFlowTrackingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isTrackingEnabled() {
        return false;
    }

    public void showCompletedStep(String step) {
        setAlpha(RiderConsts.ALPHA_ENABLED);
    }

    public void showPendingStep() {
        setAlpha(RiderConsts.ALPHA_DISABLED);
    }

    public void setTitleText(String title) {
        setText(title);
    }

    /** clickable: whether the header reacts before the step is done. */
    public void bindStep(View.OnClickListener listener, String step, boolean clickable) {
        setOnClickListener(clickable || BookingFlowTracker.getInstance().isStepDone(step) ? listener : null);
    }
}
