/*
 * Records whether a typed code was accepted, with how the check was triggered, the flow, the code
 * typed, the screen source, the verification type, and whether the rider is new and has
 * credentials.
 */
package via.rider.analytics.logs.authentication;

import via.rider.frontend.entity.verification.VerificationType;
import via.rider.model.PhoneVerificationFlow;
import via.rider.tracking.logs.AnalyticsLog;

/** A typed verification code was accepted or refused. */
public class VerificationResultLog extends AnalyticsLog {

    public VerificationResultLog(boolean success, boolean triggeredByRider, PhoneVerificationFlow flow, String code,
                                 String screenSource, VerificationType verificationType, boolean isNewUser,
                                 boolean hasCredentials) {
        put("success", success);
        put("triggered_by_rider", triggeredByRider);
        put("flow", flow);
        // The code is stored exactly as typed, whether it was accepted or refused.
        put("code", code);
        put("screen_source", screenSource);
        put("verification_type", verificationType);
        put("is_new_user", isNewUser);
        put("has_credentials", hasCredentials);
    }

    @Override
    public String getName() {
        return "verification_result";
    }
}
