package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The phone code could not be sent or checked for a reason the rider can't fix (support can help). */
public class PhoneVerificationGeneralError extends APIError {

    public PhoneVerificationGeneralError() {
    }
}
