package via.rider.tracking.logs.signup;

import via.rider.tracking.logs.AnalyticsLog;

/** A card was scanned with the camera; whether it reached a card form. */
public class CreditCardScannedLog extends AnalyticsLog {

    public CreditCardScannedLog(boolean cardScanned) {
        put("card_scanned", cardScanned);
    }

    @Override
    public String getName() {
        return "credit_card_scanned";
    }
}
