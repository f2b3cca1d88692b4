/*
 * Wraps one AlertDialog that is built in the constructor from the response's title. OK passes the
 * response's confirmation type to the action listener, if one is set. The cancelable flag decides
 * whether back or a tap outside may close the dialog.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import via.rider.frontend.entity.ride.PrescheduledConfirmationType;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;

/** The backend's confirmation of a scheduled booking or change: its title and OK. */
public class PrescheduleConfirmationDialog {

    public interface OnActionListener {
        void onAction(PrescheduledConfirmationType type);
    }

    private final AlertDialog dialog;
    /**
     * Not final and may be set after construction; the OK handler reads it at tap time, so any
     * listener set before the tap is used, and with none OK only closes the dialog.
     */
    private OnActionListener actionListener;

    public PrescheduleConfirmationDialog(Activity activity, PrescheduledRecurringRideResponse response, boolean cancelable) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(response.getTitle())
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
                    if (actionListener != null) {
                        actionListener.onAction(response.getConfirmationType());
                    }
                })
                .setCancelable(cancelable)
                .create();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
