package via.rider.frontend.entity.ride.recurring;

/** The tabs of the upcoming rides screen that the rider configuration lets it show. */
public enum NextRidesVisibleTab {
    RIDE_LIST,
    CALENDAR
}
