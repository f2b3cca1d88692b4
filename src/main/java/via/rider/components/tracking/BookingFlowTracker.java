package via.rider.components.tracking;

/**
 * Which steps of the booking flow (BookingFlowTrackingStep names) the rider went through. This
 * build carries no booking flow across screens, so no step is done or pending.
 */
public final class BookingFlowTracker {

    private static final BookingFlowTracker INSTANCE = new BookingFlowTracker();

    private BookingFlowTracker() {
    }

    public static BookingFlowTracker getInstance() {
        return INSTANCE;
    }

    public boolean isStepDone(String step) {
        return false;
    }

    public boolean isStepPending(String step) {
        return false;
    }
}
