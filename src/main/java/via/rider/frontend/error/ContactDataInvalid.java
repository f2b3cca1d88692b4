package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The contact or sign-in data sent is not accepted (e.g. a wrong current password). */
public class ContactDataInvalid extends APIError {

    public ContactDataInvalid() {
    }
}
