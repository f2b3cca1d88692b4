/*
 * Wraps identity, a tenant id and client details in a request answered with
 * ResendEmailVerificationResponse; it carries no email of its own.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.ResendEmailVerificationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Sends the email verification message to the rider's email again. */
public class ResendEmailVerificationRequest extends BaseRequest<ResendEmailVerificationResponse> {

    private final WhoAmI whoAmI;
    private final String tenantId;
    private final ClientDetails clientDetails;

    public ResendEmailVerificationRequest(WhoAmI whoAmI, String tenantId, ClientDetails clientDetails,
                                          ResponseListener<ResendEmailVerificationResponse> responseListener, ErrorListener errorListener) {
        // The response Class token carries the generic type at runtime; both listeners go straight
        // to BaseRequest.
        super(ResendEmailVerificationResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.tenantId = tenantId;
        this.clientDetails = clientDetails;
    }

    /**
     * A constant path, the same for every instance.
     */
    @Override
    protected String getPath() {
        return "profile/email/resend";
    }
}
