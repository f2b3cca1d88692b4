/*
 * Drives Home through booking a proposal and the searching screen that follows, then checks what
 * Home shows for an accepted, cancelled, reassigned or pre-booked ride and its ticket. Each
 * booking goes through confirm, which takes the intent Home started for
 * SearchingForDriverActivity, builds that screen from it and keeps both in the booking and
 * searching fields. waitForTheEnd then steps the main looper and clock until that screen finishes
 * and hands its result back to Home with the same booking intent, so confirm must come first.
 * Backend answers are awaited with idleUntil loops, and closeSearching destroys a searching screen
 * a test left open.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import smart.detroit.R;
import via.rider.RiderTestSupport;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.fragments.tickets.TicketImageFragment;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.rider.ticket.RiderTicket;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.request.MyNextJourneysRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PrescheduledRecurringSeriesRidesResponse;
import via.rider.managers.HeartBeatManager;
import via.rider.repository.RideProposalRepository;
import via.rider.util.DateFormatter;

/** On Home: booking a proposal, searching for its driver, the accepted ride and its ticket, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RideBookingTest extends HomeTestSupport {

    /**
     * The searching screen's controller, set by confirm and set back to null by waitForTheEnd once
     * it has torn the screen down.
     */
    private ActivityController<SearchingForDriverActivity> searching;
    /**
     * The intent Home started for the searching screen; waitForTheEnd passes this same intent to
     * receiveResult so Home matches the result to its request, and tests read proposalId from it.
     */
    private Intent booking;

    @After
    public void closeSearching() {
        // Null after waitForTheEnd, which has already destroyed the screen, so each screen is
        // destroyed only once.
        if (searching != null) {
            searching.destroy();
        }
    }

    /** The trip to the gym searched for, and the ride picked (0: the shared van) booked: the searching screen opens. */
    private SearchingForDriverActivity book(int row) {
        setTrip();
        searchAndWait(R.id.coordinatorLayout);
        return confirm(row);
    }

    private SearchingForDriverActivity confirm(int row, String... extrasLeftOut) {
        // The row is clicked before the confirm button, so the booking intent carries the proposal
        // of that row.
        rows(home.findViewById(R.id.rvNewProposals)).getChildAt(row).performClick();
        home.findViewById(R.id.confirm_proposal_button).performClick();
        // Home starts the searching screen for a result, so the intent is taken from the
        // started-for-result queue; taking it removes it, and a later read sees only newer
        // intents.
        booking = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SearchingForDriverActivity.class.getName(), booking.getComponent().getClassName());
        // Named extras are dropped before the screen is built, e.g. confirm(1, "proposalId") opens
        // it without the proposal id.
        for (String extra : extrasLeftOut) {
            booking.removeExtra(extra);
        }
        // setup runs create, start and resume, so the returned screen is already resumed.
        searching = Robolectric.buildActivity(SearchingForDriverActivity.class, booking).setup();
        return searching.get();
    }

    /** Heartbeats go on every 3 s until the condition holds. */
    private static void heartbeatsUntil(BooleanSupplier condition) {
        // Each check moves the main looper's clock on by one second and runs what falls due, so
        // repeated heartbeat tasks fire as the clock passes their times; the condition is tested
        // after every step.
        RiderTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    /**
     * Heartbeats go on until the searching screen finishes, the main looper run one task at a time
     * (1 s of its clock each 20 ms), so the result is the one set as it finishes. The finished
     * screen is then paused, stopped and destroyed, as on a device, and Home gets its result.
     */
    private int waitForTheEnd(SearchingForDriverActivity screen) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The 10 s limit is on real time, because the looper's clock is moved by the loop itself.
        long end = System.currentTimeMillis() + 10000;
        while (!screen.isFinishing()) {
            assertTrue("the searching screen still open after 10 s", System.currentTimeMillis() < end);
            long second = SystemClock.uptimeMillis() + 1000;
            Duration next;
            // Tasks run one at a time while due within this second; getNextScheduledTaskTime is
            // zero when the queue is empty, which ends the inner loop. Checking isFinishing before
            // each task stops right after the task that finishes the screen, so no later task can
            // change its result.
            while (!screen.isFinishing() && !(next = looper.getNextScheduledTaskTime()).isZero() && next.toMillis() <= second) {
                looper.runOneTask();
            }
            if (!screen.isFinishing()) {
                // The clock is moved to the end of the second even when no task was due, so tasks
                // delayed past it come due on a later pass.
                ShadowSystemClock.advanceBy(Duration.ofMillis(second - SystemClock.uptimeMillis()));
                try {
                    // A 20 ms real pause gives work off the main thread time to post back to the
                    // looper.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag set rather than dropping it.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Result code and data are read before the teardown below, so they are the values the
        // screen set as it finished.
        int result = shadowOf(screen).getResultCode();
        Intent data = shadowOf(screen).getResultIntent();
        // The lifecycle a device would run after finish; clearing the field keeps closeSearching
        // from destroying the screen again.
        searching.pause().stop().destroy();
        searching = null;
        // Home gets the result for the very intent it started, and settle lets it react before the
        // caller's assertions.
        shadowOf(home).receiveResult(booking, result, data);
        settle();
        return result;
    }

    /** What the backend's heartbeat tells of the rider's current ride, the proposal named. */
    private RideDetails currentRide(long proposalId) {
        // Filled by the success callback; the error callback fails the test at once.
        AtomicReference<HeartBeatResponse> answer = new AtomicReference<>();
        HeartBeatManager.getInstance().requestHeartbeat(home, home.getWhoAmI(), true, home.getClientDetails(), null, proposalId,
                false, null, answer::set, error -> fail(error.getMessage()));
        RiderTestSupport.idleUntil(() -> answer.get() != null);
        // Null when the heartbeat reports no current ride, which the cancel tests assert.
        return answer.get().getCurrentRideDetails();
    }

    private static AlertDialog dialog() {
        // settle runs first so a dialog posted by the last click exists before the latest one is
        // read.
        settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private List<String> shown(int viewId) {
        return RiderTestSupport.visibleTexts(home.findViewById(viewId));
    }

    @Test
    public void aBookedRideIsSearchedForThenTheAcceptedRideShowsItsDriverVehicleAndPickupNumber() {
        openHome(gym());
        SearchingForDriverActivity screen = book(0);
        // -1 if the extra were missing.
        long proposalId = booking.getLongExtra("proposalId", -1);
        // the van's summary
        List<String> searchingTexts = RiderTestSupport.visibleTexts(screen.findViewById(android.R.id.content));
        // Visible texts in layout order: 0 status, 1 to 3 pickup labels and address, 4 pickup
        // estimate, 5 price label, 6 amount.
        assertTrue(searchingTexts.get(0).startsWith("Contacting nearby drivers"));
        assertEquals(List.of("Pickup", "12 Main St", "Pickup time"), searchingTexts.subList(1, 4));
        assertTrue(searchingTexts.get(4).matches("Pickup in [56] min"));
        assertEquals("Price", searchingTexts.get(5));
        assertTrue(searchingTexts.get(6).startsWith("$"));

        // waitForTheEnd has already delivered the result to Home, so the views below show the
        // accepted ride.
        assertEquals(Activity.RESULT_OK, waitForTheEnd(screen));
        assertEquals(View.GONE, home.findViewById(R.id.searchSheet).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.acceptedProposalView).getVisibility());
        List<String> top = shown(R.id.topView);
        assertEquals(List.of("Your driver is on the way", "12 Main St", "Be at the pickup when your driver arrives"), top.subList(0, 3));
        assertTrue(top.get(3).matches("Pickup in [67] min"));
        List<String> sheet = shown(R.id.llAcceptedProposalBottomSheet);
        assertTrue(sheet.get(0).matches("Van [123]"));
        // The pickup number shown is the proposal id modulo 100, e.g. id 4321 shows "21".
        assertEquals(String.valueOf(proposalId % 100), sheet.get(1));
        assertTrue(List.of("Dana Miles", "Luis Ortega", "Priya Shah").contains(sheet.get(2)));
        assertEquals("Cancel ride", sheet.get(3));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivBoardingPass).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.flBottomSheetStateButton).getVisibility());
        assertEquals(Long.valueOf(proposalId), screen.activeRideStore.getRideId().orElse(null));
    }

    @Test
    public void theBoardingPassOpensTheTicketThenTheRideIsCancelledAndAnUnknownTicketShowsTheError() {
        openHome(gym());
        waitForTheEnd(book(2));
        assertEquals(View.VISIBLE, home.findViewById(R.id.acceptedProposalView).getVisibility());
        home.findViewById(R.id.ivBoardingPass).performClick();
        settle();
        // The ticket image loads asynchronously, so the test waits until ticket_view shows before
        // checking the image and the hidden progress.
        TicketImageFragment ticket = (TicketImageFragment) home.getSupportFragmentManager().findFragmentById(R.id.ticketContainer);
        RiderTestSupport.idleUntil(() -> ticket.getView().findViewById(R.id.ticket_view).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) ticket.getView().findViewById(R.id.ticketImage)).getDrawable());
        assertEquals(View.GONE, ticket.getView().findViewById(R.id.progress_layout).getVisibility());
        // Back removes the ticket fragment from its container, which the null lookup checks.
        home.onBackPressed();
        settle();
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.ticketContainer));

        // cancelled after the driver took it: back to the search
        home.findViewById(R.id.btnCancelRide).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RiderTestSupport.idleUntil(() -> home.findViewById(R.id.searchSheet).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.acceptedProposalView).getVisibility());

        // a ticket the backend doesn't know: the error view with the message
        // (shown twice: the first one is left while it loads, and its failure does not reach it)
        RiderTicket unknown = new RiderTicket();
        unknown.url = RiderTestSupport.backend().getUrl() + "/tickets/1.png";
        // commitNow applies each replace at once, so the lookup below finds the second fragment.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.ticketContainer, new TicketImageFragment(unknown, null)).commitNow();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.ticketContainer, new TicketImageFragment(unknown, null)).commitNow();
        View unknownTicket = home.getSupportFragmentManager().findFragmentById(R.id.ticketContainer).getView();
        RiderTestSupport.idleUntil(() -> unknownTicket.findViewById(R.id.error_loading_layout).getVisibility() == View.VISIBLE);
        assertEquals("Your ticket could not be loaded. Please try again.", ((TextView) unknownTicket.findViewById(R.id.errorViewMessage)).getText().toString());
        assertEquals(View.GONE, unknownTicket.findViewById(R.id.ticket_view).getVisibility());

        // Home recreated (after a rotation, say): the ticket comes back with it
        controller.recreate();
        home = controller.get();
        View recreated = home.getSupportFragmentManager().findFragmentById(R.id.ticketContainer).getView();
        RiderTestSupport.idleUntil(() -> recreated.findViewById(R.id.error_loading_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aCancelWhileSearchingIsAskedThenKeptOrConfirmedAndCancelsTheProposal() {
        openHome(gym());
        SearchingForDriverActivity screen = book(1);
        long proposalId = booking.getLongExtra("proposalId", -1);
        // The close button is tapped only once the screen's store holds a ride id.
        RiderTestSupport.idleUntil(() -> screen.activeRideStore.getRideId().isPresent());

        screen.findViewById(R.id.closeBtn).performClick();
        assertEquals("We are still looking for a driver. Do you want to cancel this ride request?",
                shadowOf(dialog()).getMessage().toString());
        // The negative button keeps the request, so the screen stays open.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.closeBtn).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Activity.RESULT_CANCELED, waitForTheEnd(screen));
        // Home's stored proposal id is cleared after the cancel; each poll reads a new repository.
        RiderTestSupport.idleUntil(() -> new RideProposalRepository(home).getRideProposalId() == null);
        // a cancelled ride is told once (maybe to the screen's last heartbeat), then there is none
        currentRide(proposalId);
        assertNull(currentRide(proposalId));
        assertEquals(View.GONE, home.findViewById(R.id.suggestedProposalView).getVisibility());
        assertEquals(View.VISIBLE, sheet.searchButton.getVisibility());
    }

    /** Opened without the proposal's id, the searching screen cancels the proposal the rider booked. */
    @Test
    public void aCancelWhileSearchingWithoutTheProposalIdCancelsTheBookedProposal() {
        openHome(gym());
        setTrip();
        searchAndWait(R.id.coordinatorLayout);
        SearchingForDriverActivity screen = confirm(1, "proposalId");
        // Read from Home's repository, since the intent no longer carries the id.
        long proposalId = new RideProposalRepository(home).getRideProposalId();
        RiderTestSupport.idleUntil(() -> screen.activeRideStore.getRideId().isPresent());
        screen.findViewById(R.id.closeBtn).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Activity.RESULT_CANCELED, waitForTheEnd(screen));
        currentRide(proposalId);
        assertNull(currentRide(proposalId));
    }

    @Test
    public void theAcceptedRideIsReassignedToAnotherDriverThenReportsANoShowThenIsCancelledElsewhere() {
        openHome(gym());
        waitForTheEnd(book(2));
        // get throws if the store is empty, so the accepted ride must already be stored here.
        long rideId = home.activeRideStore.getRideId().get();
        TextView driver = home.findViewById(R.id.horizontalDriverInfo).findViewById(R.id.tvDriverName);
        String firstDriver = text(driver);
        ViewFlipper vanInfo = home.findViewById(R.id.vfVanInfo);

        // After the reassignment the flipper first shows the driver-state panel, then the ride
        // info with a different driver name.
        RiderTestSupport.backend().reassignForTesting(rideId);
        heartbeatsUntil(() -> vanInfo.getCurrentView().getId() == R.id.rlDriverStateContainer);
        assertEquals("Finding you another driver", text(home.findViewById(R.id.tvDriverStateTitle)));
        // a heartbeat answered before the reassignment may still arrive after the search shows
        heartbeatsUntil(() -> vanInfo.getCurrentView().getId() == R.id.clRideInfoContainer && !firstDriver.equals(text(driver)));
        assertNotEquals(firstDriver, text(driver));

        RiderTestSupport.backend().noShowForTesting(rideId);
        heartbeatsUntil(() -> "Your driver is waiting for you".equals(text(home.findViewById(R.id.tvTopStatus))));

        // Cancelled through a direct request rather than Home's buttons, so Home learns of it only
        // through heartbeats, which then hide the ride and show the message.
        new CancelRideRequest(home.getWhoAmI(), home.getClientDetails(), rideId, null, null, response -> { },
                error -> fail(error.getMessage())).send();
        heartbeatsUntil(() -> home.findViewById(R.id.acceptedProposalView).getVisibility() == View.GONE);
        assertEquals("Your ride was cancelled.", shadowOf(dialog()).getMessage().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.searchSheet).getVisibility());
    }

    @Test
    public void theVanSummarysCancelCancelsTheRide() {
        openHome(gym());
        SearchingForDriverActivity screen = book(0);
        RiderTestSupport.idleUntil(() -> screen.activeRideStore.getRideId().isPresent());
        long rideId = screen.activeRideStore.getRideId().get();
        screen.findViewById(R.id.tvCancelRide).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Activity.RESULT_CANCELED, waitForTheEnd(screen));
        // a cancelled ride is told once (maybe to the screen's last heartbeat), then there is none
        currentRide(rideId);
        assertNull(currentRide(rideId));
        assertEquals(View.VISIBLE, sheet.searchButton.getVisibility());
    }

    @Test
    public void noFreeDriverEndsTheSearchWithTheMessageAndTheRidesStay() {
        // The finally puts the count back to 3 even if the wait fails, so later tests do not start
        // with no drivers.
        RiderTestSupport.backend().setDriversForTesting(0);
        try {
            openHome(gym());
            assertEquals(Activity.RESULT_CANCELED, waitForTheEnd(book(0)));
        } finally {
            RiderTestSupport.backend().setDriversForTesting(3);
        }
        assertEquals("No driver is free for this ride right now. Please choose another ride or try again in a few minutes.",
                shadowOf(dialog()).getMessage().toString());
        // The proposals layout stays shown, so another ride can be picked.
        assertEquals(View.VISIBLE, home.findViewById(R.id.coordinatorLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.acceptedProposalView).getVisibility());
    }

    /** Upcoming rides asked for a pickup time (the one picked there, if any). */
    private void pickupTimeFromUpcomingRides(RideSchedule schedule) {
        shadowOf(home).clickMenuItem(R.id.menu_upcoming_rides);
        Intent upcoming = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MyNextJourneysActivity.class.getName(), upcoming.getComponent().getClassName());
        // The upcoming-rides screen is not run; its result is handed to Home directly: RESULT_OK,
        // the set-pickup-time flag and the schedule, null when none was picked.
        shadowOf(home).receiveResult(upcoming, Activity.RESULT_OK, new Intent().putExtra(MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA, true)
                .putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE", schedule));
    }

    @Test
    public void upcomingRidesAskingForAPickupTimeOpensTheSchedulerOnceTheTripIsSet() {
        openHome(gym());
        // With no trip set yet, the request waits; the next search opens SchedulePickerActivity
        // instead of showing proposals.
        pickupTimeFromUpcomingRides(null);
        setTrip();
        sheet.searchButton.performClick();
        assertEquals(SchedulePickerActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(View.GONE, home.findViewById(R.id.suggestedProposalView).getVisibility());
    }

    private int upcomingRides() {
        AtomicReference<PrescheduledRecurringSeriesRidesResponse> answer = new AtomicReference<>();
        new MyNextJourneysRequest(home.getWhoAmI(), null, null, answer::set, error -> fail(error.getMessage())).send();
        RiderTestSupport.idleUntil(() -> answer.get() != null);
        // The count of prescheduled rides the backend holds for this rider.
        return answer.get().getPrescheduledRecurringSeriesRides().size();
    }

    /** Tomorrow (or with -1 days, yesterday) at 9:00, picked in Upcoming rides. */
    private static RideSchedule nineAM(int days) {
        Calendar nine = Calendar.getInstance();
        // Days are added to the start of today before the hour is set, so nineAM(1) is tomorrow
        // 9:00 and nineAM(-1) yesterday 9:00; Calendar.add carries across month ends.
        nine.setTime(DateFormatter.startOfDay(System.currentTimeMillis()));
        nine.add(Calendar.DAY_OF_MONTH, days);
        nine.set(Calendar.HOUR_OF_DAY, 9);
        return new RideSchedule(nine.getTime(), null, TimeslotFormatType.START_TIME, RecurringType.OT);
    }

    @Test
    public void aRideBookedAheadIsConfirmedAtItsTimeAndShowsInUpcomingRides() {
        openHome(gym());
        RideSchedule nine = nineAM(1);
        pickupTimeFromUpcomingRides(nine);
        // Booked for tomorrow 9:00, the screen ends with result code 3, and the dialog names that
        // day and time.
        assertEquals(3, waitForTheEnd(book(0)));
        assertEquals("Your ride is booked for " + DateFormatter.formatDay(nine.getStartTime()) + " at "
                + DateFormatter.formatTime(nine.getStartTime()) + ".", shadowOf(dialog()).getMessage().toString());
        assertEquals(1, upcomingRides());
        assertEquals(View.VISIBLE, sheet.searchButton.getVisibility());
    }

    @Test
    public void aBookingAtATimeNoLongerOfferedShowsTheError() {
        openHome(gym());
        pickupTimeFromUpcomingRides(nineAM(1));
        setTrip();
        searchAndWait(R.id.coordinatorLayout);
        // Proposals were searched for tomorrow, then yesterday is picked before confirming, so the
        // booking asks for a time already past; the result is code 5 and no ride is added.
        pickupTimeFromUpcomingRides(nineAM(-1));
        assertEquals(5, waitForTheEnd(confirm(0)));
        assertEquals("This time is no longer available. Please pick another one.", shadowOf(dialog()).getMessage().toString());
        assertEquals(0, upcomingRides());
    }

    @Test
    public void aRideBookedAheadAtTheTimePickedInUpcomingRidesWaitsAsPendingAndItsCancelCancelsIt() {
        openHome(gym());
        pickupTimeFromUpcomingRides(nineAM(1));
        SearchingForDriverActivity screen = book(0);
        assertTrue(booking.getBooleanExtra("isPrebookingWaitingForDriver", false));
        View cancel = screen.findViewById(R.id.ivCancelPrescheduledRide);
        // One second of looper time runs first, then the test polls until the cancel icon shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RiderTestSupport.idleUntil(() -> cancel.getVisibility() == View.VISIBLE);
        assertEquals(1, upcomingRides());

        cancel.performClick();
        assertEquals("Cancel this booking?", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cancelling the pending booking ends the screen with code 4 and leaves no upcoming ride.
        assertEquals(4, waitForTheEnd(screen));
        assertEquals(0, upcomingRides());
        assertEquals(View.VISIBLE, sheet.searchButton.getVisibility());
    }
}
