package via.rider.analytics.logs.authentication;

import via.rider.tracking.logs.AnalyticsLog;

/** The ways to sign in that the welcome screen shows. */
public class AuthOptionsAnalyticsLog extends AnalyticsLog {

    public AuthOptionsAnalyticsLog(String visibleAuthOptions) {
        put("visible_auth_options", visibleAuthOptions);
    }

    @Override
    public String getName() {
        return "auth_options";
    }
}
