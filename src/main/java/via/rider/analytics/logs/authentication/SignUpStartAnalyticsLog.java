package via.rider.analytics.logs.authentication;

import via.rider.tracking.logs.AnalyticsLog;

/** The sign-up form was opened, prefilled from a profile deeplink or not. */
public class SignUpStartAnalyticsLog extends AnalyticsLog {

    public SignUpStartAnalyticsLog(boolean fromDeeplink, String screenSource, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint) {
        put("from_deeplink", fromDeeplink);
        put("screen_source", screenSource);
        put("entry_point", entryPoint);
    }

    @Override
    public String getName() {
        return "sign_up_start";
    }
}
