/*
 * Wraps identity, a tenant id and client details in a request answered with LogoutResponse; the
 * constructor sets each field once.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.LogoutResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Ends the rider's session on the backend: its token is no longer accepted. */
public class LogoutRequest extends BaseRequest<LogoutResponse> {

    private final WhoAmI whoAmI;
    private final String tenantId;
    private final ClientDetails clientDetails;

    public LogoutRequest(WhoAmI whoAmI, String tenantId, ClientDetails clientDetails,
                         ResponseListener<LogoutResponse> responseListener, ErrorListener errorListener) {
        // The response Class token ties the erased generic type to a runtime class.
        super(LogoutResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.tenantId = tenantId;
        this.clientDetails = clientDetails;
    }

    /**
     * Returns a constant, so every instance targets the same path.
     */
    @Override
    protected String getPath() {
        return "auth/logout";
    }
}
