/*
 * Builds a tappable list from PaymentMethodInfo entries, one text row per method followed, for
 * methods that take input, by a hidden input view. setPaymentMethods clears every earlier row and
 * input reference before building, so the getters only return views of the current list. select
 * keeps the selected method and its input in two fields and flips them on each tap, showing that
 * input and the save button and hiding the input shown before. Host code reads the typed details
 * back through the getters and drives the save button through its setters.
 */
package via.rider.components.payment.addpaymentmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import smart.detroit.R;
import via.rider.components.payment.creditcard.CreditCardInputView;
import via.rider.components.paymentinput.BankInfoInputView;
import via.rider.components.paymentinput.GenericFieldsView;
import via.rider.components.paymentinput.VoucherInputView;
import via.rider.components.paymentinput.WalletInputView;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;

/**
 * The payment methods to choose from, one row each (logo and name). A method that takes input
 * (card, voucher, SEPA, generic wallet, or one with fields of its own) has its input view below
 * its row, shown while it is the selected method, together with the save button (whose XML
 * onClick is the host's onSaveBilling(View)). Tapping a row selects it, tapping it again clears
 * the selection; the listener is told either way.
 */
public class AvailablePaymentMethodsView extends LinearLayout {

    /**
     * Rows and input views go into this child container, in list order.
     */
    private final LinearLayout list;
    private final Button saveButton;
    private CreditCardInputView creditCardView;
    private VoucherInputView voucherView;
    private BankInfoInputView bankInfoInputView;
    private WalletInputView walletInputView;
    /**
     * Keyed by the server payment method type, so a second method with the same server type
     * replaces the first one's view here.
     */
    private final Map<PaymentMethodType, GenericFieldsView> genericFieldsViews = new HashMap<>();
    /**
     * selected is the tapped method or null; selectedInput is its input view, null when nothing is
     * selected or the selected method takes no input.
     */
    private PaymentMethodInfo selected;
    private View selectedInput;

    public AvailablePaymentMethodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_available_payment_methods, this);
        list = findViewById(R.id.paymentMethodsList);
        saveButton = findViewById(R.id.saveBillingButton);
    }

    /**
     * Lists the methods. When the first one takes input it is selected at once, so e.g. the card
     * form shows from the start. The full name is the card holder's name.
     */
    public void setPaymentMethods(List<PaymentMethodInfo> methods, PaymentMethodSelectionListener listener,
                                  @Nullable String fullName) {
        list.removeAllViews();
        creditCardView = null;
        voucherView = null;
        bankInfoInputView = null;
        walletInputView = null;
        genericFieldsViews.clear();
        selected = null;
        selectedInput = null;
        saveButton.setVisibility(GONE);
        // Twelve density-independent pixels in screen pixels, e.g. 24 px at density 2.0.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        View firstInput = null;
        for (PaymentMethodInfo info : methods) {
            TextView row = new TextView(getContext());
            row.setText(info.getPaymentMethodType().getPaymentMethodName());
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(info.getPaymentMethodType().getPaymentMethodLogo(), 0, 0, 0);
            row.setCompoundDrawablePadding(padding);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            list.addView(row);
            // Null for a method that takes no input, which then gets only its row.
            View input = createInputView(info, fullName);
            if (input != null) {
                input.setVisibility(GONE);
                list.addView(input);
            }
            // Each row's lambda captures its own info and input view.
            row.setOnClickListener(v -> select(info, input, listener));
            // Reference comparison picks out the first list element's input.
            if (info == methods.get(0)) {
                firstInput = input;
            }
        }
        // Only a first method with input is selected up front; otherwise nothing is selected and
        // the save button stays hidden. An empty list never reaches methods.get(0).
        if (firstInput != null) {
            select(methods.get(0), firstInput, listener);
        }
    }

    @Nullable
    private View createInputView(PaymentMethodInfo info, @Nullable String fullName) {
        switch (info.getPaymentMethodType()) {
            case CREDIT_CARD:
                // The assignment keeps a reference for getCreditCardView while returning the view
                // to the list.
                return creditCardView = new CreditCardInputView(getContext(), fullName);
            case VOUCHER:
                return voucherView = new VoucherInputView(getContext(), info);
            case SEPA:
                return bankInfoInputView = new BankInfoInputView(getContext());
            case WALLET:
                // A wallet from any other provider falls through to the fields check below.
                if (info.getPaymentProviderType() == PaymentProviderType.GENERIC_WALLET) {
                    return walletInputView = new WalletInputView(getContext(), info);
                }
                break;
            default:
                break;
        }
        // A method of no special type shows a fields view only when the server sent fields for it.
        if (info.getFields() == null || info.getFields().isEmpty()) {
            return null;
        }
        GenericFieldsView view = new GenericFieldsView(getContext(), info);
        genericFieldsViews.put(info.getServerPaymentMethodType(), view);
        return view;
    }

    private void select(PaymentMethodInfo info, @Nullable View input, PaymentMethodSelectionListener listener) {
        // True unless the tapped method is already selected; e.g. tapping A while A is selected
        // clears the selection, while tapping B hides A's input and shows B's.
        boolean isActive = selected != info;
        if (selectedInput != null) {
            selectedInput.setVisibility(GONE);
        }
        selected = isActive ? info : null;
        selectedInput = isActive ? input : null;
        if (selectedInput != null) {
            selectedInput.setVisibility(VISIBLE);
        }
        // The save button follows the selected input, so selecting a method without input hides
        // it.
        saveButton.setVisibility(selectedInput != null ? VISIBLE : GONE);
        // Told on every tap, with isActive false when the tap cleared the selection.
        listener.onPaymentMethodSelected(info, isActive);
    }

    @Nullable
    public CreditCardInputView getCreditCardView() {
        return creditCardView;
    }

    @Nullable
    public VoucherInputView getVoucherView() {
        return voucherView;
    }

    @Nullable
    public BankInfoInputView getBankInfoInputView() {
        return bankInfoInputView;
    }

    @Nullable
    public WalletInputView getWalletInputView() {
        return walletInputView;
    }

    /**
     * The fields view of the method with that server type, or null when it has no fields.
     */
    @Nullable
    public GenericFieldsView getGenericFieldsView(PaymentMethodType serverPaymentMethodType) {
        return genericFieldsViews.get(serverPaymentMethodType);
    }

    public void setSaveButtonEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    public boolean isSaveButtonEnabled() {
        return saveButton.isEnabled();
    }

    public void setSaveButtonClickable(boolean clickable) {
        saveButton.setClickable(clickable);
    }

    public void setSaveButtonContentDescription(@StringRes int description) {
        saveButton.setContentDescription(getContext().getString(description));
    }

    public void setSaveButtonContentDescription(CharSequence description) {
        saveButton.setContentDescription(description);
    }
}
