package via.rider.payments;

/**
 * The payment provider that turns the rider's card into a one-time token (a nonce) for the
 * backend. The app calls the provider only through this interface; {@link #get()} gives the one
 * in use (the stand-in in stubs/, as the provider's SDK can't be had here).
 */
public interface PaymentTokenProvider {

    static PaymentTokenProvider get() {
        return StandInPaymentTokenProvider.INSTANCE;
    }

    /**
     * Asks for a token for the card, as the rider typed it (all null for a wallet, e.g. Google Pay,
     * whose own sheet gives the card: a nonce for one payment). The callback gets either the token
     * or the provider's error, once.
     */
    void createToken(String cardNumber, String expirationDate, String cvv, String cardHolderName, Callback callback);

    interface Callback {

        void onToken(String token);

        void onError(Exception error);
    }
}
