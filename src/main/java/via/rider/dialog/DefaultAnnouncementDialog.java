package via.rider.dialog;

import android.app.AlertDialog;
import android.content.Context;

import androidx.annotation.Nullable;

import via.rider.infra.entity.announcement.Announcement;

/**
 * A server announcement: its title and body, and an OK button. OK calls the listener's
 * positive callbacks (onConfirm, onPositiveClick, onActionClick); leaving the dialog with back
 * or a tap outside calls onDismiss and onNegativeClick.
 */
public class DefaultAnnouncementDialog extends AlertDialog {

    /**
     * Every callback is optional. onKeepWaitingClicked and onCancelClicked are not called by this
     * dialog.
     */
    public interface AnnouncementDialogListener {
        default void onConfirm() {
        }

        default void onPositiveClick() {
        }

        default void onActionClick() {
        }

        default void onDismiss() {
        }

        default void onNegativeClick() {
        }

        default void onKeepWaitingClicked() {
        }

        default void onCancelClicked() {
        }
    }

    public DefaultAnnouncementDialog(Context context, Announcement announcement,
                                     @Nullable AnnouncementDialogListener listener) {
        super(context);
        setTitle(announcement.getTitle());
        setMessage(announcement.getBody());
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            if (listener != null) {
                listener.onConfirm();
                listener.onPositiveClick();
                listener.onActionClick();
            }
        });
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onDismiss();
                listener.onNegativeClick();
            }
        });
    }
}
