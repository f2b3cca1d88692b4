/*
 * Logs a billing success. It hands every outcome field to the shared billing constructor, then
 * adds the payment type, and reports under "billing_success".
 */
package via.rider.tracking.logs.billing;

import via.rider.analytics.enums.AccessFromScreenEnum;

/** Billing succeeded with this payment type. */
public class BillingSuccessAnalyticsLog extends BaseBillingAnalyticsLog {

    public BillingSuccessAnalyticsLog(boolean actionSuccess, boolean isCommuterBenefit, String result, String eventName,
                                      String errorLabel, String errorMessage, String errorDetails, String flow,
                                      AccessFromScreenEnum accessFromScreen, String paymentType, boolean isWebPayment,
                                      boolean hasBillingZip, String billingZip) {
        super(actionSuccess, isCommuterBenefit, result, eventName, errorLabel, errorMessage, errorDetails, flow,
                accessFromScreen, isWebPayment, hasBillingZip, billingZip);
        // payment_type is the only property this log adds to the shared billing set.
        put("payment_type", paymentType);
    }

    @Override
    public String getName() {
        // The properties are sent under this event name, which is what separates this log from the
        // other billing logs built on the same base fields.
        return "billing_success";
    }
}
