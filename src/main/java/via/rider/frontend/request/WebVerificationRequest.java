/*
 * Gathers client details, environment name, tenant, the requested stage and the caller's locale
 * into a request for "verification/web", whose answer is read as a WebVerificationResponse.
 */
package via.rider.frontend.request;

import java.util.Locale;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Opens a web step (verification, or "add_payment_method"): the backend answers with its page. Error listener first. */
public class WebVerificationRequest extends BaseRequest<WebVerificationResponse> {

    private final ClientDetails clientDetails;
    private final String env;
    private final String tenantId;
    /**
     * Selects which web step the backend answers with; passed through unchanged.
     */
    private final String stage;
    /**
     * Kept as a language tag string rather than a Locale; for example Locale.US is stored as
     * "en-US".
     */
    private final String locale;
    private final WhoAmI whoAmI;

    /**
     * super receives the listeners in the opposite order to this parameter list, so swapping them
     * at a call site cannot be caught by position alone.
     */
    public WebVerificationRequest(ClientDetails clientDetails, String env, String tenantId, String stage, Locale locale,
                                  WhoAmI whoAmI, ErrorListener errorListener,
                                  ResponseListener<WebVerificationResponse> responseListener) {
        super(WebVerificationResponse.class, responseListener, errorListener);
        this.clientDetails = clientDetails;
        this.env = env;
        this.tenantId = tenantId;
        this.stage = stage;
        // A null locale yields a null tag instead of a NullPointerException from toLanguageTag.
        this.locale = locale != null ? locale.toLanguageTag() : null;
        this.whoAmI = whoAmI;
    }

    @Override
    protected String getPath() {
        return "verification/web";
    }
}
