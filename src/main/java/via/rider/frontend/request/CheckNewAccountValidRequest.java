package via.rider.frontend.request;

import java.util.List;

import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.ExternalLoginDetails;
import via.rider.frontend.response.CheckNewAccountValidResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Asks whether a new account may be created with these details, before any of it is stored.
 * Answered with AccountExistsError, or SuspiciousEmail unless the contact details override it.
 */
public class CheckNewAccountValidRequest extends BaseRequest<CheckNewAccountValidResponse> {

    private final ContactDetails contactDetails;
    private final String password;
    private final PersonName personName;
    private final ClientDetails clientDetails;
    private final String tenantId;
    private final ExternalLoginDetails externalLoginDetails;
    private final boolean blockedSignUp;
    private final List<String> acceptedAgreements;

    /**
     * @param requestErrorHandler the screen's shared handler (e.g. for an expired session); it sees
     *                            each error before errorListener does, and shows nothing itself
     */
    public CheckNewAccountValidRequest(ContactDetails contactDetails, String password, PersonName personName,
                                       ClientDetails clientDetails, String tenantId,
                                       ExternalLoginDetails externalLoginDetails, boolean blockedSignUp,
                                       List<String> acceptedAgreements,
                                       ResponseListener<CheckNewAccountValidResponse> responseListener,
                                       ErrorListener errorListener, ErrorListener requestErrorHandler) {
        super(CheckNewAccountValidResponse.class, responseListener, error -> {
            if (requestErrorHandler != null) {
                requestErrorHandler.onErrorResponse(error);
            }
            if (errorListener != null) {
                errorListener.onErrorResponse(error);
            }
        });
        this.contactDetails = contactDetails;
        this.password = password;
        this.personName = personName;
        this.clientDetails = clientDetails;
        this.tenantId = tenantId;
        this.externalLoginDetails = externalLoginDetails;
        this.blockedSignUp = blockedSignUp;
        this.acceptedAgreements = acceptedAgreements;
    }

    @Override
    protected String getPath() {
        return "account/check";
    }
}
