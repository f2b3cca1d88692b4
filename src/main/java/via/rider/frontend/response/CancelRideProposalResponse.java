package via.rider.frontend.response;

/** The proposal's booking was cancelled (nothing more is read). */
public class CancelRideProposalResponse {
}
