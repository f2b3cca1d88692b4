package via.rider.components.payment.addpaymentmethod;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.payment.PaymentMethodInfo;

/**
 * Told when the rider taps a payment method: isActive is true when it became the selected one,
 * false when tapping it again cleared the selection.
 */
public interface PaymentMethodSelectionListener {

    void onPaymentMethodSelected(@NonNull PaymentMethodInfo info, boolean isActive);
}
