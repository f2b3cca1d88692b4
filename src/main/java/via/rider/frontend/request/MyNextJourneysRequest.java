/*
 * Holds identity, a city id and a tenant id for a request answered with
 * PrescheduledRecurringSeriesRidesResponse; no client details are carried, unlike most requests
 * here.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.response.PrescheduledRecurringSeriesRidesResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Loads the rider's upcoming scheduled rides. */
public class MyNextJourneysRequest extends BaseRequest<PrescheduledRecurringSeriesRidesResponse> {

    private final WhoAmI whoAmI;
    private final Long cityId;
    private final String tenantId;

    /**
     * cityId and tenantId differ in type, Long against String, so the compiler rejects them being
     * swapped.
     */
    public MyNextJourneysRequest(WhoAmI whoAmI, Long cityId, String tenantId,
                                 ResponseListener<PrescheduledRecurringSeriesRidesResponse> responseListener,
                                 ErrorListener errorListener) {
        super(PrescheduledRecurringSeriesRidesResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.cityId = cityId;
        this.tenantId = tenantId;
    }

    /**
     * The same path on every call.
     */
    @Override
    protected String getPath() {
        return "rides/prescheduled/upcoming";
    }
}
