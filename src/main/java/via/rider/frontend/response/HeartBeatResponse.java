package via.rider.frontend.response;

import via.rider.frontend.entity.ride.RideDetails;

/** The heartbeat's answer: the rider's current ride, or none. */
public class HeartBeatResponse {

    private RideDetails currentRideDetails;

    public RideDetails getCurrentRideDetails() {
        return currentRideDetails;
    }
}
