package via.rider.frontend.entity.ride;

/** The rider's current ride, as the heartbeat reports it. */
public class RideDetails {

    private Long rideId;
    private RideStatus rideStatus;

    public Long getRideId() {
        return rideId;
    }

    public RideStatus getRideStatus() {
        return rideStatus;
    }
}
