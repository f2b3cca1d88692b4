package via.rider.frontend.entity.weblogin;

import via.rider.frontend.entity.auth.WhoAmI;

/** A sign-in that reached an existing account: its credentials. */
public class WebLoginDetails {

    private WhoAmI whoAmI;

    protected WebLoginDetails() {
    }

    public WebLoginDetails(WhoAmI whoAmI) {
        this.whoAmI = whoAmI;
    }

    public WhoAmI getWhoAmI() {
        return whoAmI;
    }
}
