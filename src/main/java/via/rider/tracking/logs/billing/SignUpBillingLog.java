/*
 * Logs the outcome of sign-up billing and has two constructors. The short one fills the shared
 * billing fields plus the voucher code. The long one calls the short one, then adds the offered
 * methods, the chosen method and the scan flag. Both report under "sign_up_billing".
 */
package via.rider.tracking.logs.billing;

import java.util.List;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethodInfo;

/** The account creation at the end of the sign-up billing step succeeded or failed. */
public class SignUpBillingLog extends BaseBillingAnalyticsLog {

    public SignUpBillingLog(boolean actionSuccess, boolean isCommuterBenefit, String result, String eventName,
                            String errorLabel, String errorMessage, String errorDetails, String flow,
                            AccessFromScreenEnum accessFromScreen, String voucherCode, boolean isWebPayment,
                            boolean hasBillingZip, String billingZip) {
        super(actionSuccess, isCommuterBenefit, result, eventName, errorLabel, errorMessage, errorDetails, flow,
                accessFromScreen, isWebPayment, hasBillingZip, billingZip);
        put("voucher_code", voucherCode);
    }

    /**
     * The argument order differs from the short constructor: voucherCode comes before flow here
     * but after accessFromScreen there. The this(...) call reorders them, so swapping two String
     * arguments at a call site still compiles.
     */
    public SignUpBillingLog(boolean actionSuccess, boolean isCommuterBenefit, String result, String eventName,
                            String errorLabel, String errorMessage, String errorDetails, String voucherCode, String flow,
                            List<PaymentMethodInfo> paymentMethods, PaymentMethodInfo paymentMethod, boolean cardScanned,
                            AccessFromScreenEnum accessFromScreen, boolean isWebPayment, boolean hasBillingZip,
                            String billingZip) {
        this(actionSuccess, isCommuterBenefit, result, eventName, errorLabel, errorMessage, errorDetails, flow,
                accessFromScreen, voucherCode, isWebPayment, hasBillingZip, billingZip);
        // These run after this(...), so the base billing keys are already written. A null list or
        // method is logged as a null value.
        putPaymentMethods(paymentMethods);
        putPaymentMethod(paymentMethod);
        put("card_scanned", cardScanned);
    }

    @Override
    public String getName() {
        return "sign_up_billing";
    }
}
