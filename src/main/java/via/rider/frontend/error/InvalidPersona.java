package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The profile named is not one the rider can change or remove. */
public class InvalidPersona extends APIError {

    public InvalidPersona() {
    }
}
