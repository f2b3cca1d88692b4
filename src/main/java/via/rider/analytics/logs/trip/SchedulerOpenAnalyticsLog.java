package via.rider.analytics.logs.trip;

import android.content.Context;

import via.rider.tracking.logs.AnalyticsLog;

/** The schedule picker was opened, from where (e.g. "edit_ride"). */
public class SchedulerOpenAnalyticsLog extends AnalyticsLog {

    /** What the booking's timetable showed when the picker was opened from it. */
    public static class TimetableAnalytics {
    }

    public SchedulerOpenAnalyticsLog(Context context, String origin, TimetableAnalytics timetableAnalytics) {
        put("origin", origin);
        put("from_timetable", timetableAnalytics != null);
    }

    @Override
    public String getName() {
        return "scheduler_open";
    }
}
