package via.rider.tracking.analytics.events;

/** How the rider answered a purchase's confirmation. */
public interface PurchaseConfirmation {

    enum Confirmed implements PurchaseConfirmation {
        CONFIRMED
    }

    enum Cancelled implements PurchaseConfirmation {
        CANCELLED
    }
}
