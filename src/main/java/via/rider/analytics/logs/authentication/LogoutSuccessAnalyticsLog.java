package via.rider.analytics.logs.authentication;

import via.rider.tracking.logs.AnalyticsLog;

/** The rider's session ended; the endpoint names where that was found. */
public class LogoutSuccessAnalyticsLog extends AnalyticsLog {

    public LogoutSuccessAnalyticsLog(String endpoint) {
        put("endpoint", endpoint);
    }

    @Override
    public String getName() {
        return "logout_success";
    }
}
