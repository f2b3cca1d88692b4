package via.rider.analytics.logs.preschedule;

import via.rider.frontend.response.PrescheduledRecurringRideResponse;

/** A scheduled booking's confirmation of another kind than reserved was shown. */
public class PrescheduleConfirmationOtherAnalyticsLog extends PrescheduleRideConfirmationImpressionAnalyticsLog {

    public PrescheduleConfirmationOtherAnalyticsLog(PrescheduledRecurringRideResponse response) {
        super(response);
    }

    @Override
    public String getName() {
        return "preschedule_confirmation_other_impression";
    }
}
