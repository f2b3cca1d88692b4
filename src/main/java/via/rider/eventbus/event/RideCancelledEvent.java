package via.rider.eventbus.event;

/** A scheduled ride (or series) was cancelled. */
public class RideCancelledEvent {
}
