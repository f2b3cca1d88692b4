package via.rider.frontend.entity.ride.recurring;

/** How a timeslot is shown: by its start, or by its middle. */
public enum TimeslotFormatType {
    START_TIME,
    MEDIAN
}
