package via.rider.util;

import com.forter.mobile.fortersdk.models.TrackType;

import via.rider.infra.analytics.AnalyticsLogger;

/** Records purchase-related actions (the fraud-prevention SDK's track calls), e.g. a promotion redeemed. */
public final class PurchaseAnalytics {

    private PurchaseAnalytics() {
    }

    public static void trackEvent(TrackType type, String value) {
        AnalyticsLogger.logCustomProperty("purchase_action", String.valueOf(type), value);
    }
}
