package via.rider.analytics.logs.authentication;

import via.rider.tracking.logs.AnalyticsLog;

/** The rider tapped log out. */
public class LogoutClickAnalyticsLog extends AnalyticsLog {

    @Override
    public String getName() {
        return "logout_click";
    }
}
