/*
 * Bundles identity, a city id, client details, an origin, a destination and a timeslot method name
 * in a request answered with PrescheduledTimeslotsResponse; the fields are final and set once in
 * the constructor.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Asks for the timeslots a ride may be scheduled in (for a series' route when editing one). */
public class PrescheduledTimeslotsRequest extends BaseRequest<PrescheduledTimeslotsResponse> {

    private final WhoAmI whoAmI;
    private final Long cityId;
    private final ClientDetails clientDetails;
    /**
     * origin and destination share the LatLng type, so swapping them at the call site compiles and
     * reverses the trip.
     */
    private final LatLng origin;
    private final LatLng destination;
    /**
     * A free-form String; this class defines no allowed values and does no check.
     */
    private final String timeslotMethod;

    public PrescheduledTimeslotsRequest(WhoAmI whoAmI, Long cityId, ClientDetails clientDetails, LatLng origin,
                                        LatLng destination, String timeslotMethod,
                                        ResponseListener<PrescheduledTimeslotsResponse> responseListener,
                                        ErrorListener errorListener) {
        super(PrescheduledTimeslotsResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.cityId = cityId;
        this.clientDetails = clientDetails;
        this.origin = origin;
        this.destination = destination;
        this.timeslotMethod = timeslotMethod;
    }

    @Override
    protected String getPath() {
        return "rides/prescheduled/timeslots";
    }
}
