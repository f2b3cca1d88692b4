package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

/** A bar that leads to another screen; its hint says what the rider finds there. */
public class CustomLinkerBar extends CustomTextView {

    public CustomLinkerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnswerHint(String hint) {
        setHint(hint);
    }
}
