package via.rider.components.tracking;

import androidx.annotation.StringRes;

import smart.detroit.R;

/** The steps of the booking flow that its header names. */
public enum BookingFlowTrackingStep {
    PROPOSALS(R.string.booking_step_proposals);

    @StringRes
    private final int titleId;

    BookingFlowTrackingStep(@StringRes int titleId) {
        this.titleId = titleId;
    }

    @StringRes
    public int getTitleId() {
        return titleId;
    }
}
