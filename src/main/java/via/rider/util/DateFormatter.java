package via.rider.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The date and time texts of rides, in the device's locale and time zone. */
public final class DateFormatter {

    private DateFormatter() {
    }

    /** E.g. "Mar 5, 2026". */
    public static String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static String formatDate(long timestampMs) {
        return formatDate(new Date(timestampMs));
    }

    /** E.g. "9:30 AM". */
    public static String formatTime(Date date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    public static String formatTime(long timestampMs) {
        return formatTime(new Date(timestampMs));
    }

    /** E.g. "Thu, Mar 5". */
    public static String formatDay(Date date) {
        return new SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(date);
    }

    /** E.g. "Thursday". */
    public static String formatWeekday(Date date) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }

    /** The last day of a series, e.g. "March 5, 2026". */
    public static String formatEndingDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.LONG).format(date);
    }

    /** Day and time as TalkBack reads a picked time. */
    public static DateFormat getContentDescriptionFormat() {
        return new SimpleDateFormat("EEEE, MMMM d, h:mm a", Locale.getDefault());
    }

    /** The midnight that starts the day of the time. */
    public static Date startOfDay(long timeMs) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timeMs);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    public static boolean isSameDay(Date first, Date second) {
        Calendar firstDay = Calendar.getInstance();
        firstDay.setTime(first);
        Calendar secondDay = Calendar.getInstance();
        secondDay.setTime(second);
        return firstDay.get(Calendar.YEAR) == secondDay.get(Calendar.YEAR) && firstDay.get(Calendar.DAY_OF_YEAR) == secondDay.get(Calendar.DAY_OF_YEAR);
    }
}
