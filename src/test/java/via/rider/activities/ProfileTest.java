/*
 * Drives ProfileActivity and the screens it opens under Robolectric, checking both what they show
 * and what the backend account stores afterwards. The screens are account info editing, password
 * change, persona creation and editing, and concessions. Before each test, signIn creates a fresh
 * account, logs in with ManualLoginRequest and saves the returned session, so Home treats the
 * rider as signed in. Each test calls openProfile, directly or through openChangePassword, before
 * the other helpers, because it fills the shared fields home, profileIntent, profileController and
 * profile. Child screens are built from the intents Profile starts, and returnToProfile plays the
 * lifecycle and result delivery Android performs when a child closes.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import riderbackend.RiderBackend;
import smart.detroit.R;
import via.rider.RiderTestSupport;
import via.rider.activities.concessions.ConcessionsActivity;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.ManualLoginRequest;
import via.rider.frontend.response.LoginResponse;
import via.rider.repository.CredentialsRepository;
import via.rider.util.PhoneNumberHelper;
import via.rider.util.ProfileUtils;

/** The rider's account and business profiles, opened from Home's menu, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The change-password tests derive new-secret-Pass1 and not-secret-Pass1 from this value.
     */
    private static final String PASSWORD = "secret-Pass1";

    private final Context context = RuntimeEnvironment.getApplication();
    private final RiderBackend backend = RiderTestSupport.backend();
    /**
     * email, phone and the fields below stay null until signIn and openProfile set them.
     */
    private String email;
    private String phone;
    private HomeActivity home;
    private Intent profileIntent;
    private ActivityController<ProfileActivity> profileController;
    private ProfileActivity profile;

    /** The backend's answer to a login (a LoginResponse) or its error. */
    private static Object login(String email, String password) {
        // Both the success and the error callback store into the same reference, so callers tell
        // the outcomes apart by type (LoginResponse or AuthError).
        AtomicReference<Object> answer = new AtomicReference<>();
        new ManualLoginRequest(email, password, null, null, null, answer::set, answer::set).send();
        RiderTestSupport.idleUntil(() -> answer.get() != null);
        return answer.get();
    }

    /** A rider with an account is signed in, as login leaves it. */
    @Before
    public void signIn() {
        // nanoTime keeps each test's account distinct on the shared backend.
        email = "rider" + System.nanoTime() + "@example.com";
        phone = "+1" + RiderTestSupport.newUsNumber();
        backend.addAccountForTesting(email, phone, PASSWORD);
        // The cast assumes the login succeeds; an error answer would throw ClassCastException
        // here.
        WhoAmI whoAmI = ((LoginResponse) login(email, PASSWORD)).getWhoAmI();
        // The saved id and token are what the logout test reads back as the session to check.
        new CredentialsRepository(context).saveCredentials(whoAmI.getId(), whoAmI.getAuthToken());
    }

    /** Home's menu loads the account and opens Profile for its result; Profile shows the account. */
    private void openProfile() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_profile);
        // Home starts Profile for a result only after its account load finishes, so the test waits
        // for that start.
        RiderTestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        profileIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        profileController = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup();
        profile = profileController.get();
        // Waits until the form is visible, then advances the main looper clock by 100 ms so work
        // Profile posted with a short delay has run before assertions.
        RiderTestSupport.idleUntil(() -> profile.findViewById(R.id.profile_form).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps a row of Profile and returns the screen it opened for a result, with that intent. */
    private <T extends Activity> T openFromProfile(int rowId, Class<T> screen, AtomicReference<Intent> started) {
        profile.findViewById(rowId).performClick();
        // The intent is handed back through started because returnToProfile later needs it to
        // match the result to its request.
        started.set(shadowOf(profile).getNextStartedActivityForResult().intent);
        return Robolectric.buildActivity(screen, started.get()).setup().get();
    }

    /** The child screen closed: Profile comes back to the front with its result and loads the account again. */
    private void returnToProfile(Intent started, Activity child) {
        RiderTestSupport.idleUntil(child::isFinishing);
        // Plays Profile going to the background while the child was on top. The result arrives
        // between restart and resume, as Android delivers it, and the resume is what makes Profile
        // load the account again.
        profileController.pause().stop().restart();
        shadowOf(profile).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        profileController.resume();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialogSaying(String message) {
        // Matching the message as well as the dialog's presence skips older dialogs still reported
        // as the latest. For example, the email test first waits for the confirmation and later
        // for the announcement.
        RiderTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs what the button's click posted, so its effects are visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileShowsTheAccountFromTheBackend() {
        openProfile();
        // The name comes from the backend's account record; the test never passes it in.
        assertEquals("Ann Rider", text(profile, R.id.tvName));
        assertEquals(phone, text(profile, R.id.cell_phone));
        assertEquals(email, text(profile, R.id.tvEmail));
        // the personal persona, and the offer of a business profile
        assertEquals(2, ((RecyclerView) profile.findViewById(R.id.rvProfiles)).getAdapter().getItemCount());
        // The new account has no payment method, so the card row shows the none string.
        assertEquals(profile.getString(R.string.none), text(profile, R.id.tvCardName));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.layout_subservices).getVisibility());
        assertEquals("Wheelchair accessible vehicle", text(profile, R.id.tvWavToggleDescription));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.llSubscribeEmailContainer).getVisibility());
        // The resend link stays hidden until the email has been changed.
        assertEquals(View.GONE, profile.findViewById(R.id.resendEmailView).getVisibility());
    }

    /** Editing the email: a suspicious one is confirmed, stored, shown, and its verification email sent again. */
    @Test
    public void editEmailConfirmsASuspiciousOneAndAsksToVerifyIt() {
        openProfile();
        AtomicReference<Intent> started = new AtomicReference<>();
        EditAccountInfoActivity edit = openFromProfile(R.id.llEmail, EditAccountInfoActivity.class, started);
        // An address at this domain makes the edit screen ask for confirmation before saving.
        String newEmail = "ann" + System.nanoTime() + "@mailinator.com";
        ((EditText) edit.findViewById(R.id.etEmail)).setText(newEmail);
        edit.findViewById(R.id.btnAction).performClick();
        click(dialogSaying("Is " + newEmail + " really your email address?"), DialogInterface.BUTTON_POSITIVE);
        returnToProfile(started.get(), edit);
        AlertDialog announcement = dialogSaying("We sent a link to " + newEmail + ". Please open it to verify your new email.");
        assertEquals(newEmail, text(profile, R.id.tvEmail));
        // The backend account is now found under the new address.
        assertEquals(newEmail, backend.account(newEmail).path("contact").path("email").asText());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.resendEmailView).getVisibility());
        // The announcement's negative button sends the verification email again, which Profile
        // then reports with tvEmailResent.
        click(announcement, DialogInterface.BUTTON_NEGATIVE);
        RiderTestSupport.idleUntil(() -> profile.findViewById(R.id.tvEmailResent).getVisibility() == View.VISIBLE);
    }

    /** Another country, a new number, the code sent to it: the profile has the new phone. */
    @Test
    public void editPhoneWithTheRightCodeSavesTheNewPhone() {
        openProfile();
        AtomicReference<Intent> started = new AtomicReference<>();
        EditAccountInfoActivity edit = openFromProfile(R.id.llPhoneNumber, EditAccountInfoActivity.class, started);
        edit.findViewById(R.id.llCountryCode).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(CountrySearchActivity.class.getName(), picker.getComponent().getClassName());
        // The test plays the part of CountrySearchActivity by delivering its result with the
        // country for IL, which sets the code to +972.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("result.selected.country.extra", PhoneNumberHelper.getCountryForCode(context, "IL")));
        assertEquals("+972", text(edit, R.id.country_phone_code));
        // For a ten-digit number such as 2015550123, substring(3) is 5550123, so the national
        // number is 505550123.
        String national = "50" + RiderTestSupport.newUsNumber().substring(3);
        ((EditText) edit.findViewById(R.id.cell_phone)).setText(national);
        edit.findViewById(R.id.btnAction).performClick();
        RiderTestSupport.idleUntil(() -> shadowOf(edit).peekNextStartedActivityForResult() != null);
        Intent codeScreen = shadowOf(edit).getNextStartedActivityForResult().intent;
        EnterVerificationCodeActivity code = Robolectric.buildActivity(EnterVerificationCodeActivity.class, codeScreen).setup().get();
        ((EditText) code.findViewById(R.id.inputCodeView)).setText(backend.lastCode("+972" + national));
        RiderTestSupport.idleUntil(code::isFinishing);
        // The code screen's result is handed to the edit screen by hand before the edit screen
        // itself returns to Profile.
        shadowOf(edit).receiveResult(codeScreen, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        returnToProfile(started.get(), edit);
        dialogSaying("Your profile was updated.");
        assertEquals("+972" + national, text(profile, R.id.cell_phone));
    }

    @Test
    public void emptyPhoneShowsTheErrorDialog() {
        openProfile();
        EditAccountInfoActivity edit = openFromProfile(R.id.llPhoneNumber, EditAccountInfoActivity.class, new AtomicReference<>());
        ((EditText) edit.findViewById(R.id.cell_phone)).setText("");
        edit.findViewById(R.id.btnAction).performClick();
        // An empty number shows the verification error and leaves the edit screen open.
        dialogSaying(edit.getString(R.string.phone_verification_error));
        assertFalse(edit.isFinishing());
    }

    /** Opens the password screen from Profile and fills it in. */
    private ChangePasswordActivity openChangePassword(String current, String next) {
        openProfile();
        profile.findViewById(R.id.change_password_link).performClick();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.etCurrentPassword)).setText(current);
        ((EditText) screen.findViewById(R.id.etNewPassword)).setText(next);
        // Next is enabled once both fields are filled; the helper doesn't tap it, so the offline
        // test can cut the network first.
        assertTrue(screen.findViewById(R.id.tvNext).isEnabled());
        return screen;
    }

    private ChangePasswordActivity changePassword(String current, String next) {
        ChangePasswordActivity screen = openChangePassword(current, next);
        screen.findViewById(R.id.tvNext).performClick();
        return screen;
    }

    @Test
    public void changePasswordSoThatTheOldOneNoLongerLogsIn() {
        ChangePasswordActivity screen = changePassword(PASSWORD, "new-" + PASSWORD);
        click(dialogSaying("Your password was changed."), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // After the change, the old password is refused and the new one logs in.
        assertTrue(login(email, PASSWORD) instanceof AuthError);
        assertTrue(login(email, "new-" + PASSWORD) instanceof LoginResponse);
    }

    @Test
    public void wrongCurrentPasswordClearsBothFields() {
        ChangePasswordActivity screen = changePassword("not-" + PASSWORD, "new-" + PASSWORD);
        click(dialogSaying("Your current password is not right."), DialogInterface.BUTTON_POSITIVE);
        // A wrong current password clears both fields and disables Next, and the backend keeps the
        // old password.
        assertEquals("", text(screen, R.id.etCurrentPassword));
        assertEquals("", text(screen, R.id.etNewPassword));
        assertFalse(screen.findViewById(R.id.tvNext).isEnabled());
        assertTrue(login(email, PASSWORD) instanceof LoginResponse);
    }

    /** Offline, Next shows the no-connection dialog; once it is dismissed, Next takes a tap again. */
    @Test
    public void offlinePasswordChangeCanBeTriedAgain() {
        ChangePasswordActivity screen = openChangePassword(PASSWORD, "new-" + PASSWORD);
        // With no active network info, the password change shows the no-connection dialog instead
        // of sending a request.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.tvNext).performClick();
        click(dialogSaying(screen.getString(R.string.dialog_no_connection_message)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.findViewById(R.id.tvNext).isClickable());
    }

    @Test
    public void tappingAnotherPersonaMakesItCurrent() {
        // The returned persona id is what the wait below compares the current persona against.
        long business = backend.addBusinessPersonaForTesting(email, "ann@work.example.com");
        openProfile();
        RecyclerView personas = profile.findViewById(R.id.rvProfiles);
        assertEquals(2, personas.getChildCount());
        personas.getChildAt(1).performClick();
        // The selection is saved before the check marks are read, so the wait uses ProfileUtils
        // rather than the rows.
        RiderTestSupport.idleUntil(() -> ProfileUtils.getCurrentPersona().getPersonaId() == business);
        assertTrue(((CheckedTextView) personas.getChildAt(1)).isChecked());
        assertFalse(((CheckedTextView) personas.getChildAt(0)).isChecked());

        // a refused change leaves the rows as the account holds them
        new CredentialsRepository(context).saveCredentials(1L, "an-ended-session");
        personas.getChildAt(0).performClick();
        RiderTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Lets anything posted after the error run, so the rows are checked in their final state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(((CheckedTextView) personas.getChildAt(1)).isChecked());
        assertFalse(((CheckedTextView) personas.getChildAt(0)).isChecked());
    }

    @Test
    public void wavAndMailingListSwitchesAreStoredOnTheBackend() {
        openProfile();
        profile.findViewById(R.id.wavToggle).performClick();
        // Waits for both the stored value and the toggle to be enabled again before the second
        // switch is tapped.
        RiderTestSupport.idleUntil(() -> backend.account(email).path("wav").asBoolean()
                && profile.findViewById(R.id.wavToggle).isEnabled());
        profile.findViewById(R.id.subcribeEmailToggle).performClick();
        dialogSaying("Your profile was updated.");
        assertTrue(backend.account(email).path("contact").path("subscribedToMailingList").asBoolean());
    }

    @Test
    public void mailingListSwitchIsRevertedWhenTheUpdateFails() {
        openProfile();
        new CredentialsRepository(context).saveCredentials(1L, "an-ended-session");
        Switch toggle = profile.findViewById(R.id.subcribeEmailToggle);
        toggle.performClick();
        // After the failed update, the switch goes back to unchecked and the backend value stays
        // false.
        RiderTestSupport.idleUntil(() -> !toggle.isChecked());
        assertFalse(backend.account(email).path("contact").path("subscribedToMailingList").asBoolean());
    }

    @Test
    public void specialSettingsOpenTheConcessionsScreen() {
        backend.setConcessionsForTesting("Discounts");
        try {
            openProfile();
        } finally {
            // Reset in finally so later tests load no concessions; Profile has already read them
            // in openProfile.
            backend.setConcessionsForTesting(null);
        }
        // With concessions present, the wheelchair toggle is hidden and the special settings row
        // appears.
        assertEquals(View.GONE, profile.findViewById(R.id.rlWavToggleContainer).getVisibility());
        assertEquals("Discounts", text(profile, R.id.tvSpecialSettings));
        profile.findViewById(R.id.llSpecialSettings).performClick();
        Activity concessions = Robolectric.buildActivity(ConcessionsActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals("Discounts", text(concessions, R.id.toolbar_title));
    }

    /** The backend's answer to an account load with that session (the account or the error). */
    private static Object loadAccount(WhoAmI session) {
        // Same pattern as login: the account and the error share one reference and are told apart
        // by type.
        AtomicReference<Object> answer = new AtomicReference<>();
        new GetAccountRequest(session, null, null, answer::set, answer::set).send();
        RiderTestSupport.idleUntil(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToTheWelcomeScreen() {
        // Read before logout, since the saved credentials are cleared afterwards.
        WhoAmI session = new CredentialsRepository(context).getCredentials().get();
        openProfile();
        profile.findViewById(R.id.btnLogout).performClick();
        click(dialogSaying(profile.getString(R.string.logout_message)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // Retries the account load until the backend refuses the old session, because the logout
        // request may finish after Profile closes.
        RiderTestSupport.idleUntil(() -> loadAccount(session) instanceof AuthError);
        // Home receives Profile's RESULT_OK with no data, as Profile returned it. Home then clears
        // the saved credentials and opens the welcome screen.
        shadowOf(home).receiveResult(profileIntent, Activity.RESULT_OK, null);
        assertTrue(new CredentialsRepository(context).getCredentials().isEmpty());
        assertEquals(LoginPhoneActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The offer of a business profile asks its email, then its payment method; Profile then has it as the current persona. */
    @Test
    public void newBusinessProfileIsCreatedAndBecomesCurrent() {
        // Gives the account a payment method that the creation screen can list.
        backend.addPaymentMethodForTesting(email, 6);
        openProfile();
        RecyclerView personas = profile.findViewById(R.id.rvProfiles);
        personas.getChildAt(1).performClick();
        // Tapping the offer row shows a dialog whose view is an email field.
        AlertDialog askEmail = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(askEmail).getView()).setText("ann@work.example.com");
        click(askEmail, DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(profile).getNextStartedActivityForResult().intent;
        ChangePaymentMethodActivity create = Robolectric.buildActivity(ChangePaymentMethodActivity.class, started).setup().get();
        // Creating the profile is disabled until a payment method is picked.
        assertFalse(create.findViewById(R.id.btnNewProfile).isEnabled());
        ((RadioGroup) create.findViewById(R.id.rgPaymentMethods)).getChildAt(0).performClick();
        create.findViewById(R.id.btnNewProfile).performClick();
        returnToProfile(started, create);
        dialogSaying("Receipts of rides on this profile go to ann@work.example.com.");
        RiderTestSupport.idleUntil(() -> "ann@work.example.com".equals(ProfileUtils.getCurrentPersona().getEmail()));
        assertEquals("BUSINESS", ProfileUtils.getCurrentPersona().getPersonaType().name());
        // The offer row is replaced by the new persona, so there are still two items.
        assertEquals(2, personas.getAdapter().getItemCount());
        // the list marks it at once, without leaving Profile
        RiderTestSupport.idleUntil(() -> ((CheckedTextView) personas.getChildAt(1)).isChecked());
        assertFalse(((CheckedTextView) personas.getChildAt(0)).isChecked());
    }

    /**
     * The current business persona opens its profile; its email changes on the backend; it is
     * removed only once the removal is confirmed.
     */
    @Test
    public void businessProfileEmailChangedThenRemovedAfterConfirmation() {
        backend.addPaymentMethodForTesting(email, 6);
        long business = backend.addBusinessPersonaForTesting(email, "ann@work.example.com");
        openProfile();
        RecyclerView personas = profile.findViewById(R.id.rvProfiles);
        personas.getChildAt(1).performClick();
        RiderTestSupport.idleUntil(() -> ProfileUtils.getCurrentPersona().getPersonaId() == business);
        // The first tap makes the business persona current; a second tap on the current row opens
        // EditProfileActivity for a result.
        personas.getChildAt(1).performClick();
        Intent started = shadowOf(profile).getNextStartedActivityForResult().intent;
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, started).setup().get();
        assertEquals("ann@work.example.com", text(edit, R.id.tvEmail));
        ((RadioGroup) edit.findViewById(R.id.rgPaymentMethods)).getChildAt(0).performClick();
        edit.findViewById(R.id.llEmail).performClick();
        Intent emailIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        EditPersonaInfoActivity emailScreen = Robolectric.buildActivity(EditPersonaInfoActivity.class, emailIntent).setup().get();
        ((EditText) emailScreen.findViewById(R.id.etEmail)).setText("trips@work.example.com");
        emailScreen.findViewById(R.id.btnAction).performClick();
        RiderTestSupport.idleUntil(emailScreen::isFinishing);
        // The email screen's result is handed back by hand, as with the phone code screen above.
        shadowOf(edit).receiveResult(emailIntent, shadowOf(emailScreen).getResultCode(), shadowOf(emailScreen).getResultIntent());
        assertEquals("trips@work.example.com", text(edit, R.id.tvEmail));
        // Personas are stored in list order, and index 1 is the business persona.
        assertEquals("trips@work.example.com", backend.account(email).path("personas").get(1).path("email").asText());

        edit.findViewById(R.id.btnRemoveProfileFake).performClick();
        // The negative button cancels: the screen stays open and the backend still has both
        // personas.
        click(dialogSaying(edit.getString(R.string.confirm_dialog_message)), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(edit.isFinishing());
        assertEquals(2, backend.account(email).path("personas").size());
        edit.findViewById(R.id.btnRemoveProfileFake).performClick();
        click(dialogSaying(edit.getString(R.string.confirm_dialog_message)), DialogInterface.BUTTON_POSITIVE);
        returnToProfile(started, edit);
        // The second profile row no longer holds a persona once the removal has been loaded back
        // into Profile.
        RiderTestSupport.idleUntil(() -> ProfileUtils.getProfileItems(true).get(1).getPersona() == null);
        assertEquals(1, backend.account(email).path("personas").size());
    }
}
