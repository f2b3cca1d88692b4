package via.rider.components.paymentinput;

import android.content.Context;

import via.rider.frontend.entity.payment.PaymentMethodInfo;

/**
 * The fields of a generic wallet (a WALLET method whose provider is GENERIC_WALLET).
 */
public class WalletInputView extends GenericFieldsView {

    public WalletInputView(Context context, PaymentMethodInfo paymentMethodInfo) {
        super(context, paymentMethodInfo);
    }
}
