package via.rider.components.timepicker.timeslots;

import java.io.Serializable;
import java.util.Date;

import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.util.DateFormatter;

/** A picked pickup timeslot (from its opening to its end), how it repeats and until when. */
public class RideSchedule implements Serializable {

    private final Date startTime;
    private final Date endTime;
    private final TimeslotFormatType timeSlotFormatType;
    private RecurringType recurringSeriesType;
    private Date recurringEndDate;

    public RideSchedule(Date startTime, Date endTime, TimeslotFormatType timeSlotFormatType, RecurringType recurringSeriesType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeSlotFormatType = timeSlotFormatType;
        this.recurringSeriesType = recurringSeriesType;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public TimeslotFormatType getTimeSlotFormatType() {
        return timeSlotFormatType;
    }

    public RecurringType getRecurringSeriesType() {
        return recurringSeriesType;
    }

    public void setRecurringSeriesType(RecurringType recurringSeriesType) {
        this.recurringSeriesType = recurringSeriesType;
    }

    public Date getRecurringEndDate() {
        return recurringEndDate;
    }

    public void setRecurringEndDate(Date recurringEndDate) {
        this.recurringEndDate = recurringEndDate;
    }

    /** The slot as shown: its start, its middle, or (no format given) from start to end. */
    public String getFormattedTime() {
        long durationMs = endTime.getTime() - startTime.getTime();
        return formatSlot(startTime.getTime(), durationMs, timeSlotFormatType,
                timeSlotFormatType == TimeslotFormatType.MEDIAN ? durationMs / 2 : 0L);
    }

    /** A slot's text: the shown time (opening + offset), or from opening to end when no format is given. */
    static String formatSlot(long startMs, long durationMs, TimeslotFormatType format, long offsetMs) {
        return format != null ? DateFormatter.formatTime(startMs + offsetMs)
                : DateFormatter.formatTime(startMs) + " - " + DateFormatter.formatTime(startMs + durationMs);
    }

    @Override
    public String toString() {
        return "RideSchedule{" + startTime + " - " + endTime + ", " + recurringSeriesType + " until " + recurringEndDate + "}";
    }
}
