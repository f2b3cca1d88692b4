package via.rider.frontend.entity.ride.recurring;

import java.io.Serializable;

import via.rider.frontend.entity.location.LocationDetails;

/** Where a series' rides go from and to, and whether it is a single ride. */
public class PrescheduledRecurringSeriesDetails implements Serializable {

    private boolean singleRide;
    private LocationDetails origin;
    private LocationDetails destination;

    public boolean isSingleRide() {
        return singleRide;
    }

    public LocationDetails getOrigin() {
        return origin;
    }

    public LocationDetails getDestination() {
        return destination;
    }
}
