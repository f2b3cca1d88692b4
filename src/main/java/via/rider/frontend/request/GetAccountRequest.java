/*
 * Wraps identity, a tenant id and client details in a request answered with GetAccountResponse;
 * the constructor sets every field once and getPath returns a constant path.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** The signed-in rider's account. */
public class GetAccountRequest extends BaseRequest<GetAccountResponse> {

    private final WhoAmI whoAmI;
    private final String tenantId;
    private final ClientDetails clientDetails;

    public GetAccountRequest(WhoAmI whoAmI, String tenantId, ClientDetails clientDetails,
                             ResponseListener<GetAccountResponse> responseListener, ErrorListener errorListener) {
        // The response Class token is needed because the generic type argument is erased at
        // runtime.
        super(GetAccountResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.tenantId = tenantId;
        this.clientDetails = clientDetails;
    }

    @Override
    protected String getPath() {
        return "account/get";
    }
}
