/*
 * Sends each event to AnalyticsLogger as a custom event, with its name, event type and string
 * parameters, through one shared instance.
 */
package via.rider.tracking;

import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.tracking.logs.AnalyticsLog;

public final class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackAnalyticsLog(AnalyticsLog log) {
        AnalyticsLogger.logCustomEvent(log.getName(), log.getEventType(), log.getParameters());
    }
}
