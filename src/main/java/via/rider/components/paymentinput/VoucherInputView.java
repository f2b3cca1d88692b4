/*
 * Shows a single-line voucher code field and, only when the payment method has a non-empty
 * purchase link, a tappable text under it. Each change to the code reports the trimmed code to the
 * code listener. A tap on the link text passes the link's URL to the link listener. Both listeners
 * are read when the event happens, so they can be set or replaced after construction. The payment
 * method info is kept only so the host can read it back.
 */
package via.rider.components.paymentinput;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import smart.detroit.R;
import via.rider.components.EditTextWatcher;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.infra.interfaces.ActionCallback;

/**
 * The voucher code field, and below it the method's link to buy a voucher when it has one.
 */
public class VoucherInputView extends LinearLayout {

    private final PaymentMethodInfo paymentMethodInfo;
    private final EditText codeField;
    private ActionCallback<String> codeChangeListener;
    private ActionCallback<String> voucherLinkClickListener;

    public VoucherInputView(Context context, PaymentMethodInfo paymentMethodInfo) {
        super(context);
        this.paymentMethodInfo = paymentMethodInfo;
        setOrientation(VERTICAL);
        codeField = new EditText(context);
        codeField.setHint(R.string.voucher_code_hint);
        // Suggestions are turned off, so the keyboard offers no word completions while a code is
        // typed.
        codeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        codeField.setSingleLine();
        codeField.addTextChangedListener(new EditTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (codeChangeListener != null) {
                    // The reported code is trimmed, so " AB12 " reaches the listener as "AB12".
                    codeChangeListener.call(getVoucherCode());
                }
            }
        });
        addView(codeField);
        String link = paymentMethodInfo.getPurchaseLink();
        if (!TextUtils.isEmpty(link)) {
            TextView linkView = new TextView(context);
            String linkText = paymentMethodInfo.getPurchaseLinkText();
            // The shown text falls back to the URL itself when the method gives no link text.
            linkView.setText(TextUtils.isEmpty(linkText) ? link : linkText);
            linkView.setOnClickListener(v -> {
                if (voucherLinkClickListener != null) {
                    // The tap passes the URL captured when the view was built, not the shown text.
                    voucherLinkClickListener.call(link);
                }
            });
            addView(linkView);
        }
    }

    public PaymentMethodInfo getPaymentMethodInfo() {
        return paymentMethodInfo;
    }

    /**
     * The code as typed, without surrounding spaces.
     */
    public String getVoucherCode() {
        return codeField.getText().toString().trim();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        // Editor actions from the keyboard, such as its done key, are handled on the code field
        // rather than on this layout.
        codeField.setOnEditorActionListener(listener);
    }

    /**
     * Called with the code after every change.
     */
    public void setCodeChangeListener(ActionCallback<String> listener) {
        codeChangeListener = listener;
    }

    /**
     * Called with the purchase link's URL when it is tapped.
     */
    public void setVoucherLinkClickListener(ActionCallback<String> listener) {
        voucherLinkClickListener = listener;
    }

    public void reset() {
        // Clearing goes through the text watcher, so a set code listener hears the empty code.
        codeField.setText("");
    }
}
