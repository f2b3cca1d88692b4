package via.rider.frontend.entity.rider.configurations;

import java.util.HashMap;
import java.util.List;

import via.rider.frontend.entity.ride.recurring.DisplayStatus;
import via.rider.frontend.entity.ride.recurring.NextRidesVisibleTab;

/** App-wide switches from the rider configuration. */
public class AppConfigurationMap {

    private boolean webPaymentProcessor;
    private List<NextRidesVisibleTab> nextRidesVisibleTabs;
    /** The statuses of upcoming rides, with their colours, by type. */
    private HashMap<String, DisplayStatus> displayStatusMap;
    /** The booking types offered, e.g. "TODAY_NOW" (a ride now) and "PRESCHEDULED". */
    private List<String> bookingTypes;

    /** True when payment methods are added on the payment provider's web page. */
    public boolean isWebPaymentProcessor() {
        return webPaymentProcessor;
    }

    /** The upcoming rides screen's tabs; none listed means both. */
    public List<NextRidesVisibleTab> getNextRidesVisibleTabs() {
        return nextRidesVisibleTabs;
    }

    public HashMap<String, DisplayStatus> getDisplayStatusMap() {
        return displayStatusMap;
    }

    public List<String> getBookingTypes() {
        return bookingTypes;
    }
}
