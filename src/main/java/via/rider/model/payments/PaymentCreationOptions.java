package via.rider.model.payments;

/**
 * Options the payment provider needs to create a payment method token. The sign-up screen passes
 * none (null); no option is read yet.
 */
public class PaymentCreationOptions {
}
