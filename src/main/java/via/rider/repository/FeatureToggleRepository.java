package via.rider.repository;

import android.content.Context;

import via.rider.activities.ViaBaseActivity;

/** The booking switches the ride screens read: this build's flags and the booking types the service offers. */
public class FeatureToggleRepository {

    public FeatureToggleRepository(Context context) {
    }

    public boolean allowPreschedulingRides() {
        return ViaBaseActivity.FeatureFlags.allowPreschedulingRides();
    }

    /** True when the service offers no ride now (only scheduled ones). */
    public boolean shouldBlockOnDemandBooking() {
        return !PreschedulingTimeslotsRepository.getInstance().containsTodayNowBookingType();
    }
}
