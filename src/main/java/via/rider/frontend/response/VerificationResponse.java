package via.rider.frontend.response;

import java.io.Serializable;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.infra.frontend.entity.InfraWebVerificationState;

/**
 * Whether a phone code was sent or accepted. An accepted code for the phone of an existing
 * account also brings that account's credentials; a web step may follow.
 */
public class VerificationResponse implements Serializable {

    private boolean success;
    private WhoAmI whoAmI;
    private InfraWebVerificationState webViewState;

    public boolean isSuccess() {
        return success;
    }

    public WhoAmI getWhoAmI() {
        return whoAmI;
    }

    public InfraWebVerificationState getWebViewState() {
        return webViewState;
    }
}
