/*
 * Combines identity, tenant id and client details with a phone number string and PhoneDetails in a
 * request answered with NewPhoneValidResponse; the constructor stores all five and getPath fixes
 * the path.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.response.NewPhoneValidResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Checks a new phone number for the signed-in rider; the answer says whether it must be verified by a code first. */
public class NewPhoneValidationRequest extends BaseRequest<NewPhoneValidResponse> {

    private final WhoAmI whoAmI;
    private final String tenantId;
    private final ClientDetails clientDetails;
    /**
     * The number is held as a raw String next to the structured PhoneDetails; this class does not
     * check that the two agree.
     */
    private final String phoneNumber;
    private final PhoneDetails phoneDetails;

    public NewPhoneValidationRequest(WhoAmI whoAmI, String tenantId, ClientDetails clientDetails, String phoneNumber, PhoneDetails phoneDetails,
                                     ResponseListener<NewPhoneValidResponse> responseListener, ErrorListener errorListener) {
        // Class token for the response, needed because BaseRequest's type parameter is erased.
        super(NewPhoneValidResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.tenantId = tenantId;
        this.clientDetails = clientDetails;
        this.phoneNumber = phoneNumber;
        this.phoneDetails = phoneDetails;
    }

    @Override
    protected String getPath() {
        return "profile/phone/validate";
    }
}
