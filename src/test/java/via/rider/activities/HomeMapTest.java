/*
 * Drives Home through the search sheet, the passengers sheet, the proposals, the scheduler and the
 * no-service error, checking at each step what the rider sees. Each test opens Home with
 * HomeTestSupport.openHome, which puts the map's pin at "12 Main St". Most tests then set a trip
 * with a pickup at the pin and a drop-off from a favorite, press search and wait for the proposals
 * or their error. Lists are read through rows, which lays them out so their child rows exist. The
 * support closes Home after every test.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import smart.detroit.R;
import via.rider.RiderTestSupport;
import via.rider.model.SerializableFavorite;
import via.rider.util.DateFormatter;

/** On Home: the search sheet, the passengers sheet, the proposals and a later time for a new booking, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest extends HomeTestSupport {

    /**
     * Texts of the proposal row at the given index, read after laying the list out so the row is a
     * real child; in the shared-ride row, entry 2 holds the pickup and drop-off times.
     */
    private List<String> proposalTexts(int row) {
        return RiderTestSupport.visibleTexts(rows(home.findViewById(R.id.rvNewProposals)).getChildAt(row));
    }

    /**
     * Each step of the sheet, from pickup to destination to trip, changes the header and which of
     * the pickup, drop-off and search buttons is shown.
     */
    @Test
    public void searchSheetSetsPickupAtThePinAndDropoffFromATypedFavorite() {
        openHome(gym());
        assertEquals("Where should we pick you up?", text(sheet.headerTitle));
        assertEquals(View.GONE, sheet.searchButton.getVisibility());
        assertEquals(View.VISIBLE, sheet.pickupButton.getVisibility());

        // Confirming the pickup takes the address the geocoder returns for the pin, so the origin
        // reads "12 Main St".
        sheet.pickupButton.performClick();
        settle();
        assertEquals("Where are you going?", text(sheet.headerTitle));
        assertEquals("12 Main St", text(sheet.originLabel));
        assertEquals(View.VISIBLE, sheet.dropoffButton.getVisibility());
        assertEquals(View.GONE, sheet.searchButton.getVisibility());

        // Typing part of a favorite's name lists that favorite with its address; "gy" matches the
        // favorite named "Gym".
        sheet.destinationEditText.setText("gy");
        settle();
        RecyclerView suggestions = rows(sheet.suggestionsList);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals(List.of("Gym", "400 Market St"), RiderTestSupport.visibleTexts(suggestions.getChildAt(0)));
        // Picking the suggestion sets the drop-off to the favorite's address rather than its name,
        // hides the list and clears the typed text.
        suggestions.getChildAt(0).performClick();
        settle();
        assertEquals("Your trip", text(sheet.headerTitle));
        assertEquals("12 Main St to 400 Market St", text(sheet.summaryLabel));
        assertEquals(View.VISIBLE, sheet.searchButton.getVisibility());
        assertEquals(View.GONE, sheet.suggestionsList.getVisibility());
        assertEquals(View.GONE, sheet.rideSearchView.getVisibility());
        assertEquals("", text(sheet.destinationEditText));

        // the pickup row takes the rider back to the pickup, which the pin sets again
        sheet.originContainer.performClick();
        settle();
        assertEquals("Where should we pick you up?", text(sheet.headerTitle));
        // Confirming the pickup a second time keeps the drop-off, so the summary is unchanged.
        sheet.pickupButton.performClick();
        settle();
        assertEquals("12 Main St to 400 Market St", text(sheet.summaryLabel));
    }

    @Test
    public void passengersChangeInTheirSheet() {
        openHome();
        // The count starts at 1, which is why remove starts disabled.
        assertEquals("1 passenger", text(sheet.passengersView.findViewById(R.id.tvPassengersCount)));
        sheet.passengersView.performClick();
        View passengers = home.findViewById(R.id.passengersSheet);
        assertEquals(View.VISIBLE, passengers.getVisibility());
        View remove = passengers.findViewById(R.id.btnRemovePassenger);
        View add = passengers.findViewById(R.id.btnAddPassenger);
        assertFalse(remove.isEnabled());
        // The expected "3 passengers" only holds if the count stops at 4: the first three clicks
        // take 1 to 2, 3 and 4, the fourth leaves it at 4 and disables add, and one remove then
        // gives 3 on both views.
        for (int i = 0; i < 4; i++) {
            add.performClick();
        }
        assertFalse(add.isEnabled());
        remove.performClick();
        assertEquals("3 passengers", text(passengers.findViewById(R.id.tvPassengersCount)));
        assertEquals("3 passengers", text(sheet.passengersView.findViewById(R.id.tvPassengersCount)));

        // The arrow at the top of the passengers sheet closes it.
        passengers.findViewById(R.id.flDraggingArrowButton).performClick();
        assertEquals(View.GONE, passengers.getVisibility());
    }

    @Test
    public void proposalsForTheTripShowTheirPricesBreakdownAndZoom() {
        openHome(gym());
        sheet.passengersView.performClick();
        // One passenger is added before the search, which is what puts "1 more passenger" into the
        // price breakdown below.
        home.findViewById(R.id.btnAddPassenger).performClick();
        home.findViewById(R.id.flDraggingArrowButton).performClick();
        setTrip();
        searchAndWait(R.id.coordinatorLayout);

        assertEquals(3, rows(home.findViewById(R.id.rvNewProposals)).getChildCount());
        assertEquals("Shared ride", proposalTexts(0).get(0));
        assertEquals("$9.45", proposalTexts(0).get(1));
        assertTrue(proposalTexts(0).get(2).startsWith("Pickup "));
        assertEquals(List.of("Express: walk to a corner", "$7.56"), proposalTexts(1));
        assertEquals(List.of("Shared taxi", "$14.17"), proposalTexts(2));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llCollapsedTop).getVisibility());
        assertTrue(home.findViewById(R.id.confirm_proposal_button).isEnabled());
        assertTrue(RiderTestSupport.visibleTexts(home.findViewById(R.id.proposalProfilePaymentView)).contains("None"));

        // Tapping a row's price opens its breakdown. The shared ride's total adds up as 3.00 +
        // 3.30 + 3.15 = 9.45, and the distance charge works out to 1.50 per km over 2.2 km.
        rows(home.findViewById(R.id.rvNewProposals)).getChildAt(0).findViewById(R.id.tvProposalPrice).performClick();
        settle();
        assertEquals(List.of("Shared ride", "Base fare: $3.00", "Distance, 2.2 km: $3.30", "1 more passenger: $3.15",
                        "Total: $9.45", "2.2 km, about 7 min", "Back to the rides"),
                RiderTestSupport.visibleTexts(home.findViewById(R.id.pricingBreakdownView)));
        // "Back to the rides" hides the breakdown and shows the list again.
        home.findViewById(R.id.btnGoToProposals).performClick();
        settle();
        assertEquals(View.GONE, home.findViewById(R.id.pricingBreakdownView).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rvNewProposals).getVisibility());

        TextView zoom = home.findViewById(R.id.btnProposalZoom);
        assertEquals("Pickup", text(zoom));
        // The first zoom centers the camera at zoom 17 on the pickup at the pin, latitude 42.3314,
        // not on the gym at 42.3480; afterwards the button offers the whole trip.
        zoom.performClick();
        settle();
        assertEquals(42.3314, home.getMapController().getCameraTarget().latitude, 1e-9);
        assertEquals(17, home.getMapController().getMap().getCameraPosition().zoom, 0);
        assertEquals("Whole trip", text(zoom));
    }

    @Test
    public void theSchedulerPicksALaterTimeForTheProposals() {
        openHome(gym());
        setTrip();
        searchAndWait(R.id.coordinatorLayout);
        // The scheduler opens as an activity for a result, and the picker is built from the very
        // intent Home started.
        home.findViewById(R.id.rlShowSchedulerBtn).performClick();
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SchedulePickerActivity.class.getName(), started.getComponent().getClassName());

        // Tomorrow at 09:00: the start of today, plus one day, with the hour set to 9; the minutes
        // and seconds stay 0 from the start of day.
        Calendar nine = Calendar.getInstance();
        nine.setTime(DateFormatter.startOfDay(System.currentTimeMillis()));
        nine.add(Calendar.DAY_OF_MONTH, 1);
        nine.set(Calendar.HOUR_OF_DAY, 9);
        SchedulePickerActivity picker = Robolectric.buildActivity(SchedulePickerActivity.class, started).setup().get();
        // The clicks wait until the picker's view is shown, since before that there is nothing to
        // click.
        RiderTestSupport.idleUntil(() -> picker.findViewById(R.id.rlSchedulerView).getVisibility() == View.VISIBLE);
        // Day and time are chosen by their shown text, formatted by the same DateFormatter calls
        // the expected texts use.
        RiderTestSupport.clickText(picker.findViewById(R.id.tpSchedulePicker), DateFormatter.formatDay(nine.getTime()));
        RiderTestSupport.clickText(picker.findViewById(R.id.tpSchedulePicker), DateFormatter.formatTime(nine.getTimeInMillis()));
        picker.findViewById(R.id.btnSetPickupTime).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Handing the picker's result back to Home starts a new search for the later time; the
        // test waits for the proposals to show again.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        RiderTestSupport.idleUntil(() -> home.findViewById(R.id.coordinatorLayout).getVisibility() == View.VISIBLE);
        settle();
        assertEquals(3, rows(home.findViewById(R.id.rvNewProposals)).getChildCount());
        // Pickup is the chosen 09:00 and drop-off 437,000 ms (437 s) later, which matches the
        // breakdown's "about 7 min".
        assertEquals("Pickup " + DateFormatter.formatTime(nine.getTimeInMillis()) + " · Drop-off "
                + DateFormatter.formatTime(nine.getTimeInMillis() + 437000), proposalTexts(0).get(2));
    }

    @Test
    public void anAreaWithoutServiceShowsTheErrorAndTryAgainAsksAgain() {
        // The drop-off is a favorite in Chicago, an area the test backend does not serve.
        openHome(new SerializableFavorite(41.8781, -87.6298, "1 Lake Shore Dr", 0, "Chicago"));
        setTrip();
        searchAndWait(R.id.llProposalErrorContainer);
        assertEquals("Sorry, we don't serve this area yet.", text(home.findViewById(R.id.tvProposalError)));
        // In the error state, the schedule button is reused as "Try again" and the confirm button
        // is hidden.
        TextView tryAgain = home.findViewById(R.id.setScheduleButton);
        assertEquals("Try again", text(tryAgain));
        assertTrue(tryAgain.isEnabled());
        assertEquals(View.GONE, home.findViewById(R.id.confirm_proposal_button).getVisibility());

        // "Try again" swaps the error for the spinner at once, then the same answer from the
        // backend brings the error back.
        tryAgain.performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.proposalSpinner).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llProposalErrorContainer).getVisibility());
        RiderTestSupport.idleUntil(() -> home.findViewById(R.id.llProposalErrorContainer).getVisibility() == View.VISIBLE);

        // back: to the search, the trip kept
        home.onBackPressed();
        assertEquals(View.GONE, home.findViewById(R.id.suggestedProposalView).getVisibility());
        assertEquals(View.VISIBLE, sheet.searchButton.getVisibility());
    }
}
