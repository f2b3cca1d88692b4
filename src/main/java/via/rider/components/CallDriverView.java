package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The button that calls the ride's driver. */
public class CallDriverView extends AppCompatImageView {

    public CallDriverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
