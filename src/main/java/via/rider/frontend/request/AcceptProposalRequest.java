/*
 * Books the chosen ride proposal by posting the five final fields as JSON to
 * "rides/proposal/accept" through BaseRequest. The reply becomes AcceptProposalResponse. Build the
 * request, then call send(); the listeners run on the main thread.
 */
package via.rider.frontend.request;

import androidx.annotation.Nullable;

import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Books the proposal picked: accepted for a ride now, or (with a schedule) booked ahead at that time. */
public class AcceptProposalRequest extends BaseRequest<AcceptProposalResponse> {

    private final WhoAmI whoAmI;
    private final Long cityId;
    private final ClientDetails clientDetails;
    /**
     * A primitive long, so it is always in the body, even when it is 0.
     */
    private final long rideProposalId;
    /**
     * May be null. BaseRequest leaves null fields out of the body, so a null schedule sends no
     * schedule at all, which is the ride-now case.
     */
    @Nullable
    private final RideSchedule rideSchedule;

    public AcceptProposalRequest(WhoAmI whoAmI, Long cityId, ClientDetails clientDetails, long rideProposalId,
                                 @Nullable RideSchedule rideSchedule, ResponseListener<AcceptProposalResponse> responseListener,
                                 ErrorListener errorListener) {
        super(AcceptProposalResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.cityId = cityId;
        this.clientDetails = clientDetails;
        this.rideProposalId = rideProposalId;
        this.rideSchedule = rideSchedule;
    }

    @Override
    protected String getPath() {
        return "rides/proposal/accept";
    }
}
