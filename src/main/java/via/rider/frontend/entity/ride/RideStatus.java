package via.rider.frontend.entity.ride;

/** Where the rider's current ride stands. */
public enum RideStatus {
    SEARCHING_FOR_DRIVER,
    ACCEPTED,
    CANCELLED,
    NO_SHOW,
    NO_AVAILABLE_DRIVER
}
