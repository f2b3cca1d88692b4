/*
 * Ties one ride id to identity, city and client details in a request answered with
 * GetSupportActionsListResponse; the fields are final and filled by the constructor.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** The support actions the backend offers for one of the rider's rides. */
public class GetSupportActionsListRequest extends BaseRequest<GetSupportActionsListResponse> {

    private final WhoAmI whoAmI;
    private final Long cityId;
    private final ClientDetails clientDetails;
    /**
     * Unlike the details and execute requests, no action id is held here: the ride id is the only
     * selector.
     */
    private final Long rideId;

    public GetSupportActionsListRequest(WhoAmI whoAmI, Long cityId, ClientDetails clientDetails, Long rideId,
                                        ResponseListener<GetSupportActionsListResponse> responseListener,
                                        ErrorListener errorListener) {
        // The Class literal must name the same type as the generic argument, or the two would
        // disagree at runtime.
        super(GetSupportActionsListResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.cityId = cityId;
        this.clientDetails = clientDetails;
        this.rideId = rideId;
    }

    @Override
    protected String getPath() {
        return "support/actions";
    }
}
