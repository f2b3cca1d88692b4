/*
 * Captures identity, a foreground flag, client details, a location, a ride proposal id and a
 * force-refresh flag in one request answered with HeartBeatResponse; the constructor sets them
 * once and getPath returns a constant path.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Tells the backend the rider is here (and where) and asks for the current ride; sent by HeartBeatManager. */
public class HeartBeatRequest extends BaseRequest<HeartBeatResponse> {

    private final WhoAmI whoAmI;
    /**
     * Primitive booleans, here and for forceRefresh, always hold true or false, while
     * rideProposalId is a boxed Long that may be null.
     */
    private final boolean foreground;
    private final ClientDetails clientDetails;
    private final LatLng location;
    private final Long rideProposalId;
    private final boolean forceRefresh;

    /**
     * The two boolean parameters sit apart in the list, yet passing their values in each other's
     * places would still compile.
     */
    public HeartBeatRequest(WhoAmI whoAmI, boolean foreground, ClientDetails clientDetails, LatLng location,
                            Long rideProposalId, boolean forceRefresh,
                            ResponseListener<HeartBeatResponse> responseListener, ErrorListener errorListener) {
        super(HeartBeatResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.foreground = foreground;
        this.clientDetails = clientDetails;
        this.location = location;
        this.rideProposalId = rideProposalId;
        this.forceRefresh = forceRefresh;
    }

    @Override
    protected String getPath() {
        return "rides/heartbeat";
    }
}
