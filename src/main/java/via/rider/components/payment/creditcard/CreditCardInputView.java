/*
 * Builds a card entry form in code: a full-width number field, then expiry, CVV and ZIP sharing a
 * row, and a scan button. Every field's text watcher runs onFieldChanged, which rebuilds a
 * CreditCardFormData from the current texts, the holder name given at construction and the
 * commuter benefit BINs, and hands it to the listener. Text set from code, by a scan or by reset,
 * goes through the same watchers, so the listener hears each of those changes too. The ZIP is
 * entered but not passed into the form data.
 */
package via.rider.components.payment.creditcard;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.card.payment.CreditCard;
import smart.detroit.R;
import via.rider.components.EditTextWatcher;

/**
 * The card form: number, expiry, CVV and ZIP code, and a button to scan the card. After every
 * change the listener gets the form's data, and is told when all three checked fields are filled
 * but the card is not valid.
 */
public class CreditCardInputView extends LinearLayout {

    public interface CardFilledListener {
        void onCardChanged(CreditCardFormData creditCard);

        void onCardInvalid();
    }

    private final String cardHolderName;
    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvvField;
    private final EditText zipField;
    private final Button scanButton;
    private CardFilledListener cardFilledListener;
    /**
     * Empty until setCommuterBenefitBins is called; a new list only affects form data built after
     * that.
     */
    private List<String> commuterBenefitBins = Collections.emptyList();

    public CreditCardInputView(Context context, String cardHolderName) {
        super(context);
        this.cardHolderName = cardHolderName;
        setOrientation(VERTICAL);
        // Each length filter caps typed and set text: 19 characters for the number, 5 for "MM/YY",
        // 4 for the CVV, 10 for the ZIP.
        numberField = addField(this, R.string.card_number_hint, InputType.TYPE_CLASS_NUMBER, 19);
        LinearLayout row = new LinearLayout(context);
        addView(row);
        expiryField = addField(row, R.string.card_expiry_hint,
                InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, 5);
        cvvField = addField(row, R.string.card_cvv_hint,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 4);
        zipField = addField(row, R.string.card_zip_hint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, 10);
        // The ZIP, the last field, gets the Done action on the keyboard.
        zipField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        scanButton = new Button(context);
        scanButton.setText(R.string.card_scan_button);
        addView(scanButton);
    }

    private EditText addField(LinearLayout parent, int hint, int inputType, int maxLength) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine();
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        field.addTextChangedListener(new EditTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                onFieldChanged();
            }
        });
        // The number takes a line; expiry, CVV and ZIP share the row below it.
        parent.addView(field, parent == this ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return field;
    }

    private void onFieldChanged() {
        // With no listener set, changes are not checked at all.
        if (cardFilledListener == null) {
            return;
        }
        CreditCardFormData card = getCreditCard();
        cardFilledListener.onCardChanged(card);
        // onCardInvalid comes only when number, expiry and CVV are all non-empty, so a half-typed
        // card is not reported; it always follows onCardChanged for the same change.
        if (!card.isValid() && !card.getCardNumber().toString().isEmpty()
                && !card.getExpirationDate().toString().isEmpty() && !card.getCvv().toString().isEmpty()) {
            cardFilledListener.onCardInvalid();
        }
    }

    /**
     * Builds a new object from the fields' current texts on each call.
     */
    public CreditCardFormData getCreditCard() {
        return new CreditCardFormData(numberField.getText().toString(), expiryField.getText().toString(),
                cvvField.getText().toString(), cardHolderName, commuterBenefitBins);
    }

    public void setCardFilledListener(CardFilledListener listener) {
        cardFilledListener = listener;
    }

    public void setScanCardClickListener(View.OnClickListener listener) {
        scanButton.setOnClickListener(listener);
    }

    public void setCommuterBenefitBins(List<String> bins) {
        commuterBenefitBins = bins;
    }

    public void setOnEditListenerToCvv(TextView.OnEditorActionListener listener) {
        cvvField.setOnEditorActionListener(listener);
    }

    public void setOnEditListenerToZip(TextView.OnEditorActionListener listener) {
        zipField.setOnEditorActionListener(listener);
    }

    /**
     * Fills the form from a scanned card; the expiry and CVV only where the scan read them.
     */
    public void setScannedCardResults(CreditCard card) {
        numberField.setText(card.cardNumber);
        if (card.isExpiryValid()) {
            // Two-digit month and year, e.g. month 3 of 2027 gives "03/27", which the expiry check
            // reads as the four digits 0327.
            expiryField.setText(String.format(Locale.US, "%02d/%02d", card.expiryMonth, card.expiryYear % 100));
        }
        // Fields the scan left null keep what the rider had typed.
        if (card.cvv != null) {
            cvvField.setText(card.cvv);
        }
        if (card.postalCode != null) {
            zipField.setText(card.postalCode);
        }
    }

    /**
     * Each cleared field fires its watcher, so a set listener is called once per field.
     */
    public void reset() {
        numberField.setText("");
        expiryField.setText("");
        cvvField.setText("");
        zipField.setText("");
    }
}
