package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The email looks wrong to the backend; the rider may confirm it and send again with the override set. */
public class SuspiciousEmail extends APIError {

    public SuspiciousEmail() {
    }
}
