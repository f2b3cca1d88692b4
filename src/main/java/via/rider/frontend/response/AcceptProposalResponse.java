package via.rider.frontend.response;

/** The booking's answer: the ride's id, or the message when no driver of that kind exists (nothing for a booking ahead). */
public class AcceptProposalResponse {

    private Long rideId;
    private String noAvailableDriverMessage;

    public Long getRideId() {
        return rideId;
    }

    public String getNoAvailableDriverMessage() {
        return noAvailableDriverMessage;
    }
}
