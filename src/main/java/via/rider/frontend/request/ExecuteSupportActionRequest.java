/*
 * Identifies one support action on one ride, with the caller's identity, city, client details and
 * an action-set version, for a request answered with ExecuteSupportActionResponse; the constructor
 * stores all six values and getPath returns a constant path.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.ExecuteSupportActionResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Runs a support action on the backend for one of the rider's rides. */
public class ExecuteSupportActionRequest extends BaseRequest<ExecuteSupportActionResponse> {

    private final WhoAmI whoAmI;
    private final Long cityId;
    private final ClientDetails clientDetails;
    /** The version of the support actions the app knows, as the caller gives it. */
    private final String version;
    private final Long rideId;
    private final String actionId;

    /**
     * Argument order matters: version comes before rideId and actionId, and because both are
     * Strings, passing version and actionId in each other's places still compiles.
     */
    public ExecuteSupportActionRequest(WhoAmI whoAmI, Long cityId, ClientDetails clientDetails, String version,
                                       Long rideId, String actionId,
                                       ResponseListener<ExecuteSupportActionResponse> responseListener,
                                       ErrorListener errorListener) {
        super(ExecuteSupportActionResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.cityId = cityId;
        this.clientDetails = clientDetails;
        this.version = version;
        this.rideId = rideId;
        this.actionId = actionId;
    }

    @Override
    protected String getPath() {
        return "support/execute";
    }
}
