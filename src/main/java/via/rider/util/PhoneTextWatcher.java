package via.rider.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Formats a national phone number while it is typed, e.g. "050-123-4567" for an Israeli number
 * (the country the public constructor is for), keeping the cursor at the end. A number typed in
 * international form with the country's own dial code (e.g. an E.164 number filled in) shows
 * without it: the screens show the dial code beside the field.
 */
public class PhoneTextWatcher implements TextWatcher {

    private final EditText editText;
    private final AsYouTypeFormatter formatter;
    private final String dialCode;
    private boolean formatting;

    public PhoneTextWatcher(EditText editText) {
        this(editText, "IL");
    }

    protected PhoneTextWatcher(EditText editText, String regionCode) {
        this.editText = editText;
        this.formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(regionCode);
        this.dialCode = "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode);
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
        String text = s.toString().trim();
        if (text.startsWith(dialCode)) {
            text = text.substring(dialCode.length());
        }
        String formatted = "";
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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
