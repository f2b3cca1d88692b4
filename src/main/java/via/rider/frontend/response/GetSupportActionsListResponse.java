package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.support.SupportAction;

/** The support actions the backend offers for a ride. */
public class GetSupportActionsListResponse {

    private List<SupportAction> actions;

    public List<SupportAction> getActions() {
        return actions;
    }
}
