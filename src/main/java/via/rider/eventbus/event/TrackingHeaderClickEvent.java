package via.rider.eventbus.event;

/** The rider tapped the booking flow's header over the proposals. */
public class TrackingHeaderClickEvent {

    /** Whether the header is the proposals'. */
    private final boolean fromProposals;

    public TrackingHeaderClickEvent(boolean fromProposals) {
        this.fromProposals = fromProposals;
    }
}
