/*
 * Cancels a scheduled ride through "rides/prescheduled/cancel", or, with cancelAllInSeries set,
 * its series' rides from this one on. The two public constructors differ in the context they
 * carry: one sends clientDetails and no tenantId, the other a tenantId and no clientDetails. Both
 * go through the private constructor, and the null one of the two is left out of the JSON body.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Cancels a scheduled ride, or with cancelAllInSeries its series' rides from this one on. */
public class CancelPrescheduledRecurringSeriesRideRequest extends BaseRequest<CancelPrescheduledRecurringSeriesRideResponse> {

    private final WhoAmI whoAmI;
    private final ClientDetails clientDetails;
    private final Long cityId;
    private final String tenantId;
    private final Long prescheduledRideId;
    /**
     * A primitive boolean, so it is sent even when false.
     */
    private final boolean cancelAllInSeries;

    /**
     * The client-details form: tenantId is null and so dropped from the body. In this form cityId
     * comes after cancelAllInSeries, while the other form takes it right after whoAmI.
     */
    public CancelPrescheduledRecurringSeriesRideRequest(WhoAmI whoAmI, ClientDetails clientDetails, Long prescheduledRideId,
                                                        boolean cancelAllInSeries, Long cityId,
                                                        ResponseListener<CancelPrescheduledRecurringSeriesRideResponse> responseListener,
                                                        ErrorListener errorListener) {
        this(whoAmI, clientDetails, cityId, null, prescheduledRideId, cancelAllInSeries, responseListener, errorListener);
    }

    /**
     * The tenant form: clientDetails is null and so dropped, and the body carries tenantId
     * instead.
     */
    public CancelPrescheduledRecurringSeriesRideRequest(WhoAmI whoAmI, Long cityId, Long prescheduledRideId,
                                                        boolean cancelAllInSeries, String tenantId,
                                                        ResponseListener<CancelPrescheduledRecurringSeriesRideResponse> responseListener,
                                                        ErrorListener errorListener) {
        this(whoAmI, null, cityId, tenantId, prescheduledRideId, cancelAllInSeries, responseListener, errorListener);
    }

    /**
     * Holds the shared assignments so both public forms build the same field set. Being private,
     * it lets callers choose only one of the two contexts, never both.
     */
    private CancelPrescheduledRecurringSeriesRideRequest(WhoAmI whoAmI, ClientDetails clientDetails, Long cityId, String tenantId,
                                                         Long prescheduledRideId, boolean cancelAllInSeries,
                                                         ResponseListener<CancelPrescheduledRecurringSeriesRideResponse> responseListener,
                                                         ErrorListener errorListener) {
        super(CancelPrescheduledRecurringSeriesRideResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.clientDetails = clientDetails;
        this.cityId = cityId;
        this.tenantId = tenantId;
        this.prescheduledRideId = prescheduledRideId;
        this.cancelAllInSeries = cancelAllInSeries;
    }

    @Override
    protected String getPath() {
        return "rides/prescheduled/cancel";
    }
}
