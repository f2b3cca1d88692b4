package via.rider.components.timepicker.timeslots;

import androidx.annotation.Nullable;

/** The rider picked another time in the schedule picker; null means "now". */
public interface ScheduleChangeListener {

    void onScheduleChanged(@Nullable RideSchedule schedule);
}
