package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The payment did not go through (e.g. no payment method); the announcement, if any, says why. */
public class PaymentError extends APIError {

    public PaymentError() {
    }
}
