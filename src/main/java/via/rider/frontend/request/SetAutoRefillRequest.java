/*
 * Carries the values for switching ride credit auto-refill, all fixed at construction since every
 * field is final, and names the backend path the call goes to. The constructor gives BaseRequest
 * SetAutoRefillResponse.class as the type of the answer, together with both listeners, and getPath
 * returns the relative path "credit/auto-refill".
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.payment.PaymentMethodNonce;
import via.rider.frontend.response.SetAutoRefillResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Turns ride credit auto-refill on (with the provider's nonce where the method needs one) or off. */
public class SetAutoRefillRequest extends BaseRequest<SetAutoRefillResponse> {

    private final WhoAmI whoAmI;
    private final String tenantId;
    /**
     * true turns auto-refill on and false turns it off; being a primitive, it has no unset or null
     * state.
     */
    private final boolean autoRefill;
    private final ClientDetails clientDetails;
    /**
     * Stored as given, with no check for null.
     */
    private final PaymentMethodNonce paymentMethodNonce;

    public SetAutoRefillRequest(WhoAmI whoAmI, String tenantId, boolean autoRefill, ClientDetails clientDetails,
                                PaymentMethodNonce paymentMethodNonce,
                                ResponseListener<SetAutoRefillResponse> responseListener, ErrorListener errorListener) {
        super(SetAutoRefillResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.tenantId = tenantId;
        this.autoRefill = autoRefill;
        this.clientDetails = clientDetails;
        this.paymentMethodNonce = paymentMethodNonce;
    }

    @Override
    protected String getPath() {
        return "credit/auto-refill";
    }
}
