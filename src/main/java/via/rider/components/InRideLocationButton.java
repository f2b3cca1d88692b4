package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The map screens' button that centres the map on the rider. */
public class InRideLocationButton extends AppCompatImageView {

    public InRideLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
