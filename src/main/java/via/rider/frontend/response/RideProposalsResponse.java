package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.ride.RideProposal;

/** The rides offered for a trip. */
public class RideProposalsResponse {

    private List<RideProposal> proposals;

    public List<RideProposal> getProposals() {
        return proposals;
    }
}
