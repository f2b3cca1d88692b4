package via.rider.analytics.logs.authentication;

import via.rider.frontend.entity.verification.VerificationType;
import via.rider.model.PhoneVerificationFlow;
import via.rider.tracking.logs.AnalyticsLog;

/** A verification code was sent (by SMS or call), first by the flow or again at the rider's request. */
public class VerificationRequestLog extends AnalyticsLog {

    public VerificationRequestLog(boolean triggeredByRider, VerificationType verificationType, PhoneVerificationFlow flow, String screenSource) {
        put("triggered_by_rider", triggeredByRider);
        put("verification_type", verificationType);
        put("flow", flow);
        put("screen_source", screenSource);
    }

    @Override
    public String getName() {
        return "verification_request";
    }
}
