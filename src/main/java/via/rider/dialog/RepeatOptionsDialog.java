/*
 * Builds one label per recurring option and pre-checks the option whose type equals checkedType.
 * Taps go to a RecurringOptionsListener over the same options list, so a row index maps back to
 * its option.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.List;

import smart.detroit.R;
import via.rider.adapters.RecurringOptionsListener;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.util.DateFormatter;

/** The repeat options for a picked time (weekly ones name its weekday); the screen closes it on a pick. */
public class RepeatOptionsDialog {

    private final AlertDialog dialog;

    public RepeatOptionsDialog(Activity activity, RecurringOptionsListener.OptionSelectedListener listener,
                               @Nullable RecurringType checkedType, Date date, List<RecurringOption> options) {
        String[] labels = new String[options.size()];
        // Stays -1, which checks no row, when no option's type equals checkedType; if several
        // options match, the last of them is checked.
        int checked = -1;
        for (int i = 0; i < labels.length; i++) {
            RecurringOption option = options.get(i);
            // Weekly options get the template filled with the option's title and the weekday of
            // date; every other type shows its title as it is.
            labels[i] = option.getType() == RecurringType.W
                    ? activity.getString(R.string.scheduler_repeat_weekly_option, option.getTitle(), DateFormatter.formatWeekday(date))
                    : option.getTitle();
            if (option.getType() == checkedType) {
                checked = i;
            }
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.scheduler_repeat_btn_text)
                .setSingleChoiceItems(labels, checked, new RecurringOptionsListener(options, listener))
                .create();
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void close() {
        dialog.dismiss();
    }
}
