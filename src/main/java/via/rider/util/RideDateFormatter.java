package via.rider.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/** Shows a ride's date line, or hides it when there is none. */
public final class RideDateFormatter {

    private RideDateFormatter() {
    }

    public static void showRideDate(String rideDate, TextView view) {
        view.setText(rideDate);
        view.setVisibility(TextUtils.isEmpty(rideDate) ? View.GONE : View.VISIBLE);
    }
}
