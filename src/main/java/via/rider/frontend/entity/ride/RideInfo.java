package via.rider.frontend.entity.ride;

import java.io.Serializable;

/** A ride's places: where the rider asked to go from and to, and where the ride picks up and drops off. */
public class RideInfo implements Serializable {

    private RidePlace origin;
    private RidePlace destination;
    private RidePlace pickup;
    private RidePlace dropoff;

    public RidePlace getOrigin() {
        return origin;
    }

    public RidePlace getDestination() {
        return destination;
    }

    public RidePlace getPickup() {
        return pickup;
    }

    public RidePlace getDropoff() {
        return dropoff;
    }
}
