package via.rider.tracking.analytics.events;

import via.rider.tracking.logs.AnalyticsLog;

/** The ride credit screen opened, and from where (the side menu or an announcement). */
public class ScreenOpenedEvent extends AnalyticsLog {

    public ScreenOpenedEvent(String screenSource) {
        put("screen_source", screenSource);
    }

    @Override
    public String getName() {
        return "ride_credit_screen_opened";
    }
}
