package via.rider.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Formats a national phone number while it is typed, e.g. "050-123-4567" for an Israeli number
 * (the country the public constructor is for), keeping the cursor at the end.
 */
public class PhoneTextWatcher implements TextWatcher {

    private final EditText editText;
    private final AsYouTypeFormatter formatter;
    private boolean formatting;

    public PhoneTextWatcher(EditText editText) {
        this(editText, "IL");
    }

    protected PhoneTextWatcher(EditText editText, String regionCode) {
        this.editText = editText;
        this.formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(regionCode);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        formatter.clear();
        String formatted = "";
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c) || (c == '+' && formatted.isEmpty())) {
                formatted = formatter.inputDigit(c);
            }
        }
        if (!formatted.contentEquals(s)) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            editText.setSelection(editText.length());
            formatting = false;
        }
    }
}
