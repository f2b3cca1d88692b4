package via.rider.analytics.logs.authentication;

import via.rider.tracking.logs.AnalyticsLog;

/** A promo code came back from the promo code screen (empty when none was chosen). */
public class PromoCodeSelectedLog extends AnalyticsLog {

    public PromoCodeSelectedLog(String promoCode) {
        put("promo_code", promoCode);
    }

    @Override
    public String getName() {
        return "promo_code_selected";
    }
}
