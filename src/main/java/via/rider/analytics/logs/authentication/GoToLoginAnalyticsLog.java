package via.rider.analytics.logs.authentication;

import via.rider.tracking.logs.AnalyticsLog;

/** The rider left sign-up for the login screen. */
public class GoToLoginAnalyticsLog extends AnalyticsLog {

    public GoToLoginAnalyticsLog(String screenSource) {
        put("screen_source", screenSource);
    }

    @Override
    public String getName() {
        return "go_to_login";
    }
}
