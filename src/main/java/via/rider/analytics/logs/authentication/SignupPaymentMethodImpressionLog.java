package via.rider.analytics.logs.authentication;

import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.tracking.logs.PaymentAnalyticsLog;

/** The account was created at the payment step, with this payment method (or none). */
public class SignupPaymentMethodImpressionLog extends PaymentAnalyticsLog {

    public SignupPaymentMethodImpressionLog(PaymentMethodInfo method, String signupFlow,
                                            LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint) {
        putPaymentMethod(method);
        put("signup_flow", signupFlow);
        put("entry_point", entryPoint);
    }

    @Override
    public String getName() {
        return "signup_payment_method_impression";
    }
}
