/*
 * Logs the outcome of the sign-up payment step. The parent constructor records the selection
 * fields first. This class then adds the skip flags, tracking action and label, method title,
 * error, app id, voucher code and web-payment flag, and renames the event.
 */
package via.rider.tracking.logs.signup;

import java.util.List;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethodInfo;

/** The outcome of the sign-up payment step: the method chosen (or skipped) and the result. */
public class SignupPaymentMethodLog extends PaymentMethodSelectedLog {

    public SignupPaymentMethodLog(boolean paymentMethodSkipped, boolean skipBilling, String trackAction, String eventLabel,
                                  String paymentMethodTitle, String errorMessage, String appId, String voucherCode,
                                  String flow, List<PaymentMethodInfo> paymentMethods, PaymentMethodInfo paymentMethod,
                                  boolean cardScanned, AccessFromScreenEnum accessFromScreen, boolean isWebPayment,
                                  boolean isCardSavedGoogle, String cardHolderName) {
        // super must run first: it writes the selection keys, and the outcome keys below are added
        // to that same property set.
        super(flow, paymentMethods, paymentMethod, cardScanned, accessFromScreen, isCardSavedGoogle, cardHolderName);
        put("payment_method_skipped", paymentMethodSkipped);
        put("skip_billing", skipBilling);
        put("track_action", trackAction);
        put("event_label", eventLabel);
        put("payment_method_title", paymentMethodTitle);
        put("error_message", errorMessage);
        put("app_id", appId);
        put("voucher_code", voucherCode);
        put("is_web_payment", isWebPayment);
    }

    @Override
    public String getName() {
        // Overrides the parent's "payment_method_selected", so this event is reported under its
        // own name even though it carries all the selection properties.
        return "signup_payment_method";
    }
}
