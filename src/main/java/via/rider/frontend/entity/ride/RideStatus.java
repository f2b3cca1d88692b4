package via.rider.frontend.entity.ride;

/** Where the rider's current ride stands; PRESCHEDULED: booked ahead, a scheduled ride now. */
public enum RideStatus {
    SEARCHING_FOR_DRIVER,
    ACCEPTED,
    CANCELLED,
    NO_SHOW,
    NO_AVAILABLE_DRIVER,
    PRESCHEDULED
}
