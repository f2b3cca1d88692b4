package via.rider.model;

import via.rider.frontend.entity.ride.RideProposal;

/** A row of the proposals list: the proposal, and whether the rider picked it. */
public class ProposalItem {

    private final RideProposal proposal;
    private boolean selected;

    public ProposalItem(RideProposal proposal) {
        this.proposal = proposal;
    }

    public RideProposal getProposal() {
        return proposal;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
