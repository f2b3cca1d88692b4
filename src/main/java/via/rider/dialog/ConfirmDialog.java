package via.rider.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import smart.detroit.R;

/** Asks the rider to confirm; Confirm runs the action, Cancel closes the dialog. */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Activity activity, Runnable onConfirm) {
        super(activity);
        setMessage(activity.getString(R.string.confirm_dialog_message));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.confirm), (dialog, which) -> onConfirm.run());
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
    }
}
