package via.rider.frontend.entity.payment;

/** Whether sign-up asks for a payment method: not at all, optionally (skippable) or always. */
public enum BillingType {
    NONE,
    OPTIONAL,
    REQUIRED
}
