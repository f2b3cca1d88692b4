/*
 * Records a failed account creation.
 */
package via.rider.analytics.logs.authentication;

import via.rider.infra.frontend.error.APIError;
import via.rider.tracking.logs.AnalyticsLog;

/** Creating the account failed. */
public class SignUpErrorAnalyticsLog extends AnalyticsLog {

    public SignUpErrorAnalyticsLog(APIError error) {
        // Logs the runtime class's simple name, so a subclass of APIError shows its own name.
        put("error", error.getClass().getSimpleName());
        put("message", error.getMessage());
    }

    @Override
    public String getName() {
        return "sign_up_error";
    }
}
