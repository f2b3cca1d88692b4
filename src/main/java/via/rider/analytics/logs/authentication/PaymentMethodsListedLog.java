/*
 * Records the payment methods offered at sign-up, with whether the promo code option shows, the
 * billing type, the sign-up flow and the entry step.
 */
package via.rider.analytics.logs.authentication;

import java.util.List;

import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.tracking.logs.PaymentAnalyticsLog;

/** The sign-up payment step listed the payment methods to choose from. */
public class PaymentMethodsListedLog extends PaymentAnalyticsLog {

    public PaymentMethodsListedLog(boolean showPromoCode, BillingType billingType, List<PaymentMethodInfo> methods,
                                   String signupFlow, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint) {
        put("show_promo_code", showPromoCode);
        put("billing_type", billingType);
        // The list goes in through PaymentAnalyticsLog's putPaymentMethods, which picks its own
        // keys; the other values use plain put.
        putPaymentMethods(methods);
        put("signup_flow", signupFlow);
        put("entry_point", entryPoint);
    }

    @Override
    public String getName() {
        return "payment_methods_listed";
    }
}
