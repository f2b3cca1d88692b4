/*
 * A scheduled ride's timeslot, passenger and item counts, supplier and display times. The public
 * constructor fills them in argument order; the private one leaves them all null. Nothing changes
 * them afterwards.
 */
package via.rider.frontend.entity.ride.recurring;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.ride.RideSupplier;

/** When a scheduled ride picks up (its timeslot, in seconds), for how many, and how it is shown. */
public class PrescheduledRecurringSeriesRideDetails implements Serializable {

    private Long firstOpeningTimeSlotsTs;
    private Long pickupWindowEndTs;
    private String timeslotMethod;
    /** The multi-provider trip the ride belongs to, if any. */
    private String tripId;
    /**
     * Integer rather than int, so a count may be null.
     */
    private Integer numPassengers;
    private Integer numItems;
    private RideSupplier rideSupplier;
    /**
     * Each entry is a prefix with its own start and end seconds, so one ride can show several
     * labelled windows.
     */
    private List<DisplayTime> displayTime;

    private PrescheduledRecurringSeriesRideDetails() {
    }

    /**
     * Each argument goes to the field of the same position. The list is stored as passed, not
     * copied, so later changes the caller makes to it show here.
     */
    public PrescheduledRecurringSeriesRideDetails(Long firstOpeningTimeSlotsTs, Long pickupWindowEndTs, String timeslotMethod,
                                                  String tripId, Integer numPassengers, Integer numItems,
                                                  RideSupplier rideSupplier, List<DisplayTime> displayTime) {
        this.firstOpeningTimeSlotsTs = firstOpeningTimeSlotsTs;
        this.pickupWindowEndTs = pickupWindowEndTs;
        this.timeslotMethod = timeslotMethod;
        this.tripId = tripId;
        this.numPassengers = numPassengers;
        this.numItems = numItems;
        this.rideSupplier = rideSupplier;
        this.displayTime = displayTime;
    }

    public Long getFirstOpeningTimeSlotsTs() {
        return firstOpeningTimeSlotsTs;
    }

    public String getTimeslotMethod() {
        return timeslotMethod;
    }

    public String getTripId() {
        return tripId;
    }

    /**
     * May be null; unboxing it into an int without a check throws NullPointerException.
     */
    public Integer getNumPassengers() {
        return numPassengers;
    }

    public Integer getNumItems() {
        return numItems;
    }

    public List<DisplayTime> getDisplayTime() {
        return displayTime;
    }
}
