package via.rider.eventbus.event;

/** The backend accepted the booked proposal: the ride's id, or null. */
public class AcceptedProposalResponseEvent {

    private final Long rideId;

    public AcceptedProposalResponseEvent(Long rideId) {
        this.rideId = rideId;
    }

    public Long getRideId() {
        return rideId;
    }
}
