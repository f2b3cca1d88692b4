package via.rider.eventbus.event;

import via.rider.infra.frontend.error.APIError;

/** The backend answered a scheduled booking: booked, or the error (none when it failed without one). */
public class BookPrescheduledResponseEvent {

    private final boolean successful;
    private final APIError error;

    public BookPrescheduledResponseEvent(boolean successful, APIError error) {
        this.successful = successful;
        this.error = error;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public APIError getError() {
        return error;
    }
}
