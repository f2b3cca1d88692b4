/*
 * Fills SignUpActivity's form under the email_password sign-up type and follows it through the
 * backend check and the SMS code screen to Home, or to the dialog or screen each failing case
 * leads to. openForm builds the form with the extras the login screen's sign-up link passes; fill
 * and next enter the fields and tap Next; submitForm and enterCode chain into signUp, which
 * returns the Home intent. Most waits go through await, which moves the looper's clock 200 ms per
 * check because some steps run as delayed tasks. The sign-up type is set before each test and set
 * back to otp after it.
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
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import smart.detroit.R;
import via.rider.RiderTestSupport;
import via.rider.ViaRiderApplication;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint;
import via.rider.components.verification.InputCodeView;

/** The sign-up form, started as LoginActivity's sign-up link starts it (sign-up type email_password). */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void useEmailPasswordSignUp() {
        RiderTestSupport.useSignUpType("email_password");
    }

    @After
    public void resetSignUpType() {
        // Puts the sign-up type back to otp so tests run after this class see that type.
        RiderTestSupport.useSignUpType("otp");
    }

    /** Main path: form -> backend check -> SMS code -> code screen -> account created -> Home. */
    @Test
    public void completeFormVerifiesThePhoneAndCreatesTheAccount() {
        // nanoTime makes each email new, so no account exists for it yet.
        String email = "ann" + System.nanoTime() + "@example.com";
        Intent home = signUp(email, RiderTestSupport.newUsNumber());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The first name typed by fill shows in the welcome text Home is started with.
        assertEquals("Welcome, Ann!", home.getStringExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA"));
    }

    /** A phone verified earlier in the app needs no code: the account is created at once, behind the progress, then Home. */
    @Test
    public void verifiedPhoneCreatesTheAccountBehindTheProgress() {
        String phone = RiderTestSupport.newUsNumber();
        // Stored with the +1 prefix, the same form lastCode is looked up by in enterCode.
        ViaRiderApplication.getInstance().getVerifiedPhoneStore().setVerifiedPhone("+1" + phone);
        SignUpActivity activity = openForm();
        fill(activity, "Ann", "Lee", phone, "ann" + System.nanoTime() + "@example.com", "secret1");
        next(activity);
        View progress = activity.findViewById(R.id.progress_layout);
        View nextButton = activity.findViewById(R.id.toolbar_button);
        // Next takes no second tap and the progress stays up until the account is created
        await(() -> !progress.isShown() || nextButton.isClickable());
        assertTrue(progress.isShown());
        // Home is started once the account exists.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextStaysOffUntilTheFormIsComplete() {
        SignUpActivity activity = openForm();
        // With the phone empty, Next stays disabled.
        fill(activity, "Ann", "Lee", "", "ann@example.com", "secret1");
        assertFalse(activity.findViewById(R.id.toolbar_button).isEnabled());
        // Three digits keep it disabled, ten digits enable it, and clearing the password disables
        // it again.
        text(activity, R.id.cell_phone, "201");
        assertFalse(activity.findViewById(R.id.toolbar_button).isEnabled());
        text(activity, R.id.cell_phone, "2015550100");
        assertTrue(activity.findViewById(R.id.toolbar_button).isEnabled());
        text(activity, R.id.etPassword, "");
        assertFalse(activity.findViewById(R.id.toolbar_button).isEnabled());
    }

    @Test
    public void suspiciousEmailIsConfirmedAndCheckedAgain() {
        SignUpActivity activity = openForm();
        // A mailinator address brings a dialog asking whether it is really the rider's email;
        // confirming lets sign-up go on to the code screen.
        fill(activity, "Ann", "Lee", RiderTestSupport.newUsNumber(), "ann" + System.nanoTime() + "@mailinator.com", "secret1");
        next(activity);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("really your email"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(EnterVerificationCodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void existingAccountShowsAnErrorDialog() {
        String email = "bob" + System.nanoTime() + "@example.com";
        // Signing up once with this email first makes the form below a duplicate: a dialog says it
        // already exists and nothing is started.
        signUp(email, RiderTestSupport.newUsNumber());
        SignUpActivity activity = openForm();
        fill(activity, "Bob", "Lee", RiderTestSupport.newUsNumber(), email, "secret1");
        next(activity);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("already exists"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void uncheckedRequiredAgreementShowsTheAgreementsDialog() {
        // The backend requires one agreement and the configuration is reloaded until the app holds
        // it; the finally clears it and waits until the app sees none, so later tests get an empty
        // list.
        RiderTestSupport.backend().setRequiredAgreement("Terms of service");
        reloadConfiguration(true);
        try {
            SignUpActivity activity = openForm();
            fill(activity, "Ann", "Lee", RiderTestSupport.newUsNumber(), "ann" + System.nanoTime() + "@example.com", "secret1");
            next(activity);
            // Read right after next's idle, with no await.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.agreement_default_error), shadowOf(dialog).getMessage().toString());
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        } finally {
            RiderTestSupport.backend().setRequiredAgreement(null);
            reloadConfiguration(false);
        }
    }

    @Test
    public void billingRequiredLeadsToThePaymentStepAfterTheCode() {
        // With billing REQUIRED the code screen goes on to AddPaymentMethodActivity instead of
        // Home; the finally sets it back to NONE.
        RiderTestSupport.backend().setBillingType("REQUIRED");
        try {
            String phone = RiderTestSupport.newUsNumber();
            Intent verification = submitForm("cy" + System.nanoTime() + "@example.com", phone);
            EnterVerificationCodeActivity codeScreen = enterCode(verification, phone);
            Intent payment = shadowOf(codeScreen).getNextStartedActivity();
            assertEquals(AddPaymentMethodActivity.class.getName(), payment.getComponent().getClassName());
        } finally {
            RiderTestSupport.backend().setBillingType("NONE");
        }
    }

    @Test
    public void termsOpenTheLegalPage() {
        SignUpActivity activity = openForm();
        activity.findViewById(R.id.btnTermsOfUse).performClick();
        Intent legal = shadowOf(activity).getNextStartedActivity();
        assertEquals(LegalAgreementsWebViewActivity.class.getName(), legal.getComponent().getClassName());
        assertTrue(legal.getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD").endsWith("/legal/terms"));
    }

    /** The whole sign-up: returns the Home intent the code screen starts. */
    private Intent signUp(String email, String phone) {
        EnterVerificationCodeActivity codeScreen = enterCode(submitForm(email, phone), phone);
        // The intent the code screen starts once the code is accepted, Home in the default setup.
        return shadowOf(codeScreen).getNextStartedActivity();
    }

    /** Fills the form, taps Next, and returns the code screen's intent it starts. */
    private Intent submitForm(String email, String phone) {
        SignUpActivity activity = openForm();
        fill(activity, "Ann", "Lee", phone, email, "secret1");
        next(activity);
        // peek leaves the intent queued, so the get below returns it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent verification = shadowOf(activity).getNextStartedActivity();
        assertEquals(EnterVerificationCodeActivity.class.getName(), verification.getComponent().getClassName());
        return verification;
    }

    /** Opens the code screen as sign-up does, types the code sent to the phone, waits for the next screen. */
    private EnterVerificationCodeActivity enterCode(Intent verification, String phone) {
        EnterVerificationCodeActivity codeScreen = Robolectric.buildActivity(EnterVerificationCodeActivity.class, verification).setup().get();
        ((InputCodeView) codeScreen.findViewById(R.id.inputCodeView)).setCode(RiderTestSupport.backend().lastCode("+1" + phone));
        await(() -> shadowOf(codeScreen).peekNextStartedActivity() != null);
        return codeScreen;
    }

    private SignUpActivity openForm() {
        RiderTestSupport.backend();
        // The same extras the login screen's sign-up link passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class)
                .putExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", true)
                .putExtra("is_idm_login_extra", false)
                .putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenEntryPoint.LoginScreen);
        return Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
    }

    /** Waits until the app holds the backend's configuration (with or without agreements). */
    private static void reloadConfiguration(boolean withAgreements) {
        RiderTestSupport.backend();
        // loadConfiguration waits on this predicate: with withAgreements true until the agreements
        // list is not empty, with false until it is empty.
        RiderTestSupport.loadConfiguration(configuration ->
                configuration.getSignUpConfigurations().getAgreements().isEmpty() != withAgreements);
    }

    private static void fill(SignUpActivity activity, String first, String last, String phone, String email, String password) {
        text(activity, R.id.first_name, first);
        text(activity, R.id.last_name, last);
        text(activity, R.id.cell_phone, phone);
        text(activity, R.id.etEmail, email);
        text(activity, R.id.etPassword, password);
    }

    private static void text(SignUpActivity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static void next(SignUpActivity activity) {
        activity.findViewById(R.id.toolbar_button).performClick();
        // idle runs the work the click posted, so dialogs and started activities are in place when
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like RiderTestSupport.idleUntil, but lets the clock run too (the location wait is a delayed task). */
    private static void await(BooleanSupplier condition) {
        RiderTestSupport.idleUntil(() -> {
            // 200 ms of looper time per check, so delayed tasks come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }
}
