package via.rider.components.paymentinput;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import smart.detroit.R;
import via.rider.components.EditTextWatcher;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.model.payments.PaymentCreationOptions;

/**
 * Bank account fields for a direct debit: IBAN and account holder name.
 */
public class BankInfoInputView extends LinearLayout {

    private final EditText ibanField;
    private final EditText nameField;
    private ActionCallback<Boolean> bankInfoFilledListener;

    public BankInfoInputView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        ibanField = addField(R.string.bank_iban_hint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        nameField = addField(R.string.bank_account_holder_hint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
    }

    private EditText addField(int hint, int inputType) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine();
        field.addTextChangedListener(new EditTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (bankInfoFilledListener != null) {
                    bankInfoFilledListener.call(!TextUtils.isEmpty(getIban()) && !TextUtils.isEmpty(getName()));
                }
            }
        });
        addView(field);
        return field;
    }

    /**
     * The IBAN without spaces.
     */
    public String getIban() {
        return ibanField.getText().toString().replace(" ", "");
    }

    public String getName() {
        return nameField.getText().toString().trim();
    }

    /**
     * Called after every change with whether both fields are filled.
     */
    public void setBankInfoFilledListener(ActionCallback<Boolean> listener) {
        bankInfoFilledListener = listener;
    }

    /**
     * The options the payment method is created with. PaymentCreationOptions carries nothing yet,
     * so the bank details do not reach the payment provider.
     */
    public PaymentCreationOptions getPaymentMethodInfo() {
        return new PaymentCreationOptions();
    }

    public void reset() {
        ibanField.setText("");
        nameField.setText("");
    }
}
