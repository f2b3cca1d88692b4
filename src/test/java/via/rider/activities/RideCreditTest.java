/*
 * Opens ride credit from Home's menu and checks the balance, the offers, a purchase and the
 * auto-refill switch, reading the backend's account record to confirm each change reached it.
 * signIn gives every test a new rider, so the balance starts at $0.00. open builds Home, clicks
 * the menu item and builds RideCreditActivity from the intent Home started. answer waits until the
 * latest alert shows the expected message before clicking, so each step's dialogs are matched in
 * order.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import riderbackend.RiderBackend;
import smart.detroit.R;
import via.rider.RiderTestSupport;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CheckableImageView;
import via.rider.repository.CredentialsRepository;
import via.rider.util.ProfileUtils;

/** Ride credit, opened from Home's menu, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RideCreditTest {

    /**
     * Shown each time auto-refill is turned on from a $0.00 balance; its amounts are those of the
     * first offer, pay $20.00 get $22.00.
     */
    private static final String LOW_BALANCE_CONFIRMATION = "Your credit is below $10.00: auto-refill adds $22.00 for $20.00 now.";

    private final RiderBackend backend = RiderTestSupport.backend();
    private String email;
    private RideCreditActivity screen;
    private CheckableImageView autoRefill;

    @Before
    public void signIn() {
        // The email keys the backend's account lookups, and a new rider per test keeps balances
        // and auto-refill apart between tests.
        email = RiderTestSupport.signInNewRider();
    }

    /** Home's menu opens ride credit, which loads the balance and the offers. */
    private void open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_ride_credit);
        // getNextStartedActivity removes Home's intent from the queue and builds the credit screen
        // exactly as Home would start it.
        screen = Robolectric.buildActivity(RideCreditActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The container shows once the balance and offers have loaded; autoRefill is looked up
        // only after that.
        RiderTestSupport.idleUntil(() -> screen.findViewById(R.id.ride_credit_screen_container).getVisibility() == View.VISIBLE);
        autoRefill = screen.findViewById(R.id.billing_auto_refill);
    }

    private String balance() {
        return ((TextView) screen.findViewById(R.id.ride_credit_balance)).getText().toString();
    }

    private static void answer(String message, int button) {
        // String.valueOf keeps a null message from throwing, and earlier dialogs with other text
        // are passed over.
        RiderTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // idle runs the click's follow-up work before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The balance and the offers, and the ride flow's payment screen, which shows the same balance and leads to ride credit. */
    @Test
    public void balanceAndOffersComeFromTheBackend() {
        open();
        assertEquals("$0.00", balance());
        RecyclerView offers = screen.findViewById(R.id.purchase_options_list);
        assertEquals(2, offers.getAdapter().getItemCount());
        assertEquals("Pay $20.00, get $22.00", ((TextView) offers.getChildAt(0)).getText().toString());
        assertFalse(autoRefill.isChecked());

        Intent rideFlow = new Intent(RuntimeEnvironment.getApplication(), ChangePaymentMethodActivity.class)
                .putExtra(BasePaymentMethodsActivity.EXTRA_PROFILES_FLOW, ProfileUtils.ProfilesFlow.PERSONAL_PROFILE)
                .putExtra(BasePaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN, AccessFromScreenEnum.SetPickup);
        ChangePaymentMethodActivity payment = Robolectric.buildActivity(ChangePaymentMethodActivity.class, rideFlow).setup().get();
        // The payment screen, opened as the ride flow opens it, shows the same $0.00.
        assertTrue(RiderTestSupport.visibleTexts(payment.findViewById(R.id.ride_credit_button)).contains("$0.00"));
        payment.findViewById(R.id.ride_credit_button).performClick();
        assertEquals(RideCreditActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyingAnOfferRaisesTheBalance() {
        backend.addPaymentMethodForTesting(email, 6);
        open();
        ((RecyclerView) screen.findViewById(R.id.purchase_options_list)).getChildAt(1).performClick();
        // The second offer: paying $50.00 gives $60.00, kept by the backend as 6000 cents.
        answer("Pay $50.00 for $60.00 of ride credit?", DialogInterface.BUTTON_POSITIVE);
        answer("You bought $60.00 of ride credit. Your balance is $60.00.", DialogInterface.BUTTON_POSITIVE);
        assertEquals("$60.00", balance());
        assertEquals(6000, backend.account(email).path("balanceCents").asLong());
    }

    /** On a low balance, turning auto-refill on asks first; the backend keeps it and tops the credit up; off asks nothing. */
    @Test
    public void autoRefillOnAfterConfirmingThenOff() {
        backend.addPaymentMethodForTesting(email, 6);
        open();
        // From $0.00, below $10.00, turning it on asks first and then tops up $22.00.
        autoRefill.performClick();
        answer(LOW_BALANCE_CONFIRMATION, DialogInterface.BUTTON_POSITIVE);
        answer("Auto-refill is on. We added $22.00 to your ride credit.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(autoRefill.isChecked());
        assertEquals("$22.00", balance());
        assertTrue(backend.account(email).path("autoRefill").asBoolean());

        // Turning it off asks for no confirmation; only the result dialog follows.
        autoRefill.performClick();
        answer("Auto-refill is off.", DialogInterface.BUTTON_POSITIVE);
        assertFalse(autoRefill.isChecked());
        assertFalse(backend.account(email).path("autoRefill").asBoolean());
    }

    /** A failed change goes back on the switch: on without a payment method, and off once the session expired. */
    @Test
    public void failedAutoRefillChangeIsRevertedOnTheSwitch() {
        open();
        // Without a payment method the change fails and the switch goes back to off.
        autoRefill.performClick();
        answer(LOW_BALANCE_CONFIRMATION, DialogInterface.BUTTON_POSITIVE);
        answer("Please add a payment method first.", DialogInterface.BUTTON_POSITIVE);
        assertFalse(autoRefill.isChecked());

        backend.addPaymentMethodForTesting(email, 6);
        autoRefill.performClick();
        answer(LOW_BALANCE_CONFIRMATION, DialogInterface.BUTTON_POSITIVE);
        answer("Auto-refill is on. We added $22.00 to your ride credit.", DialogInterface.BUTTON_POSITIVE);
        CredentialsRepository credentials = new CredentialsRepository(RuntimeEnvironment.getApplication());
        // With the stored token replaced, turning it off fails with the session message; the
        // switch goes back on and the backend still has auto-refill on.
        credentials.saveCredentials(credentials.getCredentials().get().getId(), "expired");
        autoRefill.performClick();
        answer("Your session has expired. Please sign in again.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(autoRefill.isChecked());
        assertTrue(backend.account(email).path("autoRefill").asBoolean());
    }
}
