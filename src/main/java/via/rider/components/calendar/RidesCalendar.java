/*
 * Shows upcoming rides as rows of seven day cells, and each setRides call rebuilds the grid from
 * scratch. setRides marks each day holding a ride's first opening slot and the selected day, and
 * fixes how many weeks the grid covers. A tap goes through onDayClick, which keeps at most one
 * cell selected, mirrors it in selectedDate and tells the listener. selectedDate is held at the
 * start of its day so it can equal a cell's date.
 */
package via.rider.components.calendar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import smart.detroit.R;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.listeners.NextJourneysCallbacks;
import via.rider.util.DateFormatter;

/**
 * The upcoming rides by day: weeks of day cells, days with rides marked (activated), one day
 * selectable; tapping the selected day unselects it.
 */
public class RidesCalendar extends LinearLayout {

    /**
     * The grid reaches at least this many weeks past today, even with no rides.
     */
    private static final int MIN_WEEKS = 4;

    @Nullable
    private NextJourneysCallbacks dayClickListener;
    @Nullable
    private Date selectedDate;

    public RidesCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDayClickListener(@Nullable NextJourneysCallbacks dayClickListener) {
        this.dayClickListener = dayClickListener;
    }

    /** The selected day (at its midnight), or null. */
    @Nullable
    public Date getSelectedDate() {
        return selectedDate;
    }

    /**
     * Shows the weeks from firstDay's (null: this week) through the last ride's or the selected
     * day's, at least four; the selected day is brought into view when scrollToSelected.
     */
    public void setRides(List<PrescheduledRecurringSeriesRide> rides, @Nullable Date selected, @Nullable Date firstDay,
                         boolean scrollToSelected) {
        removeAllViews();
        // Normalized to midnight so equals() against cell dates matches whatever time of day was
        // passed.
        selectedDate = selected != null ? DateFormatter.startOfDay(selected.getTime()) : null;
        Set<Date> rideDays = new HashSet<>();
        Calendar last = Calendar.getInstance();
        last.setTime(DateFormatter.startOfDay(System.currentTimeMillis()));
        // Starting the last day four weeks ahead sets the minimum span; later rides or a later
        // selection only push it further.
        last.add(Calendar.WEEK_OF_YEAR, MIN_WEEKS);
        for (PrescheduledRecurringSeriesRide ride : rides) {
            // The ride's timestamp is in seconds, converted to milliseconds before being cut to
            // its day.
            Date day = DateFormatter.startOfDay(TimeUnit.SECONDS.toMillis(ride.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs()));
            rideDays.add(day);
            if (day.after(last.getTime())) {
                last.setTime(day);
            }
        }
        if (selectedDate != null && selectedDate.after(last.getTime())) {
            last.setTime(selectedDate);
        }
        Calendar day = Calendar.getInstance();
        day.setTime(DateFormatter.startOfDay(firstDay != null ? firstDay.getTime() : System.currentTimeMillis()));
        // Stepping back to the locale's first weekday makes every row start on the same weekday;
        // with Sunday first, a Wednesday start begins the grid three days earlier.
        day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
        TextView selectedCell = null;
        // Whole weeks are added until the day passes last, so the final row contains last and may
        // run past it.
        while (!day.getTime().after(last.getTime())) {
            LinearLayout week = new LinearLayout(getContext());
            addView(week);
            for (int i = 0; i < 7; i++) {
                // Taken per cell so the click lambda keeps this day, not the calendar's later
                // value.
                Date date = day.getTime();
                TextView cell = new TextView(getContext());
                cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                cell.setContentDescription(DateFormatter.formatDate(date));
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, 24, 0, 24);
                cell.setBackgroundResource(R.drawable.calendar_day_background);
                cell.setTextColor(getResources().getColorStateList(R.color.calendar_day_text, null));
                // Activated marks a ride day, which the colour state list and bold face show;
                // selection is a separate state, so a day can have both.
                cell.setActivated(rideDays.contains(date));
                cell.setTypeface(null, cell.isActivated() ? Typeface.BOLD : Typeface.NORMAL);
                cell.setSelected(date.equals(selectedDate));
                if (cell.isSelected()) {
                    selectedCell = cell;
                }
                cell.setOnClickListener(view -> onDayClick((TextView) view, date));
                week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        if (scrollToSelected && selectedCell != null) {
            TextView cell = selectedCell;
            // Posted so the cell has been laid out and has a size before the scroll is requested.
            cell.post(() -> cell.requestRectangleOnScreen(new Rect(0, 0, cell.getWidth(), cell.getHeight())));
        }
    }

    private void onDayClick(TextView cell, Date date) {
        // Read before clearing: a tap on the already selected cell unselects it, leaving no day
        // selected.
        boolean isNewSelection = !cell.isSelected();
        // Clears every cell of every week, relying on each child being a week row.
        for (int week = 0; week < getChildCount(); week++) {
            LinearLayout row = (LinearLayout) getChildAt(week);
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).setSelected(false);
            }
        }
        cell.setSelected(isNewSelection);
        selectedDate = isNewSelection ? date : null;
        if (dayClickListener != null) {
            // The listener learns whether this tap selected or unselected the date.
            dayClickListener.onDayClicked(cell, date, isNewSelection);
        }
    }
}
