/*
 * Builds a configuration request from only a tenant id and client details, answered with
 * GetRiderConfigurationResponse; it takes no WhoAmI, unlike most requests here.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Loads the rider app's configuration (sign-up, phone code, integrations, legal pages). */
public class GetRiderConfigurationRequest extends BaseRequest<GetRiderConfigurationResponse> {

    private final String tenantId;
    private final ClientDetails clientDetails;

    public GetRiderConfigurationRequest(String tenantId, ClientDetails clientDetails,
                                        ResponseListener<GetRiderConfigurationResponse> responseListener,
                                        ErrorListener errorListener) {
        // The Class token carries the response type at runtime, which the erased generic parameter
        // cannot do.
        super(GetRiderConfigurationResponse.class, responseListener, errorListener);
        this.tenantId = tenantId;
        this.clientDetails = clientDetails;
    }

    @Override
    protected String getPath() {
        return "configuration/rider";
    }
}
