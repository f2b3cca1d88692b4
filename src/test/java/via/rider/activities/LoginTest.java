/*
 * Drives LoginActivity against the test backend, opened with the same intent the app's login
 * helper builds. Email logins go through login, which fills the form, submits it and waits out the
 * location provider. Outcomes are read from dialogs, field errors, saved credentials and the next
 * screen started. Google sign-in is played through GoogleSignIn's test account and an activity
 * result handed back to the screen. Tests that change the Google account or the sign-up type rely
 * on the reset after each test.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import smart.detroit.R;
import via.rider.RiderTestSupport;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint;
import via.rider.model.ProfileDeeplink;
import via.rider.repository.CredentialsRepository;
import via.rider.util.login.LoginHelper;

/** Email and password login, Google sign-in and the screen's links. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Every test account is created with this password; the wrong-password test prefixes it to get
     * a wrong one.
     */
    private static final String PASSWORD = "secret-Pass1";

    @After
    public void signOutOfGoogle() {
        // Clears the Google account and restores the "otp" sign-up type, which
        // linksOpenForgotPasswordAndSignUp changes, so later tests start from the same setup.
        GoogleSignIn.setSignedInAccountForTesting(null);
        RiderTestSupport.useSignUpType("otp");
    }

    /** Started as LoginHelper.openLoginWithPassword starts it. */
    private static LoginActivity open() {
        // Starts the test backend before the screen is built, so the screen's calls have a backend
        // to reach.
        RiderTestSupport.backend();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = LoginActivity.createIntent(context, LoginScreenEntryPoint.WelcomeScreen, true, false,
                LoginHelper.getInstance().isSsoEnabled(), false);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static String newAccount() {
        // nanoTime makes each email unique, so an account made by one test never collides with
        // another test's account on the backend.
        String email = "rider" + System.nanoTime() + "@example.com";
        RiderTestSupport.backend().addAccountForTesting(email, null, PASSWORD);
        return email;
    }

    private static void login(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnExtraLogin).performClick();
        // no location is known here: the location provider answers after its wait of 1 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String startedScreen(Activity activity) {
        // Waits until a screen is started and only peeks at it, leaving it queued so a test can
        // still take the intent afterwards, as the new-rider test does.
        RiderTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).peekNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void emptyEmailShowsAFieldError() {
        LoginActivity activity = open();
        ((EditText) activity.findViewById(R.id.etEmail)).setText("");
        EditText password = activity.findViewById(R.id.etPassword);
        password.setText(PASSWORD);
        // Sending the editor action with the login id submits the form as the keyboard's action
        // would; the empty email fails validation and shows the field error.
        password.onEditorAction(R.id.login);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_field_required),
                String.valueOf(((EditText) activity.findViewById(R.id.etEmail)).getError()));
    }

    @Test
    public void offlineShowsTheNoConnectionDialog() {
        LoginActivity activity = open();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the app sees no connection, so submitting shows the
        // no-connection dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login(activity, "someone@example.com", PASSWORD);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.dialog_no_connection_message), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void wrongPasswordShowsTheMessageAndClearsThePassword() {
        LoginActivity activity = open();
        login(activity, newAccount(), "not-" + PASSWORD);
        RiderTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong email or password.", shadowOf(dialog).getMessage().toString());
        // Dismissing the dialog clears the password field, and no credentials are stored for the
        // failed login.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) activity.findViewById(R.id.etPassword)).getText().toString());
        assertTrue(new CredentialsRepository(activity).getCredentials().isEmpty());
    }

    @Test
    public void rightPasswordSavesTheCredentialsAndOpensHome() {
        LoginActivity activity = open();
        login(activity, newAccount(), PASSWORD);
        assertEquals(HomeActivity.class.getName(), startedScreen(activity));
        assertTrue(new CredentialsRepository(activity).getCredentials().isPresent());
    }

    /** Google's sign-in screen (the stand-in) answers for the account; its token is the email. */
    private static void signInWithGoogle(LoginActivity activity, String email) {
        GoogleSignIn.setSignedInAccountForTesting(GoogleSignIn.createAccountForTesting(email, email, "Ann", "Lee"));
        activity.findViewById(R.id.google_sign_in_button).performClick();
        // Clicking the button starts Google's sign-in for a result. The test hands back RESULT_OK
        // with an empty intent, and sign-in then yields the account set above.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The same sign-in start is also queued among plain started activities. Taking it out here
        // leaves startedScreen to see only the screen opened after sign-in.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void googleSignInOfAnExistingRiderOpensHome() {
        LoginActivity activity = open();
        signInWithGoogle(activity, newAccount());
        assertEquals(HomeActivity.class.getName(), startedScreen(activity));
        assertTrue(new CredentialsRepository(activity).getCredentials().isPresent());
    }

    @Test
    public void googleSignInOfANewRiderOpensSignUpPrefilled() {
        LoginActivity activity = open();
        // A unique domain means the backend has no account for this email, so sign-in leads to
        // sign-up instead of Home.
        String email = "ann.lee@n" + System.nanoTime() + ".example.com";
        signInWithGoogle(activity, email);
        assertEquals(SignUpActivity.class.getName(), startedScreen(activity));
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        // Sign-up receives the Google account's names and email as a profile, is marked as an
        // external-identity login with its details, and the login screen finishes.
        ProfileDeeplink profile = signUp.getParcelableExtra("profile_deeplink_extra");
        assertEquals("Ann", profile.getFirstName());
        assertEquals("Lee", profile.getLastName());
        assertEquals(email, profile.getEmail());
        assertTrue(signUp.getBooleanExtra("is_idm_login_extra", false));
        assertNotNull(signUp.getSerializableExtra("external_login_details_extra"));
        assertTrue(activity.isFinishing());
    }

    /** A validation answer with only an error (here: a blank token) shows it, and the sign-in choices come back. */
    @Test
    public void googleSignInErrorShowsItAndTheFormsAgain() {
        LoginActivity activity = open();
        // A token of a single space is blank, so the backend's validation answer carries only an
        // error.
        signInWithGoogle(activity, " ");
        RiderTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("The sign-in provider sent no token.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // After the error, both the email form and the Google button are shown again.
        assertTrue(activity.findViewById(R.id.login_form).isShown());
        assertTrue(activity.findViewById(R.id.google_sign_in_button).isShown());
    }

    /** The sign-up link is the email_password service's (hidden with otp sign-up). */
    @Test
    public void linksOpenForgotPasswordAndSignUp() {
        // With the email_password sign-up type, the "don't have an account" link is shown.
        RiderTestSupport.useSignUpType("email_password");
        LoginActivity activity = open();
        assertTrue(activity.findViewById(R.id.dont_have_account_link).isShown());
        activity.findViewById(R.id.forgot_password_link).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.dont_have_account_link).performClick();
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        // This extra tells sign-up that it was started from the login screen.
        assertTrue(signUp.getBooleanExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", false));
    }
}
