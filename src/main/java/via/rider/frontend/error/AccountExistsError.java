package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** An account with this email or phone exists already. */
public class AccountExistsError extends APIError {

    public AccountExistsError() {
    }
}
