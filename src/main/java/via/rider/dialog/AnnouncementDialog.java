package via.rider.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.List;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/**
 * A server announcement with its own buttons (up to three): each tells the action listener what
 * it does, and closes the dialog. Without buttons it is the plain announcement with OK. The
 * progress view, if given, is hidden when it shows.
 */
public class AnnouncementDialog extends DefaultAnnouncementDialog {

    /** Hears the action of the button the rider tapped. */
    public interface ActionListener {
        void onAction(AnnouncementButtonAction action);
    }

    private static final int[] BUTTONS = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};

    @Nullable
    private final View progressView;

    public AnnouncementDialog(Context context, Announcement announcement, @Nullable AnnouncementDialogListener listener,
                              @Nullable View progressView, ActionListener actionListener) {
        super(context, announcement, listener);
        this.progressView = progressView;
        List<AnnouncementButton> buttons = announcement.getButtons();
        for (int i = 0; buttons != null && i < Math.min(buttons.size(), BUTTONS.length); i++) {
            AnnouncementButton button = buttons.get(i);
            setButton(BUTTONS[i], button.getLabel(), (dialog, which) -> actionListener.onAction(button.getAction()));
        }
    }

    @Override
    public void show() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        super.show();
    }
}
