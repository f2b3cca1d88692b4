package via.rider.frontend.entity.purchase;

/** What a payment is asked for. */
public enum PaymentAction {
    PURCHASE_CREDIT,
    FIRST_RECURRING_PURCHASE_CREDIT
}
