package via.rider.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view, declared in layouts or built in code.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the platform font family of that name (e.g. "sans-serif-light"), in its normal style.
     */
    public void setTypefaceFromString(String familyName) {
        setTypeface(Typeface.create(familyName, Typeface.NORMAL));
    }
}
