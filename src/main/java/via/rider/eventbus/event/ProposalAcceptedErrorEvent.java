package via.rider.eventbus.event;

/** The booking of the proposal failed. */
public class ProposalAcceptedErrorEvent {
}
