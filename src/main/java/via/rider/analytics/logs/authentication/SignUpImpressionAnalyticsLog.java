package via.rider.analytics.logs.authentication;

import via.rider.tracking.logs.AnalyticsLog;

/** The account was created; the payment type is there when a payment method came with it. */
public class SignUpImpressionAnalyticsLog extends AnalyticsLog {

    public SignUpImpressionAnalyticsLog(String paymentType, String screenSource, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint) {
        this(screenSource, entryPoint);
        put("payment_type", paymentType);
    }

    public SignUpImpressionAnalyticsLog(String screenSource, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint) {
        put("screen_source", screenSource);
        put("entry_point", entryPoint);
    }

    @Override
    public String getName() {
        return "sign_up_impression";
    }
}
