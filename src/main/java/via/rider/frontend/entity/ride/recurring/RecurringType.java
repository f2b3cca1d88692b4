package via.rider.frontend.entity.ride.recurring;

/** How a scheduled ride repeats: one time, daily or weekly. */
public enum RecurringType {
    OT,
    D,
    W
}
