package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The credentials were refused (e.g. a wrong password or an expired session). */
public class AuthError extends APIError {

    public AuthError() {
    }
}
