package via.rider.analytics.logs.tickets;

import via.rider.tracking.logs.AnalyticsLog;

/** A ticket's image could not be loaded. */
public class TicketsLoadUrlErrorAnalyticsEvent extends AnalyticsLog {

    @Override
    public String getName() {
        return "tickets_load_url_error";
    }
}
