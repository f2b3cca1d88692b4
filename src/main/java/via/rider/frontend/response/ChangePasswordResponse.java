package via.rider.frontend.response;

import via.rider.frontend.entity.auth.WhoAmI;

/** The password was changed: the new session to keep and the message for the rider. */
public class ChangePasswordResponse {

    private WhoAmI newIdentity;
    private String message;

    public WhoAmI getNewIdentity() {
        return newIdentity;
    }

    public String getMessage() {
        return message;
    }
}
