package via.rider.statemachine.events.proposal.preschedule;

/** The step: the connecting-your-driver panel of a booking ahead is open. */
public final class SearchingForDriverScreenOpenEvent {
}
