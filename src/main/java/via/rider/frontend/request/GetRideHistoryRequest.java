/*
 * Bundles identity, a city id and client details into a request answered with
 * GetRideHistoryResponse; the fields are final and assigned once.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.GetRideHistoryResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** The signed-in rider's ride history. */
public class GetRideHistoryRequest extends BaseRequest<GetRideHistoryResponse> {

    private final WhoAmI whoAmI;
    /**
     * A boxed Long, so it may be null; the constructor stores whatever it receives.
     */
    private final Long cityId;
    private final ClientDetails clientDetails;

    public GetRideHistoryRequest(WhoAmI whoAmI, Long cityId, ClientDetails clientDetails,
                                 ResponseListener<GetRideHistoryResponse> responseListener, ErrorListener errorListener) {
        super(GetRideHistoryResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.cityId = cityId;
        this.clientDetails = clientDetails;
    }

    /**
     * A constant path, the same for every instance whatever its city or identity.
     */
    @Override
    protected String getPath() {
        return "history/rides";
    }
}
