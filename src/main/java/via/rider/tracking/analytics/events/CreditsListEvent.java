package via.rider.tracking.analytics.events;

import via.rider.tracking.logs.AnalyticsLog;

/** A ride credit offer of the list was confirmed or cancelled. */
public class CreditsListEvent extends AnalyticsLog {

    private final String name;

    public CreditsListEvent(String name, int position, long optionId, PurchaseConfirmation confirmation) {
        this.name = name;
        put("position", position);
        put("option_id", optionId);
        put("confirmation", confirmation);
    }

    @Override
    public String getName() {
        return name;
    }
}
