/*
 * Posts the current and new password, with the rider's credentials, city and location, to
 * "profile/password/change". Success maps to ChangePasswordResponse; a refusal arrives as the
 * error class the reply names, picked by BaseRequest's toError.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.response.ChangePasswordResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Changes the rider's password; the current one must be right. The answer brings a new session. */
public class ChangePasswordRequest extends BaseRequest<ChangePasswordResponse> {

    private final WhoAmI whoAmI;
    private final Long cityId;
    private final String currentPassword;
    private final String newPassword;
    /**
     * The rider's position when asking; a null location is left out of the body.
     */
    private final LatLng location;

    public ChangePasswordRequest(WhoAmI whoAmI, Long cityId, String currentPassword, String newPassword, LatLng location,
                                 ResponseListener<ChangePasswordResponse> responseListener, ErrorListener errorListener) {
        super(ChangePasswordResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.cityId = cityId;
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
        this.location = location;
    }

    @Override
    protected String getPath() {
        return "profile/password/change";
    }
}
