package via.rider.model.payments;

/** The payment provider failed for a technical reason (not the rider's payment method). */
public class TechnicalIssueException extends Exception {
}
