/*
 * Bundles a location and client details into a request answered with CityByLocationResponse; the
 * constructor fills both fields once and getPath supplies a constant path.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.response.CityByLocationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Finds the city that serves a location. */
public class CityByLocationRequest extends BaseRequest<CityByLocationResponse> {

    private final LatLng location;
    private final ClientDetails clientDetails;

    public CityByLocationRequest(LatLng location, ClientDetails clientDetails,
                                 ResponseListener<CityByLocationResponse> responseListener, ErrorListener errorListener) {
        // The Class token carries the response type at runtime, which the erased generic parameter
        // cannot do.
        super(CityByLocationResponse.class, responseListener, errorListener);
        this.location = location;
        this.clientDetails = clientDetails;
    }

    @Override
    protected String getPath() {
        return "city/by-location";
    }
}
