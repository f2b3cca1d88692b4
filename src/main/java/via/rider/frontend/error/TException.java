package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The backend could not answer at all; the screen that asked closes. */
public class TException extends APIError {

    public TException() {
    }
}
