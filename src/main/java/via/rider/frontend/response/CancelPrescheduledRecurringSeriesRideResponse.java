package via.rider.frontend.response;

/** Whether the scheduled ride (or its series) was cancelled. */
public class CancelPrescheduledRecurringSeriesRideResponse {

    private boolean cancelled;

    public boolean getCancelled() {
        return cancelled;
    }
}
