/*
 * Shared constructor for billing outcome logs. It writes the common success, error, flow, screen
 * and billing-zip properties, so each subclass only adds its own keys and event name.
 */
package via.rider.tracking.logs.billing;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.tracking.logs.PaymentAnalyticsLog;

/** The outcome of a billing step: success or the error, where it happened, and the billing zip. */
public abstract class BaseBillingAnalyticsLog extends PaymentAnalyticsLog {

    protected BaseBillingAnalyticsLog(boolean actionSuccess, boolean isCommuterBenefit, String result, String eventName,
                                      String errorLabel, String errorMessage, String errorDetails, String flow,
                                      AccessFromScreenEnum accessFromScreen, boolean isWebPayment,
                                      boolean hasBillingZip, String billingZip) {
        put("action_success", actionSuccess);
        put("is_commuter_benefit", isCommuterBenefit);
        put("result", result);
        put("event_name", eventName);
        put("error_label", errorLabel);
        put("error_message", errorMessage);
        put("error_details", errorDetails);
        put("flow", flow);
        // The screen is stored as its getValue() text, and a null screen is logged as null rather
        // than dereferenced.
        put("access_from_screen", accessFromScreen == null ? null : accessFromScreen.getValue());
        put("is_web_payment", isWebPayment);
        // The flag is logged as passed and is not derived from billingZip, so the two can
        // disagree, for example true with a null zip.
        put("has_billing_zip", hasBillingZip);
        put("billing_zip", billingZip);
    }
}
