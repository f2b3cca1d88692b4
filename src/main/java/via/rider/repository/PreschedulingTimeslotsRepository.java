package via.rider.repository;

import java.util.List;

import via.rider.ViaRiderApplication;

/** What the rider configuration says about booking times: whether a ride now is offered beside scheduled ones. */
public final class PreschedulingTimeslotsRepository {

    private static final PreschedulingTimeslotsRepository INSTANCE = new PreschedulingTimeslotsRepository();

    private PreschedulingTimeslotsRepository() {
    }

    public static PreschedulingTimeslotsRepository getInstance() {
        return INSTANCE;
    }

    public boolean containsTodayNowBookingType() {
        List<String> types = ViaRiderApplication.getInstance().getConfigurationRepository().getAppConfigurationMap().getBookingTypes();
        return types != null && types.contains("TODAY_NOW");
    }
}
