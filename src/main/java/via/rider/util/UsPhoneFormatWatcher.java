package via.rider.util;

import android.widget.EditText;

/** Formats a US phone number while it is typed: "(555) 123-4567". */
public class UsPhoneFormatWatcher extends PhoneTextWatcher {

    public UsPhoneFormatWatcher(EditText editText) {
        super(editText, "US");
    }
}
