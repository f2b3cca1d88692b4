package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text field, declared in layouts. Its autofill type can be overridden, e.g. with
 * View.AUTOFILL_TYPE_NONE to keep the autofill service away from it.
 */
public class CustomEditText extends AppCompatEditText {

    private Integer autoFillType;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes one of the View.AUTOFILL_TYPE_* constants (API 26 and later).
     */
    public void setAutoFillType(int autoFillType) {
        this.autoFillType = autoFillType;
    }

    @Override
    public int getAutofillType() {
        return autoFillType != null ? autoFillType : super.getAutofillType();
    }
}
