package via.rider.eventbus.event;

/** A screen reader user asked for the first proposal. */
public class SelectFirstProposalEvent {
}
