package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The payment method was refused; the announcement, if any, says why. */
public class CreditCardInvalid extends APIError {

    public CreditCardInvalid() {
    }
}
