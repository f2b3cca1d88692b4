package via.rider.frontend.response;

import via.rider.frontend.entity.ride.Error;
import via.rider.frontend.entity.weblogin.ExistingRiderAccount;
import via.rider.frontend.entity.weblogin.NewRiderAccount;

/** One of: the existing account the outside sign-in belongs to, a new account to sign up, or an error. */
public class ExternalLoginValidateResponse {

    private ExistingRiderAccount existingRiderAccount;
    private NewRiderAccount newRiderAccount;
    private Error error;

    public ExistingRiderAccount getExistingRiderAccount() {
        return existingRiderAccount;
    }

    public NewRiderAccount getNewRiderAccount() {
        return newRiderAccount;
    }

    public Error getError() {
        return error;
    }
}
