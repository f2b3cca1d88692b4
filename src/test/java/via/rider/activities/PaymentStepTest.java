/*
 * Drives AddPaymentMethodActivity under Robolectric through the payment part of email-and-password
 * sign-up, checking what each outcome leaves on the backend account and which screen opens next.
 * Each test gets a new phone and an email derived from it, so the backend has no account for them
 * until the step creates one. setUp sets the device location and the email_password sign-up type;
 * the @After method clears the approved token and puts the otp type back. Every test waits in
 * waitForMethods for the method list to be shown before it types a card with typeCard or taps a
 * button.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import riderbackend.RiderBackend;
import smart.detroit.R;
import via.rider.RiderTestSupport;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.components.payment.creditcard.CreditCardInputView;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.payments.StandInPaymentTokenProvider;

/** The payment step of sign-up (AddPaymentMethodActivity). */
@RunWith(RobolectricTestRunner.class)
public class PaymentStepTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final RiderBackend backend = RiderTestSupport.backend();
    private final String phone = VerificationCodeTest.newPhone();
    private final String email = "pay" + phone.substring(1) + "@example.com";

    @Before
    public void setUp() {
        VerificationCodeTest.setDeviceLocation(context);
        // declineCardsAgain resets this to otp, so other test classes keep that sign-up type.
        RiderTestSupport.useSignUpType("email_password");
    }

    @After
    public void declineCardsAgain() {
        // declinedCardGivesThePaymentErrorAndNoAccount approves no token and expects a decline, so
        // a token left set by another test would break it.
        StandInPaymentTokenProvider.setApprovedTokenForTesting(null);
        RiderTestSupport.useSignUpType("otp");
    }

    /** The payment step as SignUpActivity opens it (its sign-up bundle) when the phone needs no code. */
    private ActivityController<AddPaymentMethodActivity> openFromSignUp(BillingType billing) {
        // Reuses the intent the code screen is given and retargets it with setClass, so the
        // payment step opens with the same sign-up bundle without a code being typed.
        Intent intent = VerificationCodeTest.signUpCodeIntent(context, email, phone, billing)
                .setClass(context, AddPaymentMethodActivity.class);
        return waitForMethods(Robolectric.buildActivity(AddPaymentMethodActivity.class, intent).setup());
    }

    private static ActivityController<AddPaymentMethodActivity> waitForMethods(ActivityController<AddPaymentMethodActivity> controller) {
        // The method list only appears once the backend's methods arrive, so the views are not
        // ready right after setup().
        RiderTestSupport.idleUntil(() -> controller.get().findViewById(R.id.llPaymentMethods).isShown());
        return controller;
    }

    private static void typeCard(AddPaymentMethodActivity activity, String number, String expiry, String cvv) {
        CreditCardInputView card = ((AvailablePaymentMethodsView) activity.findViewById(R.id.llPaymentMethods)).getCreditCardView();
        // Depends on the card view's child layout: child 0 is the number field, and child 1 is a
        // row holding expiry at 0 and CVV at 1. Reordering those children makes these casts fail.
        ViewGroup row = (ViewGroup) card.getChildAt(1);
        ((EditText) card.getChildAt(0)).setText(number);
        ((EditText) row.getChildAt(0)).setText(expiry);
        ((EditText) row.getChildAt(1)).setText(cvv);
    }

    /** Billing required: after the code the payment step lists the backend's methods; an approved card creates the account with it -> Home. */
    @Test
    public void approvedCardCreatesTheAccountAndOpensHome() {
        // Must be set before Save is tapped; the last assertion expects exactly this token on the
        // account's first payment method.
        StandInPaymentTokenProvider.setApprovedTokenForTesting("tok-" + phone);
        String code = backend.sendCode(phone);
        Intent payment;
        try (ActivityController<EnterVerificationCodeActivity> codeScreen = Robolectric.buildActivity(EnterVerificationCodeActivity.class,
                VerificationCodeTest.signUpCodeIntent(context, email, phone, BillingType.REQUIRED)).setup()) {
            // typeCodeAndWait returns the intent the code screen started; the controller is closed
            // before that intent is used.
            payment = VerificationCodeTest.typeCodeAndWait(codeScreen.get(), code);
        }
        assertEquals(AddPaymentMethodActivity.class.getName(), payment.getComponent().getClassName());
        try (ActivityController<AddPaymentMethodActivity> controller = waitForMethods(Robolectric.buildActivity(AddPaymentMethodActivity.class, payment).setup())) {
            AddPaymentMethodActivity activity = controller.get();
            List<String> texts = RiderTestSupport.visibleTexts(activity.getWindow().getDecorView());
            assertTrue(texts.contains(activity.getString(R.string.cc_credit_card)) && texts.contains(activity.getString(R.string.cc_cash)));
            // The Skip button stays hidden when billing is required, unlike the optional case,
            // where it is shown.
            assertFalse(activity.findViewById(R.id.toolbar_button).isShown());
            typeCard(activity, "4111 1111 1111 1111", "12/35", "123");
            View save = activity.findViewById(R.id.saveBillingButton);
            // Save is enabled once all three card fields hold a valid card.
            assertTrue(save.isEnabled());
            save.performClick();
            // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the
            // next line can still read it.
            RiderTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals("tok-" + phone, backend.account(email).path("paymentMethods").path(0).path("paymentToken").asText());
        }
    }

    /** Save stays off while the card is invalid; a card the provider declines gives the payment error and no account. */
    @Test
    public void declinedCardGivesThePaymentErrorAndNoAccount() {
        try (ActivityController<AddPaymentMethodActivity> controller = openFromSignUp(BillingType.REQUIRED)) {
            AddPaymentMethodActivity activity = controller.get();
            View save = activity.findViewById(R.id.saveBillingButton);
            // With the number ending in 1112, Save stays disabled. Retyping the number ending in
            // 1111 enables it, as in the approved-card test.
            typeCard(activity, "4111 1111 1111 1112", "12/35", "123");
            assertFalse(save.isEnabled());
            typeCard(activity, "4111 1111 1111 1111", "12/35", "123");
            save.performClick();
            RiderTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.payment_error), shadowOf(dialog).getMessage().toString());
            // A declined card must leave no account behind and must start no screen.
            assertNull(backend.account(email));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    /** Billing optional: the promo code button opens PromoCodeActivity, and Skip (off while the account is being created) creates the account without a payment method -> Home. */
    @Test
    public void optionalBillingOffersPromoCodeAndSkip() {
        // Written synchronously with commit() before the screen is built, so the promo code button
        // exists when it is tapped.
        context.getSharedPreferences("ab_testing", Context.MODE_PRIVATE).edit().putBoolean("show_promocode_in_signup", true).commit();
        try (ActivityController<AddPaymentMethodActivity> controller = openFromSignUp(BillingType.OPTIONAL)) {
            AddPaymentMethodActivity activity = controller.get();
            activity.findViewById(R.id.promo_code_btn).performClick();
            // getNextStartedActivity takes the PromoCodeActivity intent off the queue, so the
            // later peek sees only what Skip starts.
            assertEquals(PromoCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            View skip = activity.findViewById(R.id.toolbar_button);
            assertTrue(skip.isShown());
            skip.performClick();
            // Checked right after the click and before any idling, while the account is still
            // being created.
            assertFalse(skip.isEnabled());
            RiderTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Skipping creates the account with an empty paymentMethods list.
            assertEquals(0, backend.account(email).path("paymentMethods").size());
        }
    }
}
