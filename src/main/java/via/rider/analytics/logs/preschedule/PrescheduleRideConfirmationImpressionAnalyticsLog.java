/*
 * Records the confirmation shown for a scheduled booking from the response's confirmation type and
 * title; the other-confirmation subclass reuses this constructor and only changes the event name.
 */
package via.rider.analytics.logs.preschedule;

import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.tracking.logs.AnalyticsLog;

/** A scheduled booking's confirmation (reserved) was shown. */
public class PrescheduleRideConfirmationImpressionAnalyticsLog extends AnalyticsLog {

    public PrescheduleRideConfirmationImpressionAnalyticsLog(PrescheduledRecurringRideResponse response) {
        put("confirmation_type", response.getConfirmationType());
        put("title", response.getTitle());
    }

    @Override
    public String getName() {
        return "preschedule_ride_confirmation_impression";
    }
}
