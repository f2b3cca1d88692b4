package via.rider.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.annotation.DrawableRes;

/**
 * Asks whether a change of a ride in a series (cancelling it, or moving it) is for all its rides
 * or only this one. Each screen overrides the pair of calls it uses.
 */
public class CancelRideDialog {

    public interface CancelRideDialogListener {
        default void onCancelSingleRide() {
        }

        default void onCancelAllRides() {
        }

        default void onEditSingleRide() {
        }

        default void onEditAllRides() {
        }
    }

    private final AlertDialog.Builder builder;

    /** The message, the texts of the all-rides and this-ride buttons, and an icon (0: none). */
    public CancelRideDialog(Activity activity, CancelRideDialogListener listener, String message,
                            String allRidesText, String singleRideText, @DrawableRes int icon) {
        builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(allRidesText, (dialog, which) -> {
                    listener.onCancelAllRides();
                    listener.onEditAllRides();
                })
                .setNegativeButton(singleRideText, (dialog, which) -> {
                    listener.onCancelSingleRide();
                    listener.onEditSingleRide();
                });
        if (icon != 0) {
            builder.setIcon(icon);
        }
    }

    public void show() {
        builder.show();
    }
}
