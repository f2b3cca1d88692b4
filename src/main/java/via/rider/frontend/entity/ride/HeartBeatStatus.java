package via.rider.frontend.entity.ride;

/** Where a booking ahead stands while a driver is assigned to it. */
public enum HeartBeatStatus {
    PENDING_FOR_ASSIGNMENT,
    FAILED_ASSIGNMENT,
    DELAYED_ASSIGNMENT
}
