/*
 * Cancels a ride once a driver has taken it, posting the rider's credentials, client details, ride
 * id, city and ride supplier to "rides/cancel". The answer is mapped to CancelRideResponse and
 * delivered on the main thread.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Cancels the rider's ride once a driver took it. */
public class CancelRideRequest extends BaseRequest<CancelRideResponse> {

    private final WhoAmI whoAmI;
    private final ClientDetails clientDetails;
    private final Long rideId;
    private final Long cityId;
    /**
     * Sent in its JSON form; like every field here, it is omitted from the body when null because
     * BaseRequest uses NON_NULL.
     */
    private final RideSupplier rideSupplier;

    public CancelRideRequest(WhoAmI whoAmI, ClientDetails clientDetails, Long rideId, Long cityId, RideSupplier rideSupplier,
                             ResponseListener<CancelRideResponse> responseListener, ErrorListener errorListener) {
        super(CancelRideResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.clientDetails = clientDetails;
        this.rideId = rideId;
        this.cityId = cityId;
        this.rideSupplier = rideSupplier;
    }

    @Override
    protected String getPath() {
        return "rides/cancel";
    }
}
