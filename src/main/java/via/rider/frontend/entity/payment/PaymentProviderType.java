package via.rider.frontend.entity.payment;

/** The provider behind a payment method; a generic wallet has its own input fields at sign-up. */
public enum PaymentProviderType {
    GENERIC_WALLET
}
