/*
 * Lists upcoming scheduled rides alongside the series they belong to and the status descriptions
 * they use, plus a pricing message and a flag for the edit button, all exposed through getters
 * only.
 */
package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.ride.recurring.DisplayStatus;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;

/** The rider's upcoming scheduled rides, their series and the statuses they are in. */
public class PrescheduledRecurringSeriesRidesResponse {

    /**
     * Rides and series come as two separate lists; nothing in this class links a ride to its
     * series.
     */
    private List<PrescheduledRecurringSeriesRide> prescheduledRecurringSeriesRides;
    private List<PrescheduledRecurringSeries> prescheduledRecurringSeries;
    private String pricingMessage;
    /**
     * Read through shouldDisableEditRideButton rather than an is-getter; as a primitive it
     * defaults to false.
     */
    private boolean disableEditRideButton;
    private List<DisplayStatus> displayStatusInfoList;

    public List<PrescheduledRecurringSeriesRide> getPrescheduledRecurringSeriesRides() {
        return prescheduledRecurringSeriesRides;
    }

    public List<PrescheduledRecurringSeries> getPrescheduledRecurringSeries() {
        return prescheduledRecurringSeries;
    }

    public String getPricingMessage() {
        return pricingMessage;
    }

    /**
     * true means the edit-ride button is to be disabled.
     */
    public boolean shouldDisableEditRideButton() {
        return disableEditRideButton;
    }

    public List<DisplayStatus> getDisplayStatusInfoList() {
        return displayStatusInfoList;
    }
}
