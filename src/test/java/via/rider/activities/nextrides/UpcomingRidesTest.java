/*
 * Exercises the upcoming rides screen (MyNextJourneysActivity) and SchedulePickerActivity under
 * Robolectric, with rides seeded on the backend for a newly signed-in rider. Times are whole
 * seconds from tomorrowAt, and rows are found by rebuilding the exact time line the screen shows,
 * so the helpers and the screen must format through DateFormatter alike. Most tests open the list,
 * wait with waitForCount until the toolbar title shows the expected ride count and the progress
 * layout is gone, then act on rows, dialogs and calendar cells and wait again. The edit test hands
 * the picker's result back to the list with receiveResult, because each activity is built on its
 * own controller.
 */
package via.rider.activities.nextrides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import smart.detroit.R;
import via.rider.RiderTestSupport;
import via.rider.activities.HomeActivity;
import via.rider.activities.SchedulePickerActivity;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.error.PrescheduledRideStatusError;
import via.rider.frontend.error.PrescheduledRideTimeslotError;
import via.rider.frontend.request.CancelPrescheduledRecurringSeriesRideRequest;
import via.rider.frontend.request.PrescheduledRideEditRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.util.DateFormatter;

/** Upcoming rides (list, calendar, cancel, edit) and the schedule picker of a new booking, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpcomingRidesTest {

    /**
     * Extra key under which the picker returns its RideSchedule.
     */
    private static final String SCHEDULE = "via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE";

    /** Tomorrow (plus days) at the hour, in seconds: a slot the stand-in offers. */
    private static long tomorrowAt(int days, int hour) {
        // Starts from midnight of today, so minutes and seconds stay zero after the hour is set.
        Calendar time = Calendar.getInstance();
        time.setTime(DateFormatter.startOfDay(System.currentTimeMillis()));
        // Tomorrow plus the given days, e.g. tomorrowAt(2, 10) is 10:00 three days from today;
        // Calendar handles month ends.
        time.add(Calendar.DAY_OF_MONTH, 1 + days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        // Milliseconds are divided down to seconds, the unit the backend seeding and the row
        // helpers take; callers multiply by 1000 again for dates.
        return time.getTimeInMillis() / 1000;
    }

    /** A signed-in rider with a single ride tomorrow at 9 and a daily series from tomorrow at 10, three rides. */
    private static String riderWithRides() {
        String email = RiderTestSupport.signInNewRider();
        // A one-time ride ("OT") with no end time.
        RiderTestSupport.backend().addScheduledRidesForTesting(email, tomorrowAt(0, 9), "OT", 0);
        // A daily ("D") series from tomorrow at 10 up to two days later gives rides on three days;
        // with the single ride that makes the four rides the tests wait for.
        RiderTestSupport.backend().addScheduledRidesForTesting(email, tomorrowAt(0, 10), "D", tomorrowAt(2, 10));
        return email;
    }

    private static void settle() {
        // Advances the main looper clock by 500 ms so posted and delayed UI work, such as list
        // updates and dialogs, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** Waits until the list answered with that many rides (the title's count). */
    private static void waitForCount(MyNextJourneysActivity activity, int count) {
        // With rides the title carries the count, with none it is the plain title, so zero needs
        // its own string.
        String expected = count > 0 ? activity.getString(R.string.my_next_journeys_counter_title, count)
                : activity.getString(R.string.my_next_journeys_title);
        // Both the title and the hidden progress layout are required before the list is read.
        RiderTestSupport.idleUntil(() -> expected.equals(title(activity))
                && activity.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        settle();
    }

    private static MyNextJourneysActivity openUpcomingRides(Intent intent) {
        // setup runs create, start and resume; the controller is not kept, so the activity is
        // never stopped by this helper.
        return Robolectric.buildActivity(MyNextJourneysActivity.class, intent).setup().get();
    }

    private static ViewGroup rides(Activity activity) {
        return activity.findViewById(R.id.prescheduledRides);
    }

    /** The shown ride row whose time line reads as the time (seconds). */
    private static View row(Activity activity, long time) {
        // The text is the day plus a pickup window ending 900 s after the start, e.g. a 9:00 ride
        // shows 9:00 to 9:15 in DateFormatter's time format.
        String text = activity.getString(R.string.ride_item_time, DateFormatter.formatDay(new Date(time * 1000)),
                "Pickup " + DateFormatter.formatTime(time * 1000) + " - " + DateFormatter.formatTime((time + 900) * 1000));
        // Only child views are searched, which for the RecyclerView are just the rows currently
        // laid out.
        for (int i = 0; i < rides(activity).getChildCount(); i++) {
            View row = rides(activity).getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.tvRideTime)).getText().toString())) {
                return row;
            }
        }
        // The failure lists every visible text, so a format difference shows in the message.
        throw new AssertionError("no ride at " + text + " in " + RiderTestSupport.visibleTexts(rides(activity)));
    }

    private static SchedulePickerActivity openPicker(Intent intent) {
        SchedulePickerActivity picker = Robolectric.buildActivity(SchedulePickerActivity.class, intent).setup().get();
        // Waits until the scheduler view is visible, so its day and time texts can be clicked.
        RiderTestSupport.idleUntil(() -> picker.findViewById(R.id.rlSchedulerView).getVisibility() == View.VISIBLE);
        return picker;
    }

    private static AlertDialog dialog() {
        // getLatestAlertDialog returns the most recently shown dialog, so settle first lets the
        // one just requested appear.
        settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the calendar's cell of the day (seconds). */
    private static void tapDay(Activity activity, long time) {
        ArrayList<View> cells = new ArrayList<>();
        // Calendar cells are matched by content description equal to the formatted date, and the
        // first match is tapped.
        activity.findViewById(R.id.cvCalendar).findViewsWithText(cells, DateFormatter.formatDate(time * 1000),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        cells.get(0).performClick();
        settle();
    }

    @Test
    public void upcomingRidesFromHomeShowTheCountStatusesListAndCalendar() {
        riderWithRides();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The menu item starts the upcoming rides screen for result; its intent is taken from the
        // home activity.
        shadowOf(home).clickMenuItem(R.id.menu_upcoming_rides);
        MyNextJourneysActivity activity = openUpcomingRides(shadowOf(home).getNextStartedActivityForResult().intent);
        // Four rides: the single one and the three of the daily series.
        waitForCount(activity, 4);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlRideStatus).getVisibility());
        List<String> statuses = RiderTestSupport.visibleTexts(activity.findViewById(R.id.llRideStatuses));
        // Either status is accepted, as both are listed as shown statuses.
        assertTrue(statuses.toString(), statuses.contains("Reserved") || statuses.contains("Confirmed"));
        // The route line reads the seeded pickup and drop-off addresses.
        assertEquals("12 Main St to 400 Market St", ((TextView) row(activity, tomorrowAt(0, 9)).findViewById(R.id.tvRideRoute)).getText().toString());

        // the calendar tab is the default: a tapped day shows its rides only, tapped again all of them
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cvCalendar).getVisibility());
        assertEquals(4, rides(activity).getChildCount());
        // Tomorrow plus one holds only the series' middle ride, so the filter leaves one row, and
        // tapping the same day again clears the filter.
        tapDay(activity, tomorrowAt(1, 10));
        assertEquals(1, rides(activity).getChildCount());
        row(activity, tomorrowAt(1, 10));
        tapDay(activity, tomorrowAt(1, 10));
        assertEquals(4, rides(activity).getChildCount());

        // a day without rides: its empty state and date
        tapDay(activity, tomorrowAt(5, 10));
        assertEquals(0, rides(activity).getChildCount());
        assertEquals(activity.getString(R.string.scheduled_rides_no_rides_for_this_day_header),
                ((TextView) activity.findViewById(R.id.tvSchedulerHeader)).getText().toString());
        // The date line shows that day's midnight, formatted as a date.
        assertEquals(DateFormatter.formatDate(DateFormatter.startOfDay(tomorrowAt(5, 10) * 1000)),
                ((TextView) activity.findViewById(R.id.tvRideDate)).getText().toString());

        // the list tab: no calendar, all rides
        activity.findViewById(R.id.rlAllRides).performClick();
        // Lets the tab switch take effect before the calendar's visibility is checked.
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.cvCalendar).getVisibility());
        assertEquals(4, rides(activity).getChildCount());
    }

    @Test
    public void cancelOneRideOfASeriesThenTheWholeSeriesThenTheSingleRide() {
        riderWithRides();
        MyNextJourneysActivity activity = openUpcomingRides(new Intent());
        waitForCount(activity, 4);

        // Cancelling the series' middle ride asks whether to cancel one ride or the series; the
        // negative button cancels only this one, leaving three rides.
        row(activity, tomorrowAt(1, 10)).findViewById(R.id.btnCancelRide).performClick();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForCount(activity, 3);
        row(activity, tomorrowAt(0, 10));
        row(activity, tomorrowAt(2, 10));

        // On a remaining series ride, the positive button cancels the whole series, leaving only
        // the single ride.
        row(activity, tomorrowAt(2, 10)).findViewById(R.id.btnCancelRide).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCount(activity, 1);

        // The single ride gets a plain are-you-sure dialog instead of the series choice.
        row(activity, tomorrowAt(0, 9)).findViewById(R.id.btnCancelRide).performClick();
        AlertDialog confirm = dialog();
        assertEquals(activity.getString(R.string.are_you_sure_cancel_prescheduled_ride), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCount(activity, 0);
        // The adapter itself must hold no items, not just show no rows.
        assertEquals(0, ((RecyclerView) rides(activity)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_next_journeys_empty_container).getVisibility());
    }

    @Test
    public void noRidesShowTheEmptyStateAndTitleWithoutCount() {
        RiderTestSupport.signInNewRider();
        MyNextJourneysActivity activity = openUpcomingRides(new Intent());
        waitForCount(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_next_journeys_empty_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvTryItOut).getVisibility());
        activity.findViewById(R.id.tvTryItOut).performClick();
        // Try-it-out ends the screen with a result asking the caller to set a pickup time.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA, false));
    }

    /** Stopped, the screen lets its update thread go; started again, it updates the list again. */
    @Test
    public void theUpdatesStopWithTheScreenAndStartAgainWithIt() {
        String email = RiderTestSupport.signInNewRider();
        ActivityController<MyNextJourneysActivity> screen = Robolectric.buildActivity(MyNextJourneysActivity.class, new Intent()).setup();
        waitForCount(screen.get(), 0);
        // The update executor is read from the private "scheduler" field by reflection, so
        // renaming that field breaks this test.
        ScheduledThreadPoolExecutor updates = ReflectionHelpers.getField(screen.get(), "scheduler");
        screen.pause().stop();
        // Stopping the screen shuts the executor down.
        assertTrue(updates.isShutdown());

        // A ride added while the screen is stopped can only appear if updates restart with it.
        RiderTestSupport.backend().addScheduledRidesForTesting(email, tomorrowAt(0, 9), "OT", 0);
        screen.start().resume();
        waitForCount(screen.get(), 1);
        // This controller is not closed by a try block, so the activity is destroyed here.
        screen.pause().stop().destroy();
    }

    @Test
    public void editMovesTheRideToAnotherOfferedTimeThroughThePicker() {
        String email = RiderTestSupport.signInNewRider();
        RiderTestSupport.backend().addScheduledRidesForTesting(email, tomorrowAt(0, 9), "OT", 0);
        MyNextJourneysActivity activity = openUpcomingRides(new Intent());
        waitForCount(activity, 1);

        row(activity, tomorrowAt(0, 9)).findViewById(R.id.btnEditRide).performClick();
        // Edit starts the picker for result with the ride to edit in its intent.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        SchedulePickerActivity picker = openPicker(edit);
        // The repeat option is hidden when an existing ride is edited.
        assertEquals(View.GONE, picker.findViewById(R.id.rlRepeatButton).getVisibility());
        // The 11:00 slot of the same day is chosen.
        RiderTestSupport.clickText(picker.findViewById(R.id.tpSchedulePicker), DateFormatter.formatTime(tomorrowAt(0, 11) * 1000));
        picker.findViewById(R.id.btnSetPickupTime).performClick();
        RiderTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Setting the time asks for confirmation; accepting it ends the picker with RESULT_OK.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result intent is delivered to the list as if the picker had returned.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();
        assertEquals(1, rides(activity).getChildCount());
        // One row remains and it now reads 11:00.
        row(activity, tomorrowAt(0, 11));
    }

    @Test
    public void pickerReturnsTheTimeWithItsRepeatOptionAndEndDate() {
        RiderTestSupport.signInNewRider();
        SchedulePickerActivity picker = openPicker(new Intent());
        View timePicker = picker.findViewById(R.id.tpSchedulePicker);
        // A new booking's picker opens on "now".
        assertTrue(RiderTestSupport.visibleTexts(timePicker).contains(picker.getString(R.string.scheduler_now)));

        // another day, then today's button: "now" again, as the picker opened
        RiderTestSupport.clickText(timePicker, DateFormatter.formatDay(new Date(tomorrowAt(0, 9) * 1000)));
        // Returning to today's button brings back the "now" text the picker opened with.
        RiderTestSupport.clickText(timePicker, DateFormatter.formatDay(new Date()));
        assertEquals(picker.getString(R.string.scheduler_time_today_now, DateFormatter.formatDay(new Date())),
                ((TextView) picker.findViewById(R.id.tvPuckupDateInfo)).getText().toString());

        RiderTestSupport.clickText(timePicker, DateFormatter.formatDay(new Date(tomorrowAt(0, 9) * 1000)));
        RiderTestSupport.clickText(timePicker, DateFormatter.formatTime(tomorrowAt(0, 9) * 1000));
        picker.findViewById(R.id.llRepeatBtn).performClick();
        // Item 1 of the repeat dialog is the daily option, as the D asserted below shows.
        shadowOf(dialog()).clickOnItem(1);
        settle();
        // The ending info appears once a repeat is chosen, and opens the list of end days.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.llScheduleEndingInfo).getVisibility());
        picker.findViewById(R.id.llScheduleEndingInfo).performClick();
        List<CharSequence> days = Arrays.asList(shadowOf(dialog()).getItems());
        // The end day is chosen by its formatted text, the day of tomorrowAt(3, 0), not by a fixed
        // position.
        shadowOf(dialog()).clickOnItem(days.indexOf(DateFormatter.formatEndingDate(new Date(tomorrowAt(3, 0) * 1000))));
        picker.findViewById(R.id.btnSetPickupTime).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        RideSchedule schedule = (RideSchedule) shadowOf(picker).getResultIntent().getSerializableExtra(SCHEDULE);
        // The start time comes back in milliseconds.
        assertEquals(tomorrowAt(0, 9) * 1000, schedule.getStartTime().getTime());
        assertEquals(RecurringType.D, schedule.getRecurringSeriesType());
        // the series ends with that day's last slot (21:45)
        assertEquals(tomorrowAt(3, 21) * 1000 + 45 * 60000, schedule.getRecurringEndDate().getTime());
    }

    @Test
    public void theBackendRefusesATimeNotOfferedAndARideAlreadyCancelled() {
        riderWithRides();
        MyNextJourneysActivity activity = openUpcomingRides(new Intent());
        waitForCount(activity, 4);
        AtomicReference<APIError> error = new AtomicReference<>();

        // an edit of the single ride to 9:07, between slots
        row(activity, tomorrowAt(0, 9)).findViewById(R.id.btnEditRide).performClick();
        // The ride's id is read from the ride the edit intent carries.
        long rideId = ((PrescheduledRecurringSeriesRide) shadowOf(activity).getNextStartedActivityForResult().intent
                .getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT")).getId();
        // Pickup 420 s (7 minutes) after 9:00 and drop-off 1320 s after, so the pickup falls
        // between offered slots.
        PrescheduledRecurringSeriesRide moved = new PrescheduledRecurringSeriesRide(rideId,
                new PrescheduledRecurringSeriesRideDetails(tomorrowAt(0, 9) + 420, tomorrowAt(0, 9) + 1320, "pickup",
                        null, null, null, null, null), null, null);
        // The request is sent directly, not through the picker; success stores an "edited" marker
        // error so the wait also ends, but the instanceof check then fails.
        new PrescheduledRideEditRequest(activity.getWhoAmI(), null, moved, false, activity.getClientDetails(),
                response -> error.set(new APIError("edited")), error::set).send();
        RiderTestSupport.idleUntil(() -> error.get() != null);
        assertTrue(String.valueOf(error.get()), error.get() instanceof PrescheduledRideTimeslotError);

        // a ride cancelled twice
        error.set(null);
        // The same ride is cancelled twice; the error callback records the refusal, expected to be
        // the second request's.
        for (int i = 0; i < 2; i++) {
            new CancelPrescheduledRecurringSeriesRideRequest(activity.getWhoAmI(), null, rideId, false, activity.getTenantId(),
                    response -> { }, error::set).send();
        }
        RiderTestSupport.idleUntil(() -> error.get() != null);
        // The refusal must be a status error, the ride being already cancelled.
        assertTrue(String.valueOf(error.get()), error.get() instanceof PrescheduledRideStatusError);
    }
}
