package via.rider.dialog;

import android.app.AlertDialog;
import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Collections;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/**
 * A server announcement: its title and body, an OK button, and the announcement's button that
 * cancels a scheduled ride, if it has one. OK calls the listener's positive callbacks (onConfirm,
 * onPositiveClick, onActionClick) and onKeepWaitingClicked; the cancel button calls
 * onCancelClicked; leaving the dialog with back or a tap outside calls onDismiss and
 * onNegativeClick.
 */
public class DefaultAnnouncementDialog extends AlertDialog {

    /** Every callback is optional. */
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
                listener.onKeepWaitingClicked();
            }
        });
        for (AnnouncementButton button : announcement.getButtons() != null ? announcement.getButtons() : Collections.<AnnouncementButton>emptyList()) {
            if (AnnouncementButtonAction.CANCEL_PRESCHEDULED_RIDE.equals(button.getAction())) {
                setButton(BUTTON_NEGATIVE, button.getLabel(), (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancelClicked();
                    }
                });
            }
        }
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onDismiss();
                listener.onNegativeClick();
            }
        });
    }
}
