/*
 * Builds a vertical column with one single-line text field per key of the payment method's fields
 * map, in that map's iteration order, with each key shown as the field's hint. Every text change
 * reports isComplete() to the change listener, if one is set. getUpdatedPaymentMethodInfo writes
 * each field's trimmed text into the same fields map and returns the same object it was given, so
 * the caller reads the typed values from the original info.
 */
package via.rider.components.paymentinput;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import via.rider.components.EditTextWatcher;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.infra.interfaces.ActionCallback;

/**
 * One text field for each of the payment method's fields (PaymentMethodInfo.getFields(): the
 * label the rider sees -> the value, sent back filled in).
 */
public class GenericFieldsView extends LinearLayout {

    private final PaymentMethodInfo paymentMethodInfo;
    /**
     * Keyed by label in insertion order, so the values written back line up with the labels that
     * built the fields.
     */
    private final Map<String, EditText> fields = new LinkedHashMap<>();
    private ActionCallback<Boolean> genericFieldsChangeListener;

    public GenericFieldsView(Context context, PaymentMethodInfo paymentMethodInfo) {
        super(context);
        this.paymentMethodInfo = paymentMethodInfo;
        setOrientation(VERTICAL);
        // With no fields map, no field is created: isComplete then returns true, and
        // getUpdatedPaymentMethodInfo never reads the map.
        if (paymentMethodInfo.getFields() == null) {
            return;
        }
        for (String label : paymentMethodInfo.getFields().keySet()) {
            EditText field = new EditText(context);
            field.setHint(label);
            field.setInputType(InputType.TYPE_CLASS_TEXT);
            field.setSingleLine();
            field.addTextChangedListener(new EditTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // The listener is read when the text changes, not when the watcher is made, so
                    // a listener set after construction still hears every change.
                    if (genericFieldsChangeListener != null) {
                        genericFieldsChangeListener.call(isComplete());
                    }
                }
            });
            addView(field);
            fields.put(label, field);
        }
    }

    /**
     * Whether every field is filled.
     */
    public boolean isComplete() {
        for (EditText field : fields.values()) {
            // Spaces alone count as empty: a field holding "  " keeps the result false.
            if (field.getText().toString().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called after every change with isComplete().
     */
    public void setGenericFieldsChangeListener(ActionCallback<Boolean> listener) {
        genericFieldsChangeListener = listener;
    }

    /**
     * The method's info with the typed values put into its fields.
     */
    public PaymentMethodInfo getUpdatedPaymentMethodInfo() {
        for (Map.Entry<String, EditText> field : fields.entrySet()) {
            // The map is changed in place: with a field labelled "Employee ID" holding " 123 ",
            // the key "Employee ID" maps to "123".
            paymentMethodInfo.getFields().put(field.getKey(), field.getValue().getText().toString().trim());
        }
        return paymentMethodInfo;
    }

    public void reset() {
        for (EditText field : fields.values()) {
            // Clearing goes through the same text watcher, so a set listener hears the new
            // completeness as each field empties.
            field.setText("");
        }
    }
}
