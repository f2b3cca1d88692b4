package via.rider.eventbus.event;

/** No driver is free for the booked proposal: the backend's message. */
public class NoAvailableDriverEvent {

    private final String message;

    public NoAvailableDriverEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
