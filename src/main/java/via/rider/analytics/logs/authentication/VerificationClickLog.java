/*
 * Records a tap on the verification code screen: the button's name under button, the verification
 * flow, and the screen source.
 */
package via.rider.analytics.logs.authentication;

import via.rider.model.PhoneVerificationFlow;
import via.rider.tracking.logs.AnalyticsLog;

/** A button of the verification code screen was tapped. */
public class VerificationClickLog extends AnalyticsLog {

    public VerificationClickLog(String buttonName, PhoneVerificationFlow flow, String screenSource) {
        put("button", buttonName);
        put("flow", flow);
        put("screen_source", screenSource);
    }

    @Override
    public String getName() {
        return "verification_click";
    }
}
