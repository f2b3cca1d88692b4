package via.rider.components.verification;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import via.rider.components.EditTextWatcher;

/**
 * One field for a verification code of a set length. Every change is reported to the listener,
 * with isComplete true once the code has its full length.
 */
public class InputCodeView extends AppCompatEditText {

    public interface CodeEnteredListener {
        void onCodeEntered(String code, boolean isComplete);
    }

    private CodeEnteredListener codeEnteredListener;
    private int codeLength = 4;

    public InputCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new EditTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (codeEnteredListener != null) {
                    codeEnteredListener.onCodeEntered(getCode(), s.length() == codeLength);
                }
            }
        });
    }

    public void setCodeEnteredListener(CodeEnteredListener listener) {
        codeEnteredListener = listener;
    }

    /**
     * A numeric code gets the number keyboard; any other takes letters and digits.
     */
    public void setUp(int length, boolean isNumeric) {
        codeLength = length;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        setInputType(isNumeric ? InputType.TYPE_CLASS_NUMBER
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public void requestCodeFocus() {
        requestFocus();
    }

    public String getCode() {
        return getText() == null ? "" : getText().toString();
    }

    /**
     * Fills in a code (e.g. read from an SMS); a full code is reported as complete.
     */
    public void setCode(String code) {
        setText(code);
        setSelection(getCode().length());
    }

    public void clear() {
        setText("");
    }
}
