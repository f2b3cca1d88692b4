package via.rider.frontend.entity.payment;

/** A one-time token from the payment provider that lets the backend charge the rider's method once. */
public class PaymentMethodNonce {

    private final String nonce;

    public PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }
}
