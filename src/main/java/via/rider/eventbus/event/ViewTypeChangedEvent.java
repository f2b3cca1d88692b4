package via.rider.eventbus.event;

import via.rider.components.map.SuggestedProposalView;

/** The proposals view finished switching to another panel. */
public class ViewTypeChangedEvent {

    private final SuggestedProposalView.ViewType viewType;

    public ViewTypeChangedEvent(SuggestedProposalView.ViewType viewType) {
        this.viewType = viewType;
    }
}
