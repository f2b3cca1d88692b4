/*
 * Records the sign-up form's submission, with the sign-up type string stored under sign_up_type as
 * given.
 */
package via.rider.analytics.logs.authentication;

import via.rider.tracking.logs.AnalyticsLog;

/** The sign-up form was submitted. */
public class SignUpSubmitAnalyticsLog extends AnalyticsLog {

    public SignUpSubmitAnalyticsLog(String signUpType) {
        put("sign_up_type", signUpType);
    }

    @Override
    public String getName() {
        return "sign_up_submit";
    }
}
