package via.rider.analytics.logs.authentication;

import via.rider.tracking.logs.AnalyticsLog;

/** A sign-in or sign-up screen was shown. */
public class LoginScreenImpressionAnalyticsLog extends AnalyticsLog {

    /** The step of the sign-in/sign-up flow the rider came from (also passed between screens as an extra). */
    public enum LoginScreenEntryPoint {
        WelcomeScreen,
        PhoneNumberScreen,
        LoginScreen,
        SignUp,
        SmsVerification,
        Billing,
        ForgotPassword,
        Unavailable
    }

    public LoginScreenImpressionAnalyticsLog(String flowType, LoginScreenEntryPoint entryPoint) {
        put("flow_type", flowType);
        put("entry_point", entryPoint);
    }

    @Override
    public String getName() {
        return "login_screen_impression";
    }
}
