package via.rider.eventbus.event;

/** The proposals list finished showing. */
public class ProposalsShownEvent {
}
