/*
 * Records a verified code with the verification flow, the screen source and two flags: whether the
 * rider is new and whether the rider has credentials.
 */
package via.rider.analytics.logs.authentication;

import via.rider.model.PhoneVerificationFlow;
import via.rider.tracking.logs.AnalyticsLog;

/** The phone number was verified. */
public class CodeVerifiedLog extends AnalyticsLog {

    public CodeVerifiedLog(PhoneVerificationFlow flow, String screenSource, boolean isNewUser, boolean hasCredentials) {
        put("flow", flow);
        put("screen_source", screenSource);
        put("is_new_user", isNewUser);
        put("has_credentials", hasCredentials);
    }

    @Override
    public String getName() {
        return "code_verified";
    }
}
