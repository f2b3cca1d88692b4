/*
 * Bundles the caller's identity, the tenant, the phone number split into local number and country
 * code, the delivery channel, client details and sign-up type into one immutable request for the
 * path "verification/send". The answer is read as a VerificationResponse, the same type
 * VerifyCodeRequest uses, so sending a code and checking it share one response shape.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.response.VerificationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Asks the backend to send a phone code by SMS or by a call. */
public class SmsVerificationRequest extends BaseRequest<VerificationResponse> {

    private final WhoAmI whoAmI;
    private final String phoneNumber;
    private final String countryPhoneCode;
    /**
     * Chooses between an SMS and a call for delivering the code.
     */
    private final VerificationType verificationType;
    private final String tenantId;
    private final ClientDetails clientDetails;
    private final String signUpType;

    /**
     * signUpType comes last, after the two listeners, unlike the other request values, so callers
     * must pass it in that position.
     */
    public SmsVerificationRequest(WhoAmI whoAmI, String phoneNumber, String countryPhoneCode,
                                  VerificationType verificationType, String tenantId, ClientDetails clientDetails,
                                  ResponseListener<VerificationResponse> responseListener, ErrorListener errorListener,
                                  String signUpType) {
        super(VerificationResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.phoneNumber = phoneNumber;
        this.countryPhoneCode = countryPhoneCode;
        this.verificationType = verificationType;
        this.tenantId = tenantId;
        this.clientDetails = clientDetails;
        this.signUpType = signUpType;
    }

    @Override
    protected String getPath() {
        return "verification/send";
    }
}
