/*
 * Pairs the code the rider typed with the phone number and country code, plus identity, tenant,
 * client details and the login entry point, for the path "verification/verify". It shares
 * VerificationResponse with SmsVerificationRequest.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.VerificationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Checks the phone code the rider typed; a wrong code is a response with isSuccess() false, not an error. */
public class VerifyCodeRequest extends BaseRequest<VerificationResponse> {

    private final WhoAmI whoAmI;
    private final String phoneNumber;
    private final String countryPhoneCode;
    /**
     * The code exactly as typed; no trimming or format check happens here.
     */
    private final String code;
    private final String tenantId;
    private final ClientDetails clientDetails;
    private final String loginEntryPoint;

    /**
     * loginEntryPoint trails the two listeners, as signUpType does in SmsVerificationRequest, so
     * arguments must follow this exact order.
     */
    public VerifyCodeRequest(WhoAmI whoAmI, String phoneNumber, String countryPhoneCode, String code, String tenantId,
                             ClientDetails clientDetails, ResponseListener<VerificationResponse> responseListener,
                             ErrorListener errorListener, String loginEntryPoint) {
        super(VerificationResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.phoneNumber = phoneNumber;
        this.countryPhoneCode = countryPhoneCode;
        this.code = code;
        this.tenantId = tenantId;
        this.clientDetails = clientDetails;
        this.loginEntryPoint = loginEntryPoint;
    }

    @Override
    protected String getPath() {
        return "verification/verify";
    }
}
