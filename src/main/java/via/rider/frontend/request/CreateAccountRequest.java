/*
 * Carries sign-up data, client details, a tenant id, a location and a login entry point for a
 * request answered with CreateAccountResponse; the constructor sets every field once and getPath
 * names the target path.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Creates the rider's account (and its session) from the sign-up details. */
public class CreateAccountRequest extends BaseRequest<CreateAccountResponse> {

    private final RiderInfo riderInfo;
    private final ClientDetails clientDetails;
    private final String tenantId;
    private final LatLng location;
    private final String loginEntryPoint;

    /**
     * Here the listeners sit before loginEntryPoint, so the trailing String argument is the entry
     * point; every argument is stored as given, with no null checks.
     */
    public CreateAccountRequest(RiderInfo riderInfo, ClientDetails clientDetails, String tenantId, LatLng location,
                                ResponseListener<CreateAccountResponse> responseListener, ErrorListener errorListener,
                                String loginEntryPoint) {
        super(CreateAccountResponse.class, responseListener, errorListener);
        this.riderInfo = riderInfo;
        this.clientDetails = clientDetails;
        this.tenantId = tenantId;
        this.location = location;
        this.loginEntryPoint = loginEntryPoint;
    }

    @Override
    protected String getPath() {
        return "account/create";
    }
}
