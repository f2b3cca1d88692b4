/*
 * Bundles identity, a tenant id, a purchase option id, a payment method id, client details and a
 * payment nonce in a request answered with MakePurchaseResponse; the constructor sets every field
 * once and getPath fixes the path.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.payment.PaymentMethodNonce;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Buys a ride credit offer, paid with the given payment method (null: the personal persona's
 * default), with the provider's nonce where the method needs one.
 */
public class PurchaseCreditRequest extends BaseRequest<MakePurchaseResponse> {

    private final WhoAmI whoAmI;
    private final String tenantId;
    /**
     * Primitive long, so a purchase option id is always present; a null Long passed as this
     * argument throws NullPointerException on unboxing before the constructor runs.
     */
    private final long purchaseOptionId;
    private final Long paymentMethodId;
    private final ClientDetails clientDetails;
    /**
     * This class accepts null here and does not tie its presence to the chosen payment method.
     */
    private final PaymentMethodNonce paymentMethodNonce;

    public PurchaseCreditRequest(WhoAmI whoAmI, String tenantId, long purchaseOptionId, Long paymentMethodId,
                                 ClientDetails clientDetails, PaymentMethodNonce paymentMethodNonce,
                                 ResponseListener<MakePurchaseResponse> responseListener, ErrorListener errorListener) {
        super(MakePurchaseResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.tenantId = tenantId;
        this.purchaseOptionId = purchaseOptionId;
        this.paymentMethodId = paymentMethodId;
        this.clientDetails = clientDetails;
        this.paymentMethodNonce = paymentMethodNonce;
    }

    @Override
    protected String getPath() {
        return "credit/purchase";
    }
}
