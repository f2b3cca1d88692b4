package via.rider.frontend.entity.ride;

import java.io.Serializable;

/**
 * The rider's current ride, as the heartbeat reports it: its status, or for a booking ahead the
 * assignment's and the scheduled ride's id; once a driver took it, the driver, the vehicle, the
 * number the rider is picked up by and the pickup time (seconds).
 */
public class RideDetails implements Serializable {

    private Long rideId;
    private RideStatus rideStatus;
    private HeartBeatStatus status;
    private Long prescheduledRideId;
    private String driverName;
    private String vehicle;
    private String pickupNumber;
    private long pickupTs;

    public Long getRideId() {
        return rideId;
    }

    public RideStatus getRideStatus() {
        return rideStatus;
    }

    public HeartBeatStatus getStatus() {
        return status;
    }

    public Long getPrescheduledRideId() {
        return prescheduledRideId;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getPickupNumber() {
        return pickupNumber;
    }

    public long getPickupTs() {
        return pickupTs;
    }
}
