/*
 * Holds the WhoAmI of the session a login opened and a message for the rider.
 */
package via.rider.frontend.response;

import via.rider.frontend.entity.auth.WhoAmI;

public class LoginResponse {

    private WhoAmI whoAmI;
    private String message;

    public WhoAmI getWhoAmI() {
        return whoAmI;
    }

    public String getMessage() {
        return message;
    }
}
