/*
 * Packages identity, a city id, a scheduled ride, a series-wide flag and client details for a
 * request answered with PrescheduledRecurringRideResponse; the constructor stores them once and
 * getPath returns a constant path.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Moves a scheduled ride (same id) to the time it now carries, or with editAllInSeries its series' rides from it on. */
public class PrescheduledRideEditRequest extends BaseRequest<PrescheduledRecurringRideResponse> {

    private final WhoAmI whoAmI;
    private final Long cityId;
    /**
     * Holds the caller's ride object itself, not a copy, so changes made to that object after
     * construction show up through this field.
     */
    private final PrescheduledRecurringSeriesRide prescheduledRecurringSeriesRide;
    private final boolean editAllInSeries;
    private final ClientDetails clientDetails;

    /**
     * The parameter is named ride but is stored in prescheduledRecurringSeriesRide;
     * editAllInSeries is a primitive boolean and so always has a value.
     */
    public PrescheduledRideEditRequest(WhoAmI whoAmI, Long cityId, PrescheduledRecurringSeriesRide ride, boolean editAllInSeries,
                                       ClientDetails clientDetails,
                                       ResponseListener<PrescheduledRecurringRideResponse> responseListener,
                                       ErrorListener errorListener) {
        super(PrescheduledRecurringRideResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.cityId = cityId;
        this.prescheduledRecurringSeriesRide = ride;
        this.editAllInSeries = editAllInSeries;
        this.clientDetails = clientDetails;
    }

    @Override
    protected String getPath() {
        return "rides/prescheduled/edit";
    }
}
