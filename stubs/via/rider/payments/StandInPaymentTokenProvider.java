/*
 * Stand-in for the payment provider's SDK that turns a card into a token (billing: a real provider
 * would charge cards, and its servers can't be had here). It declines every card, failing with the
 * provider's CheckoutException, unless a run or a test approves cards with
 * setApprovedTokenForTesting. It calls back at once, on the caller's thread.
 */
package via.rider.payments;

import androidx.annotation.Nullable;

import com.adyen.checkout.core.exception.CheckoutException;

public final class StandInPaymentTokenProvider implements PaymentTokenProvider {

    static final StandInPaymentTokenProvider INSTANCE = new StandInPaymentTokenProvider();

    @Nullable
    private static volatile String approvedToken;

    private StandInPaymentTokenProvider() {
    }

    /** The stand-in's own call: every later card gets this token; null declines cards again. */
    public static void setApprovedTokenForTesting(@Nullable String token) {
        approvedToken = token;
    }

    @Override
    public void createToken(String cardNumber, String expirationDate, String cvv, String cardHolderName, Callback callback) {
        String token = approvedToken;
        if (token == null) {
            callback.onError(new CheckoutException("The card was declined by the payment provider"));
        } else {
            callback.onToken(token);
        }
    }
}
