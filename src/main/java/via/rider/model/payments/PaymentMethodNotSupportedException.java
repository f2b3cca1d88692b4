package via.rider.model.payments;

/** The payment provider cannot create a token for the chosen payment method. */
public class PaymentMethodNotSupportedException extends Exception {

    public PaymentMethodNotSupportedException(String message) {
        super(message);
    }
}
