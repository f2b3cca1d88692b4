/*
 * Wraps the rider's edited profile with identity, tenant and client details into an immutable
 * request for "profile/update". The constructor gives BaseRequest UpdateProfileResponse.class as
 * the type of the answer and both listeners.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Stores the signed-in rider's changed name, email or phone. */
public class UpdateProfileRequest extends BaseRequest<UpdateProfileResponse> {

    private final WhoAmI whoAmI;
    private final String tenantId;
    /**
     * Holds the changed name, email and phone together; unlike the persona update, no city is sent
     * with it.
     */
    private final RiderProfile riderProfile;
    private final ClientDetails clientDetails;

    public UpdateProfileRequest(WhoAmI whoAmI, String tenantId, RiderProfile riderProfile, ClientDetails clientDetails,
                                ResponseListener<UpdateProfileResponse> responseListener, ErrorListener errorListener) {
        super(UpdateProfileResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.tenantId = tenantId;
        this.riderProfile = riderProfile;
        this.clientDetails = clientDetails;
    }

    @Override
    protected String getPath() {
        return "profile/update";
    }
}
