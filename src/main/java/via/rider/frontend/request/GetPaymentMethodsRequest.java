/*
 * Pairs an email with identity, tenant id and client details in a request answered with
 * GetPaymentMethodsResponse; the constructor stores the four values and getPath fixes the path.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.GetPaymentMethodsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** The payment methods the rider (signed in, or signing up with this e-mail) can add. */
public class GetPaymentMethodsRequest extends BaseRequest<GetPaymentMethodsResponse> {

    /**
     * Held alongside whoAmI rather than in place of it; either may be null, since the constructor
     * checks neither.
     */
    private final String email;
    private final WhoAmI whoAmI;
    private final String tenantId;
    private final ClientDetails clientDetails;

    /**
     * email is the first parameter, ahead of whoAmI, unlike the identity-first order of the other
     * requests here.
     */
    public GetPaymentMethodsRequest(String email, WhoAmI whoAmI, String tenantId, ClientDetails clientDetails,
                                    ResponseListener<GetPaymentMethodsResponse> responseListener,
                                    ErrorListener errorListener) {
        super(GetPaymentMethodsResponse.class, responseListener, errorListener);
        this.email = email;
        this.whoAmI = whoAmI;
        this.tenantId = tenantId;
        this.clientDetails = clientDetails;
    }

    @Override
    protected String getPath() {
        return "payment-methods/list";
    }
}
