/*
 * Exercises LoginPhoneActivity, the manifest's launcher, under Robolectric. The tests cover where
 * it sends a rider with saved credentials, how its Continue button gates and requests a
 * verification code, and its routes to sign-up and to email login. The first test saves
 * credentials after its first launch, so the second launch of the same intent takes the signed-in
 * path. The last test sets a system property naming a test number, and its finally block clears
 * it.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import smart.detroit.R;
import via.rider.RiderTestSupport;
import via.rider.TestModeManager;
import via.rider.ViaRiderApplication;
import via.rider.repository.CredentialsRepository;

@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {

    /** The launcher of the manifest is the welcome screen, and it shows its phone form; a signed-in rider's start opens Home. */
    @Test
    public void launcherOpensTheWelcomeForm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms Robolectric loaded the manifest's application class, which the screens below
        // run under.
        assertTrue(context instanceof ViaRiderApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolves the launcher through the package manager, so the test follows the manifest and
        // does not name the class itself.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        assertEquals(LoginPhoneActivity.class, launcher);
        try (ActivityController<LoginPhoneActivity> controller = Robolectric.buildActivity(LoginPhoneActivity.class, launch).setup()) {
            LoginPhoneActivity activity = controller.get();
            // Printed only as a diagnostic; no assertion uses this list.
            System.out.println("Welcome screen shows: " + RiderTestSupport.visibleTexts(activity.getWindow().getDecorView()));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.cell_phone).getVisibility());
            assertEquals("+1", ((android.widget.TextView) activity.findViewById(R.id.country_phone_code)).getText().toString());
        }
        // a rider who signed in before (login saved the credentials) starts on Home
        new CredentialsRepository(context).saveCredentials(1L, "a-saved-token");
        // The same launch intent now forwards to Home and finishes the welcome screen.
        try (ActivityController<LoginPhoneActivity> controller = Robolectric.buildActivity(LoginPhoneActivity.class, launch).setup()) {
            assertEquals(HomeActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
            assertTrue(controller.get().isFinishing());
        }
    }

    /** Continue stays off while the number is empty; with a number a code is requested and the code screen opens. */
    @Test
    public void phoneNumberRequestsACodeAndOpensTheCodeScreen() {
        // Called before the screen is built so the backend is there when Continue requests a code;
        // the returned instance isn't needed here.
        RiderTestSupport.backend();
        try (ActivityController<LoginPhoneActivity> controller = Robolectric.buildActivity(LoginPhoneActivity.class).setup()) {
            LoginPhoneActivity activity = controller.get();
            View continueButton = activity.findViewById(R.id.btnContinue);
            // Continue is disabled while the phone field is empty and enabled once a number is
            // typed.
            assertFalse(continueButton.isEnabled());
            ((EditText) activity.findViewById(R.id.cell_phone)).setText("2015550123");
            assertTrue(continueButton.isEnabled());
            continueButton.performClick();
            RiderTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(EnterVerificationCodeActivity.class.getName(), next.getComponent().getClassName());
            // The code is stored under the full number: the +1 country code plus the typed
            // 2015550123 gives +12015550123.
            assertNotNull(RiderTestSupport.backend().lastCode("+12015550123"));
        }
    }

    /** Phone sign-in's other paths: a configured test number goes to sign-up without a code; the password link opens the email login. */
    @Test
    public void testNumberGoesToSignUpAndPasswordLinkOpensLogin() {
        // Marks +12015550199 as a test number; typing 2015550199 after the default +1 matches it.
        System.setProperty(TestModeManager.TEST_PHONE_NUMBERS_PROPERTY, "+12015550199");
        try (ActivityController<LoginPhoneActivity> controller = Robolectric.buildActivity(LoginPhoneActivity.class).setup()) {
            LoginPhoneActivity activity = controller.get();
            ((EditText) activity.findViewById(R.id.cell_phone)).setText("2015550199");
            activity.findViewById(R.id.btnContinue).performClick();
            // Asserted straight after the click with no waiting, since no code is requested for a
            // test number.
            assertEquals(SignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            activity.findViewById(R.id.tvLoginWithPassword).performClick();
            // Runs what the link's click posted to the main looper, so the LoginActivity start has
            // happened before it is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Cleared even if an assertion fails, so no later test treats the number as a test
            // number.
            System.clearProperty(TestModeManager.TEST_PHONE_NUMBERS_PROPERTY);
        }
    }
}
