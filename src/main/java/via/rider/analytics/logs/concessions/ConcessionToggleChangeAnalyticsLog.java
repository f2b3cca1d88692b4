package via.rider.analytics.logs.concessions;

import via.rider.tracking.logs.AnalyticsLog;

/** The rider switched a concession (e.g. WAV) on or off: its title, the new value, and the source or result. */
public class ConcessionToggleChangeAnalyticsLog extends AnalyticsLog {

    public ConcessionToggleChangeAnalyticsLog(String title, String value, String sourceOrResult,
                                              String concessionType, String concessionId) {
        put("title", title);
        put("value", value);
        put(getName().endsWith("result") ? "result" : "source", sourceOrResult);
        put("concession_type", concessionType);
        put("concession_id", concessionId);
    }

    @Override
    public String getName() {
        return "concession_toggle_change";
    }
}
