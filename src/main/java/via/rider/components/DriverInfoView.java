/*
 * Shows the ride's driver by inflating one layout into this view when it is built. The getters
 * look up the photo, name and call views by id on each call rather than caching them.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import smart.detroit.R;

/** The ride's driver: photo, name and the call button. */
public class DriverInfoView extends ConstraintLayout {

    public DriverInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the layout's views directly as children, so
        // findViewById in the getters reaches them.
        View.inflate(context, R.layout.driver_info_view, this);
    }

    public ImageView getDriverImageView() {
        return findViewById(R.id.ivDriverImage);
    }

    public TextView getDriverNameTextView() {
        return findViewById(R.id.tvDriverName);
    }

    public CallDriverView getCallDriverView() {
        return findViewById(R.id.callDriverView);
    }
}
