/*
 * Cancels a proposal's booking while a driver is still being searched for. It posts whoAmI,
 * rideProposalId, clientDetails and cityId to "rides/proposal/cancel", and the reply becomes
 * CancelRideProposalResponse, delivered on the main thread.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.CancelRideProposalResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Cancels the booking of a proposal while a driver is searched for. */
public class CancelRideProposalRequest extends BaseRequest<CancelRideProposalResponse> {

    private final WhoAmI whoAmI;
    /**
     * A boxed Long, unlike the primitive id in AcceptProposalRequest, so a null id is dropped from
     * the body rather than sent as 0.
     */
    private final Long rideProposalId;
    private final ClientDetails clientDetails;
    private final Long cityId;

    public CancelRideProposalRequest(WhoAmI whoAmI, Long rideProposalId, ClientDetails clientDetails, Long cityId,
                                     ResponseListener<CancelRideProposalResponse> responseListener, ErrorListener errorListener) {
        super(CancelRideProposalResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.rideProposalId = rideProposalId;
        this.clientDetails = clientDetails;
        this.cityId = cityId;
    }

    @Override
    protected String getPath() {
        return "rides/proposal/cancel";
    }
}
