package via.rider.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import smart.detroit.R;
import via.rider.RiderTestSupport;
import via.rider.activities.support.SupportActionActivity;
import via.rider.activities.support.SupportCenterWebViewActivity;
import via.rider.components.support.HistoryDetailsSupportBottomSheet;
import via.rider.util.DateFormatter;

/** A past ride's details from the history, its support actions, and running them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * The pickup time given to every ride. Expectations format it through DateFormatter, so they
     * match whatever that formatter prints.
     */
    private static final long PICKUP = 1767261600000L;

    /** A signed-in rider with one finished ride per payment (type code, card digits), each for that price. */
    private static void riderWithRides(long priceCents, Object[]... payments) {
        String email = RiderTestSupport.signInNewRider();
        for (Object[] payment : payments) {
            RiderTestSupport.backend().addFinishedRideForTesting(email, Map.of("origin", "1 Main St",
                    "destination", "200 Park Ave", "pickupTs", PICKUP, "passengers", 2, "driverName", "Dana Lee",
                    "driverPhone", "+15550100", "priceCents", priceCents, "creditCents", payment.length > 2 ? payment[2] : 0,
                    "paymentMethodType", payment[0], "cardFourDigits", payment[1]));
        }
    }

    /** The next screen started (a class name, or an action) that is that one; others started before it are passed over. */
    private static Intent started(Activity activity, String screen) {
        // A one-element array, because the lambda cannot assign a local. Intents that do not match
        // are taken off the queue and dropped, and the wait idles and retries until a match is
        // found.
        Intent[] found = new Intent[1];
        RiderTestSupport.idleUntil(() -> {
            for (Intent intent; found[0] == null && (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                // A match is either the intent's action (for example ACTION_SENDTO) or its target
                // class name. Intents without a component are checked by action only.
                if (screen.equals(intent.getAction()) || intent.getComponent() != null && screen.equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Home's menu item "History" opens the history; its rides loaded. */
    private static HistoryActivity openHistory() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // clickMenuItem returns whether the menu handled the item, so a wrong id fails here.
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_history));
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                started(home, HistoryActivity.class.getName())).setup().get();
        // Rides arrive from the backend asynchronously; waiting for the first row keeps later row
        // lookups from running on an empty list.
        RiderTestSupport.idleUntil(() -> ((ListView) history.findViewById(R.id.lvHistory)).getCount() > 0);
        return history;
    }

    private static View row(HistoryActivity history, int position) {
        ListView list = history.findViewById(R.id.lvHistory);
        return list.getAdapter().getView(position, null, list);
    }

    /** A tap on the ride opens its details screen. */
    private static HistoryDetailsActivity openDetails(HistoryActivity history, int position) {
        ListView list = history.findViewById(R.id.lvHistory);
        // The click is given a built row view, as a real tap would supply one.
        list.performItemClick(row(history, position), position, position);
        return Robolectric.buildActivity(HistoryDetailsActivity.class,
                started(history, HistoryDetailsActivity.class.getName())).setup().get();
    }

    private static HistoryDetailsSupportBottomSheet reportAnIssue(HistoryDetailsActivity details) {
        details.findViewById(R.id.tvHistoryDetailsIssueButton).performClick();
        HistoryDetailsSupportBottomSheet sheet = details.findViewById(R.id.hdbsSupportOptions);
        // The sheet is part of the details layout and shows asynchronously, so the test waits for
        // it.
        RiderTestSupport.idleUntil(sheet::isShowing);
        return sheet;
    }

    private static List<String> titles(ViewGroup sheet) {
        List<String> titles = new ArrayList<>();
        // Each child of the sheet is a TextView whose text is one action's title, in the backend's
        // order.
        for (int i = 0; i < sheet.getChildCount(); i++) {
            titles.add(((TextView) sheet.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** Picks the action of that title in the sheet; its screen opens with the backend's details. */
    private static SupportActionActivity openAction(HistoryDetailsActivity details, String title) {
        HistoryDetailsSupportBottomSheet sheet = reportAnIssue(details);
        // Clicks the child at the title's index, which relies on titles keeping the sheet's child
        // order.
        sheet.getChildAt(titles(sheet).indexOf(title)).performClick();
        Intent intent = started(details, SupportActionActivity.class.getName());
        assertFalse(sheet.isShowing());
        return Robolectric.buildActivity(SupportActionActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits for an alert other than previous. Passing null accepts any dialog, and passing the
     * last one waits for a new dialog.
     */
    private static AlertDialog nextDialog(AlertDialog previous) {
        RiderTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void historyFromHomeListsTheRideAndShowsItsDetails() {
        // A 1250-cent ride with 300 cents of credit shows 950 cents on the card. The details read
        // "-$9.50" for the card, "-$3.00" for credit and "$12.50" in total.
        riderWithRides(1250, new Object[]{0, "4242", 300});
        HistoryActivity history = openHistory();
        String time = DateFormatter.formatTime(PICKUP);
        assertEquals(Arrays.asList(DateFormatter.formatDate(PICKUP) + ", " + time + " · $12.50", "1 Main St → 200 Park Ave"),
                RiderTestSupport.visibleTexts(row(history, 0)));

        HistoryDetailsActivity details = openDetails(history, 0);
        assertEquals("Ride details", text(details, R.id.tvHistoryDetailsToolbarTitle));
        assertEquals(Arrays.asList(DateFormatter.formatDate(PICKUP), "at " + time, "2 passengers", "1 Main St", "200 Park Ave",
                "Your driver was Dana Lee", "Charged to card ending in 4242", "-$9.50", "Paid with ride credit", "-$3.00",
                "Total", "$12.50"), RiderTestSupport.visibleTexts(details.findViewById(R.id.history_details_root)));
        assertEquals("Charged to card ending in 4242: -$9.50",
                details.findViewById(R.id.history_cc_negative_value_tv).getContentDescription().toString());
    }

    /** Charges without a card's name: the amount stays in its place, the way of payment beside it. */
    @Test
    public void chargesToOtherPaymentMethodsShowTheAmountAndHowItWasPaid() {
        // Every ride costs 500 cents, so each details screen shows "-$5.00". Only the last ride
        // added has card digits, and the first expected text names them, so the list shows rides
        // in reverse of the order they were added.
        riderWithRides(500, new Object[]{8, ""}, new Object[]{11, ""}, new Object[]{10, ""}, new Object[]{10, "7777"});
        HistoryActivity history = openHistory();
        List<String> expected = Arrays.asList("Charged to wallet ending in 7777", "Charged to wallet",
                "Charged to bank account (SEPA)", "Charged to voucher");
        for (int i = 0; i < expected.size(); i++) {
            HistoryDetailsActivity details = openDetails(history, i);
            assertEquals(expected.get(i), text(details, R.id.history_cc_negative_info_tv));
            assertEquals("-$5.00", text(details, R.id.history_cc_negative_value_tv));
        }
    }

    @Test
    public void reportAnIssueOffersTheBackendsSupportActions() {
        riderWithRides(1250, new Object[]{0, "4242"});
        HistoryDetailsActivity details = openDetails(openHistory(), 0);
        HistoryDetailsSupportBottomSheet sheet = reportAnIssue(details);
        assertEquals(Arrays.asList("Call my driver", "I was charged the wrong amount", "Report an accident or a safety issue",
                "Something else"), titles(sheet));
        // Back closes the open sheet first and leaves the details screen running.
        details.onBackPressed();
        assertFalse(sheet.isShowing());
        assertFalse(details.isFinishing());
    }

    /** Offline, the issue button writes to support; a ride opened offline shows only the no-connection dialog. */
    @Test
    public void withoutConnectionSupportFallsBackToTheEmail() {
        riderWithRides(1250, new Object[]{0, "4242"});
        HistoryActivity history = openHistory();
        HistoryDetailsActivity details = openDetails(history, 0);
        // With no active network the issue button falls back to an e-mail intent and a changed
        // label, and the sheet stays hidden.
        shadowOf((ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        details.findViewById(R.id.tvHistoryDetailsIssueButton).performClick();
        Intent email = started(details, Intent.ACTION_SENDTO);
        assertArrayEquals(new String[]{"support@rider.invalid"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("E-mail support", text(details, R.id.tvHistoryDetailsIssueButton));
        assertFalse(((HistoryDetailsSupportBottomSheet) details.findViewById(R.id.hdbsSupportOptions)).isShowing());

        // Still offline, opening the ride again shows the no-connection dialog. Confirming it
        // closes the screen.
        HistoryDetailsActivity offline = openDetails(history, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(offline.getString(R.string.dialog_no_connection_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.isFinishing());
    }

    /** The server runs the action; its dialog's button returns RESULT_OK with executed, and the ride shows it. */
    @Test
    public void serverActionRunsAndReturnsTheExecutedFlag() {
        riderWithRides(1250, new Object[]{0, "4242"});
        HistoryDetailsActivity details = openDetails(openHistory(), 0);
        SupportActionActivity action = openAction(details, "I was charged the wrong amount");
        assertEquals("I was charged the wrong amount", text(action, R.id.toolbar_title));
        assertEquals("Review the charge", text(action, R.id.tvIssueTitle));
        assertEquals("$12.50", text(action, R.id.tvIssueRideDetailsCost));
        assertEquals("1 Main St", text(action, R.id.tvIssueRideDetailsOrigin));

        // Running the server action shows its outcome dialog and updates the screen at once: new
        // title, and the action button hidden.
        action.findViewById(R.id.cbIssueAction).performClick();
        AlertDialog dialog = nextDialog(null);
        assertEquals("We will review the $12.50 charged for your ride from 1 Main St and e-mail you the outcome.",
                shadowOf(dialog).getMessage().toString());
        assertEquals("We are reviewing the charge for this ride.", text(action, R.id.tvIssueTitle));
        assertEquals(View.GONE, action.findViewById(R.id.cbIssueAction).getVisibility());
        assertEquals("Done", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The dialog's button ends the screen with RESULT_OK and the executed flag set in the
        // result intent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(action.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(action).getResultCode());
        Intent result = shadowOf(action).getResultIntent();
        assertTrue(result.getBooleanExtra("via.rider.activities.support.SupportCenterActivity.ACTION_EXECUTED_EXTRA", false));

        // Given that result, the details screen shows the reviewing notice and hides the issue
        // button.
        shadowOf(details).receiveResult(action.getIntent(), Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, details.findViewById(R.id.ivHistoryDetailsReviewingNoShowText).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.tvHistoryDetailsIssueButton).getVisibility());

        // the backend runs it once: a second try shows its refusal
        SupportActionActivity again = Robolectric.buildActivity(SupportActionActivity.class, action.getIntent()).setup().get();
        again.findViewById(R.id.cbIssueAction).performClick();
        assertEquals("This support option is not available for this ride any more.",
                shadowOf(nextDialog(dialog)).getMessage().toString());
    }

    /** Calling the driver places the call when the permission is granted, and opens the dialer when refused. */
    @Test
    public void callTheDriverCallsOrDials() {
        riderWithRides(1250, new Object[]{0, "4242"});
        SupportActionActivity action = openAction(openDetails(openHistory(), 0), "Call my driver");
        action.findViewById(R.id.cbIssueAction).performClick();
        // The first tap asks for CALL_PHONE. A denial is then fed back, and the call falls back to
        // the dialer with the driver's number.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(action).getLastRequestedPermission().requestedPermissions[0]);
        action.onRequestPermissionsResult(4, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("tel:+15550100", started(action, Intent.ACTION_DIAL).getDataString());

        // Once the permission is granted, the same tap starts ACTION_CALL directly, with the same
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        action.findViewById(R.id.cbIssueAction).performClick();
        assertEquals("tel:+15550100", started(action, Intent.ACTION_CALL).getDataString());
    }

    /** An action's details without the ride summary: the driver is dialled all the same, and the server action is sent with no ride. */
    @Test
    public void actionsWhoseDetailsHaveNoRideSummaryStillCallAndRun() {
        riderWithRides(1250, new Object[]{0, "4242"});
        HistoryDetailsActivity details = openDetails(openHistory(), 0);
        // Both action screens are rebuilt with the ride summary cleared. The call still dials the
        // driver, and the server action reaches the backend, which answers that the ride is not in
        // the history.
        SupportActionActivity call = withoutRideSummary(openAction(details, "Call my driver"));
        call.findViewById(R.id.cbIssueAction).performClick();
        call.onRequestPermissionsResult(4, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("tel:+15550100", started(call, Intent.ACTION_DIAL).getDataString());

        SupportActionActivity server = withoutRideSummary(openAction(details, "I was charged the wrong amount"));
        server.findViewById(R.id.cbIssueAction).performClick();
        assertEquals("This ride is not in your ride history.", shadowOf(nextDialog(null)).getMessage().toString());
    }

    /**
     * Clears the rideSummary field of the details object read from the intent's extra, then builds
     * a new action screen from that intent.
     */
    private static SupportActionActivity withoutRideSummary(SupportActionActivity action) {
        Intent intent = action.getIntent();
        ReflectionHelpers.setField(intent.getSerializableExtra(SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA), "rideSummary", null);
        return Robolectric.buildActivity(SupportActionActivity.class, intent).setup().get();
    }

    /** The web action opens the backend's page in the support web view; the e-mail action writes to its address. */
    @Test
    public void webAndEmailActionsOpenThePageAndTheEmail() {
        riderWithRides(1250, new Object[]{0, "4242"});
        HistoryDetailsActivity details = openDetails(openHistory(), 0);
        SupportActionActivity web = openAction(details, "Report an accident or a safety issue");
        web.findViewById(R.id.cbIssueAction).performClick();
        Intent page = started(web, SupportCenterWebViewActivity.class.getName());
        assertEquals(RiderTestSupport.backend().getUrl() + "/web/report_accident",
                page.getStringExtra(BaseWebViewActivity.EXTRA_URL_TO_LOAD));
        assertEquals("Support", page.getStringExtra(BaseWebViewActivity.EXTRA_ACTIVITY_TITLE));

        SupportActionActivity email = openAction(details, "Something else");
        email.findViewById(R.id.cbIssueAction).performClick();
        Intent mail = started(email, Intent.ACTION_SENDTO);
        assertArrayEquals(new String[]{"support@rider.invalid"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The e-mail action leaves no progress overlay showing once the mail intent is started.
        assertEquals(View.GONE, email.findViewById(R.id.rlProgressLayout).getVisibility());
    }
}
