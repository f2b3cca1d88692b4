/*
 * Names one ride and one support action id, with identity, city and client details, in a request
 * answered with GetSupportActionDetailsResponse; the constructor sets the five fields once and
 * getPath returns a constant path.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.GetSupportActionDetailsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** The screen of one support action for one of the rider's rides. */
public class GetSupportActionDetailsRequest extends BaseRequest<GetSupportActionDetailsResponse> {

    private final WhoAmI whoAmI;
    private final Long cityId;
    private final ClientDetails clientDetails;
    /**
     * rideId is a boxed Long and actionId a String; both are stored as given, with no check that
     * either is present.
     */
    private final Long rideId;
    private final String actionId;

    public GetSupportActionDetailsRequest(WhoAmI whoAmI, Long cityId, ClientDetails clientDetails, Long rideId,
                                          String actionId,
                                          ResponseListener<GetSupportActionDetailsResponse> responseListener,
                                          ErrorListener errorListener) {
        super(GetSupportActionDetailsResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.cityId = cityId;
        this.clientDetails = clientDetails;
        this.rideId = rideId;
        this.actionId = actionId;
    }

    @Override
    protected String getPath() {
        return "support/action-details";
    }
}
