/*
 * Bundles identity, a city id, client details, origin and destination LocationDetails, a passenger
 * count and an optional RideSchedule in a request answered with RideProposalsResponse; the
 * constructor stores them once and getPath returns a constant path.
 */
package via.rider.frontend.request;

import androidx.annotation.Nullable;

import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.location.LocationDetails;
import via.rider.frontend.response.RideProposalsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Asks for the rides offered for a trip: from the origin to the destination, for the passengers, now or (with a schedule) at its time. */
public class RideProposalsRequest extends BaseRequest<RideProposalsResponse> {

    private final WhoAmI whoAmI;
    private final Long cityId;
    private final ClientDetails clientDetails;
    private final LocationDetails origin;
    private final LocationDetails destination;
    /**
     * A primitive int with no range check here, so zero or negative counts are stored as given.
     */
    private final int passengers;
    /**
     * The androidx Nullable annotation marks rideSchedule as allowed to be null for lint and IDE
     * checks; the constructor parameter carries the same mark.
     */
    @Nullable
    private final RideSchedule rideSchedule;

    public RideProposalsRequest(WhoAmI whoAmI, Long cityId, ClientDetails clientDetails, LocationDetails origin,
                                LocationDetails destination, int passengers, @Nullable RideSchedule rideSchedule,
                                ResponseListener<RideProposalsResponse> responseListener, ErrorListener errorListener) {
        super(RideProposalsResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.cityId = cityId;
        this.clientDetails = clientDetails;
        this.origin = origin;
        this.destination = destination;
        this.passengers = passengers;
        this.rideSchedule = rideSchedule;
    }

    @Override
    protected String getPath() {
        return "rides/proposals";
    }
}
