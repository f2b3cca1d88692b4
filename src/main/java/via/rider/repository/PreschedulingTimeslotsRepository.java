package via.rider.repository;

import java.util.Collections;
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

    /** Whether a ride now and a ride scheduled ahead are both offered. */
    public boolean containsBothImmediateAndScheduleBookingTypes() {
        List<String> types = ViaRiderApplication.getInstance().getConfigurationRepository().getAppConfigurationMap().getBookingTypes();
        return containsTodayNowBookingType() && types.contains("PRESCHEDULED");
    }

    /** How a scheduled ride's time is given: this service times rides by their pickup. */
    public List<String> getSupportedTimeslotMethods() {
        return Collections.singletonList("pickup");
    }
}
