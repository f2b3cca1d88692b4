package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import smart.detroit.R;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.util.DateFormatter;

/**
 * Picks a pickup timeslot: a row of the days that have slots, and the slots of the chosen day.
 * Slots are given by their openings; Date(1) stands for "now", whose schedule is null.
 */
public class RideSchedulePicker extends LinearLayout {

    private static final long NOW = 1L;

    private final RadioGroup daysGroup;
    private final RadioGroup timesGroup;
    private final List<Date> timeslots = new ArrayList<>();
    private final List<Date> days = new ArrayList<>();
    private long durationMs;
    private TimeslotFormatType formatType;
    private long offsetMs;
    private boolean showNow = true;
    private RecurringType recurringType = RecurringType.OT;
    @Nullable
    private Date selectedTime;
    @Nullable
    private Date shownDay;
    @Nullable
    private ScheduleChangeListener scheduleListener;
    @Nullable
    private Runnable initializationFinishedListener;

    public RideSchedulePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        daysGroup = new RadioGroup(context);
        daysGroup.setOrientation(HORIZONTAL);
        HorizontalScrollView daysScroll = new HorizontalScrollView(context);
        daysScroll.addView(daysGroup);
        addView(daysScroll);
        timesGroup = new RadioGroup(context);
        addView(timesGroup);
    }

    /** Whether "now" is offered (a new booking) or not (an edit). */
    public void setShowNow(boolean showNow) {
        this.showNow = showNow;
    }

    /** How the picked time repeats; it goes into the schedule. */
    public void setRecurringType(RecurringType recurringType) {
        this.recurringType = recurringType;
    }

    public void setScheduleListener(@Nullable ScheduleChangeListener scheduleListener) {
        this.scheduleListener = scheduleListener;
    }

    /** Called once the timeslots given are laid out. */
    public void setPickerInitializationFinishedListener(@Nullable Runnable listener) {
        initializationFinishedListener = listener;
    }

    /**
     * The slots' openings in order, their length, how they show and how far the shown time lies
     * from the opening. Nothing is picked until selectTime or a tap.
     */
    public void setTimeslots(List<Date> openings, Number durationSec, TimeslotFormatType formatType, long offsetMs) {
        timeslots.clear();
        days.clear();
        for (Date opening : openings) {
            if (showNow || opening.getTime() != NOW) {
                timeslots.add(opening);
                if (!days.contains(dayOf(opening))) {
                    days.add(dayOf(opening));
                }
            }
        }
        durationMs = durationSec.longValue() * 1000L;
        this.formatType = formatType;
        this.offsetMs = offsetMs;
        selectedTime = null;
        shownDay = null;
        timesGroup.removeAllViews();
        daysGroup.removeAllViews();
        for (Date day : days) {
            addButton(daysGroup, DateFormatter.formatDay(day), day, v -> selectTime(day.getTime()));
        }
        if (initializationFinishedListener != null) {
            initializationFinishedListener.run();
        }
    }

    /**
     * Picks the slot opening at that time (1 = now), else the next one ("now" opens now: today's
     * midnight picks it), else the last.
     */
    public void selectTime(long timeMs) {
        Date match = null;
        for (Date slot : timeslots) {
            if (slot.getTime() == timeMs) {
                match = slot;
                break;
            }
            if (match == null && (slot.getTime() != NOW ? slot.getTime() : System.currentTimeMillis()) > timeMs) {
                match = slot;
            }
        }
        if (match == null && !timeslots.isEmpty()) {
            match = timeslots.get(timeslots.size() - 1);
        }
        if (match != null) {
            select(match);
        }
    }

    private void select(Date slot) {
        selectedTime = slot;
        Date day = dayOf(slot);
        if (!day.equals(shownDay)) {
            shownDay = day;
            timesGroup.removeAllViews();
            for (Date time : timeslots) {
                if (dayOf(time).equals(day)) {
                    String label = time.getTime() == NOW ? getContext().getString(R.string.scheduler_now)
                            : RideSchedule.formatSlot(time.getTime(), durationMs, formatType, offsetMs);
                    addButton(timesGroup, label, time, v -> select(time));
                }
            }
        }
        check(daysGroup, day);
        check(timesGroup, slot);
        if (scheduleListener != null) {
            scheduleListener.onScheduleChanged(getRideSchedule());
        }
    }

    private void addButton(RadioGroup group, String text, Date tag, View.OnClickListener listener) {
        RadioButton button = new RadioButton(getContext());
        button.setId(View.generateViewId());
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(listener);
        group.addView(button);
    }

    private static void check(RadioGroup group, Date tag) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (tag.equals(group.getChildAt(i).getTag())) {
                group.check(group.getChildAt(i).getId());
            }
        }
    }

    /** The picked slot and how it repeats, or null for "now" (or nothing picked). */
    @Nullable
    public RideSchedule getRideSchedule() {
        if (selectedTime == null || selectedTime.getTime() == NOW) {
            return null;
        }
        return new RideSchedule(selectedTime, new Date(selectedTime.getTime() + durationMs), formatType, recurringType);
    }

    @Nullable
    public Date getLastAvailableTimeSlot() {
        Date last = timeslots.isEmpty() ? null : timeslots.get(timeslots.size() - 1);
        return last != null && last.getTime() != NOW ? last : null;
    }

    /** The picked slot's time (now for "now"). */
    public Date getDate() {
        return selectedTime == null || selectedTime.getTime() == NOW ? new Date() : selectedTime;
    }

    /** The days that have slots, each at its midnight. */
    public List<Date> getDays() {
        return days;
    }

    /** The picked slot's day (today for "now"). */
    public Date getSelectedDay() {
        return dayOf(getDate());
    }

    /** A series' last day as a slot: the last one opening on or before that day, else the day itself. */
    public Date adjustEndDate(Date date) {
        Calendar next = Calendar.getInstance();
        next.setTime(dayOf(date));
        next.add(Calendar.DAY_OF_MONTH, 1);
        Date adjusted = date;
        for (Date slot : timeslots) {
            if (slot.getTime() != NOW && slot.before(next.getTime())) {
                adjusted = slot;
            }
        }
        return adjusted;
    }

    /** Lets go of the listeners when the screen closes. */
    public void release() {
        scheduleListener = null;
        initializationFinishedListener = null;
    }

    private static Date dayOf(Date time) {
        return DateFormatter.startOfDay(time.getTime() != NOW ? time.getTime() : System.currentTimeMillis());
    }
}
