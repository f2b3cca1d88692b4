/*
 * Turns the offered days into a single-choice list with one label per day. It pre-checks the row
 * that falls on the same calendar day as the current end date. On a tap it closes itself and
 * reports the tapped day to the listener.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Date;
import java.util.List;

import smart.detroit.R;
import via.rider.util.DateFormatter;

/** Picks the last day of a repeating ride among the days offered; the current one is checked. */
public class EndingDateDialog {

    public interface DateSelectedListener {
        void onEndDateSelected(Date date);
    }

    private final AlertDialog dialog;

    public EndingDateDialog(Activity activity, List<Date> days, Date endDate, DateSelectedListener listener) {
        String[] labels = new String[days.size()];
        // Stays -1, which checks no row, when endDate is null or matches none of the days; if
        // several days share endDate's day, the last of them is checked.
        int checked = -1;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = DateFormatter.formatEndingDate(days.get(i));
            if (endDate != null && DateFormatter.isSameDay(days.get(i), endDate)) {
                checked = i;
            }
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.scheduler_ending_date_title)
                .setSingleChoiceItems(labels, checked, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    // which is the tapped row's index, and rows follow the order of days because
                    // the labels were built from the same list.
                    listener.onEndDateSelected(days.get(which));
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
