/*
 * Logs the payment method types offered at sign-up and whether the rider has credentials, under
 * "payment_methods_loaded".
 */
package via.rider.tracking.logs.signup;

import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.tracking.logs.AnalyticsLog;

/** The payment methods offered at sign-up were loaded. */
public class PaymentMethodsLoadedLog extends AnalyticsLog {

    public PaymentMethodsLoadedLog(List<PaymentMethodType> paymentMethodTypes, boolean hasCredentials) {
        // The types are passed straight through with no conversion, under the same key the
        // PaymentAnalyticsLog helpers use.
        put("payment_methods", paymentMethodTypes);
        put("has_credentials", hasCredentials);
    }

    @Override
    public String getName() {
        return "payment_methods_loaded";
    }
}
