package via.rider.statemachine.events.proposal.preschedule;

/** The step: the searching animation of a booking ahead finished sliding in. */
public final class SearchingForDriverScreenOpenFinishedEvent {
}
