package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The payment method needs the rider's tax id (CPF), which is missing. */
public class TouristMissingCPFError extends APIError {

    public TouristMissingCPFError() {
    }
}
