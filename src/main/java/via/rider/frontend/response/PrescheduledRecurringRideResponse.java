/*
 * Read-only answer after a scheduled booking changed, returning its concrete ArrayList of rides,
 * the series and the confirmation kind through plain getters.
 */
package via.rider.frontend.response;

import java.util.ArrayList;

import via.rider.frontend.entity.ride.PrescheduledConfirmationType;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;

/** A changed scheduled booking: its rides and series, and the confirmation to show (none without a title). */
public class PrescheduledRecurringRideResponse {

    private String title;
    private ArrayList<PrescheduledRecurringSeriesRide> prescheduledRecurringSeriesRides;
    private PrescheduledRecurringSeries prescheduledRecurringSeries;
    /**
     * The kind of confirmation to show when a title is present.
     */
    private PrescheduledConfirmationType confirmationType;

    public String getTitle() {
        return title;
    }

    /**
     * Returns the ArrayList itself, so changes made by the caller change this response's list.
     */
    public ArrayList<PrescheduledRecurringSeriesRide> getPrescheduledRecurringSeriesRides() {
        return prescheduledRecurringSeriesRides;
    }

    public PrescheduledRecurringSeries getPrescheduledRecurringSeries() {
        return prescheduledRecurringSeries;
    }

    public PrescheduledConfirmationType getConfirmationType() {
        return confirmationType;
    }
}
