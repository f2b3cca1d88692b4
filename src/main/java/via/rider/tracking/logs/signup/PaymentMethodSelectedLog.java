/*
 * Logs the rider's choice of payment method. It records the flow, the offered and chosen methods
 * by type, the scan and Google-saved flags, the entry screen and the card-holder name, under
 * "payment_method_selected". SignupPaymentMethodLog builds on this constructor.
 */
package via.rider.tracking.logs.signup;

import java.util.List;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.tracking.logs.PaymentAnalyticsLog;

/** The rider chose a payment method among those offered. */
public class PaymentMethodSelectedLog extends PaymentAnalyticsLog {

    public PaymentMethodSelectedLog(String flow, List<PaymentMethodInfo> paymentMethods, PaymentMethodInfo paymentMethod,
                                    boolean cardScanned, AccessFromScreenEnum accessFromScreen,
                                    boolean isCardSavedGoogle, String cardHolderName) {
        put("flow", flow);
        // Only the types are stored, not the full PaymentMethodInfo objects, and null inputs
        // become null values.
        putPaymentMethods(paymentMethods);
        putPaymentMethod(paymentMethod);
        put("card_scanned", cardScanned);
        // Uses the same key and null handling as the billing logs, so both events report the
        // screen the same way.
        put("access_from_screen", accessFromScreen == null ? null : accessFromScreen.getValue());
        put("is_card_saved_google", isCardSavedGoogle);
        put("card_holder_name", cardHolderName);
    }

    @Override
    public String getName() {
        return "payment_method_selected";
    }
}
