package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A row of the payment method screen: a title over a text (e.g. the ride credit balance). */
public class PaymentMethodItem extends LinearLayout {

    private final CustomTextView titleView;
    private final CustomTextView textView;

    public PaymentMethodItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new CustomTextView(context);
        textView = new CustomTextView(context);
        addView(titleView);
        addView(textView);
    }

    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
