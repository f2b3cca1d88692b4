package via.rider.callbacks;

import android.view.View;

import via.rider.activities.ViaBaseActivity;

/**
 * Told by the web payment screen how the rider's payment step ended. Registered with
 * {@link via.rider.managers.WebPaymentCallbackManager} before that screen opens.
 */
public interface WebPaymentCallback {

    /**
     * @param activity            the payment screen, still open; the callback finishes it
     * @param paymentToken        the token or name of the payment method that was added
     * @param summary             the payment method type's value
     * @param commuterBenefitType whether the method is a commuter-benefit card
     * @param progressBar         the payment screen's progress view
     * @param voucherCode         a voucher code, if the rider entered one
     */
    void onPaymentMethodSelected(ViaBaseActivity activity, String paymentToken, String summary,
                                 boolean commuterBenefitType, View progressBar, String voucherCode);

    void onPaymentCancelled();
}
