package via.rider.frontend.entity.ride;

/** How the backend confirmed a scheduled booking or change. */
public enum PrescheduledConfirmationType {
    RESERVED
}
