package via.rider.frontend.error;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.error.APIError;

/** The phone code could not be sent or checked because of what the rider entered, e.g. an illegal number. */
public class PhoneVerificationUserError extends APIError {

    @JsonProperty("illegal_phone")
    private Boolean mIllegalPhone;

    public PhoneVerificationUserError() {
    }

    public Boolean isIllegalPhone() {
        return mIllegalPhone;
    }
}
