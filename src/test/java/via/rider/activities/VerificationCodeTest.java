/*
 * Drives the phone verification code screen under Robolectric against a backend reached through
 * RiderTestSupport. It covers sign-up from a prepared intent and phone sign-in reached by clicking
 * through the welcome screen. Each test builds EnterVerificationCodeActivity, types a code into
 * its input and idles until the screen starts its next activity. It then checks the target
 * activity class and, where an account is made, what the backend holds for it. setUp gives the
 * device a GPS location before each test, and the After hook sets the sign-up type back to "otp"
 * because one test switches it to "email_password".
 */
package via.rider.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

import riderbackend.RiderBackend;
import smart.detroit.R;
import via.rider.RiderTestSupport;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.model.AccountInfoParcel;
import via.rider.model.PhoneVerificationFlow;
import via.rider.repository.CredentialsRepository;
import via.rider.util.PhoneNumberHelper;

/** The verification code screen, as phone sign-in and sign-up open it. */
@RunWith(RobolectricTestRunner.class)
public class VerificationCodeTest {

    /**
     * The Robolectric application context, shared by the location setup, intent building and
     * CredentialsRepository.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One backend handle both issues codes (sendCode, lastCode) and reads back the accounts the
     * screens create.
     */
    private final RiderBackend backend = RiderTestSupport.backend();

    /** A new US number (+1202...), unique in the run. */
    static String newPhone() {
        // Callers cut this string by position: substring(1) drops the plus for e-mail names and
        // substring(2) leaves the national number, e.g. "+12025551234" gives "12025551234" and
        // "2025551234".
        return "+1" + RiderTestSupport.newUsNumber();
    }

    /** The device knows where it is (account creation and the home screen wait for a location). */
    static void setDeviceLocation(Context context) {
        // Robolectric's shadow of the location manager lets the test enable a provider and push a
        // location without hardware.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(42.33);
        location.setLongitude(-83.05);
        location.setTime(System.currentTimeMillis());
        // The GPS provider is enabled before the location is simulated, so code that checks the
        // provider state and code that reads the location both see it.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** The intent SignUpActivity opens the code screen with (buildSignUpBundle + openEnterVerificationCode). */
    static Intent signUpCodeIntent(Context context, String email, String phone, BillingType billing) {
        // Country "US", the full number and dial code "+1"; the same object goes into the parcel
        // extra and into RiderInfo's contact details, so both describe one phone.
        PhoneDetails phoneDetails = new PhoneDetails("US", phone, "+1");
        Intent intent = new Intent(context, EnterVerificationCodeActivity.class);
        // The extras are keyed by literal strings, so each key must match the name
        // EnterVerificationCodeActivity reads; a mismatch leaves the extra unread.
        intent.putExtra("via.rider.activities.CreditCardActivity.ACCOUNT_INFO",
                new AccountInfoParcel("Ann", "Lee", email, phone, "secret1", null, null, null, billing));
        intent.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", phoneDetails);
        intent.putExtra("is_idm_login_extra", false);
        // RiderInfo repeats the name, e-mail, phone and password of the parcel, with the remaining
        // fields null and an empty list.
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT",
                new RiderInfo(new PersonName("Ann", "Lee", null), new ContactDetails(email, phone, phoneDetails, null, null),
                        "secret1", null, null, null, null, null, Collections.emptyList()));
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE", billing);
        intent.putExtra("triggered_by_rider", false);
        // The CREATE_PROFILE flow is what makes a correct code lead to account creation in
        // signUpCodeCreatesTheAccountAndOpensHome.
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", PhoneVerificationFlow.CREATE_PROFILE);
        return intent;
    }

    @Before
    public void setUp() {
        // Runs before every test, so each screen finds a location already present.
        setDeviceLocation(context);
    }

    @After
    public void resetSignUpType() {
        // Runs after every test, failed ones included, so the "email_password" type set in
        // signUpCodeCreatesTheAccountAndOpensHome does not carry into later tests.
        RiderTestSupport.useSignUpType("otp");
    }

    /** Phone sign-in: the welcome screen sends the code and opens the code screen (LoginHelper.requestOtp). */
    private Intent codeScreenFromPhoneSignIn(String country, String nationalNumber) {
        // The controller is closed when the block ends, so the welcome screen is torn down once
        // the code screen's intent has been captured.
        try (ActivityController<LoginPhoneActivity> controller = Robolectric.buildActivity(LoginPhoneActivity.class).setup()) {
            LoginPhoneActivity welcome = controller.get();
            // The click starts the country picker; its started intent is taken off the queue and
            // answered with RESULT_OK and the chosen country, standing in for the picker's own
            // reply.
            welcome.findViewById(R.id.llCountryCode).performClick();
            shadowOf(welcome).receiveResult(shadowOf(welcome).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("result.selected.country.extra", PhoneNumberHelper.getCountryForCode(context, country)));
            ((EditText) welcome.findViewById(R.id.cell_phone)).setText(nationalNumber);
            // Continue sends the code asynchronously; peekNextStartedActivity only looks, so the
            // intent stays queued for getNextStartedActivity to return.
            welcome.findViewById(R.id.btnContinue).performClick();
            RiderTestSupport.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
            return shadowOf(welcome).getNextStartedActivity();
        }
    }

    /**
     * Only the text is set, with no button press: the screen submits the code by itself once it is
     * entered, and the started intent is returned for the caller to inspect.
     */
    static Intent typeCodeAndWait(EnterVerificationCodeActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.inputCodeView)).setText(code);
        RiderTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Sign-up: the right code creates the account on the backend (billing NONE) and opens Home. */
    @Test
    public void signUpCodeCreatesTheAccountAndOpensHome() {
        // Switched back to "otp" by resetSignUpType after the test.
        RiderTestSupport.useSignUpType("email_password");
        String phone = newPhone();
        String email = "ann" + phone.substring(1) + "@example.com";
        // sendCode returns the code the backend issued, which is then typed into the screen.
        String code = backend.sendCode(phone);
        try (ActivityController<EnterVerificationCodeActivity> controller = Robolectric.buildActivity(
                EnterVerificationCodeActivity.class, signUpCodeIntent(context, email, phone, BillingType.NONE)).setup()) {
            Intent next = typeCodeAndWait(controller.get(), code);
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
            // Home is told it was opened straight after sign-up.
            assertTrue(next.getBooleanExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", false));
            // The account is looked up by e-mail and its contact phone must be the full
            // international number.
            assertEquals(phone, backend.account(email).path("contact").path("phone").asText());
            // A correct code also leaves credentials stored on the device.
            assertTrue(new CredentialsRepository(context).getCredentials().isPresent());
        }
    }

    /** Phone sign-in from the launcher, the stand-in as it starts: the code of a rider's number signs the rider in and opens Home. */
    @Test
    public void phoneSignInCodeOpensHomeForAKnownRider() {
        String phone = newPhone();
        // The account is registered directly on the backend, so the sign-in flow finds a rider for
        // this number.
        backend.addAccountForTesting("known" + phone.substring(1) + "@example.com", phone, "secret1");
        // Only the national part is typed with country "US"; the screen adds "+1" back, which is
        // why lastCode can be asked for the full number.
        try (ActivityController<EnterVerificationCodeActivity> controller = Robolectric.buildActivity(
                EnterVerificationCodeActivity.class, codeScreenFromPhoneSignIn("US", phone.substring(2))).setup()) {
            // lastCode reads the code the welcome screen's request produced, since no sendCode was
            // called here.
            assertEquals(HomeActivity.class.getName(), typeCodeAndWait(controller.get(), backend.lastCode(phone)).getComponent().getClassName());
        }
    }

    /**
     * Phone sign-in from the launcher, a new Israeli number: the code opens sign-up, which shows the
     * number once beside its dial code, and the account is made with that number -> Home.
     */
    @Test
    public void phoneSignInNewRiderSignsUpWithTheVerifiedNumber() {
        // An Israeli mobile number made from "52" plus newUsNumber's digits after the first three,
        // e.g. "2025551234" gives national "525551234" and phone "+972525551234".
        String national = "52" + RiderTestSupport.newUsNumber().substring(3);
        String phone = "+972" + national;
        Intent signUpIntent;
        try (ActivityController<EnterVerificationCodeActivity> controller = Robolectric.buildActivity(
                EnterVerificationCodeActivity.class, codeScreenFromPhoneSignIn("IL", national)).setup()) {
            // For a number with no account the code screen starts SignUpActivity instead of Home.
            signUpIntent = typeCodeAndWait(controller.get(), backend.lastCode(phone));
        }
        assertEquals(SignUpActivity.class.getName(), signUpIntent.getComponent().getClassName());
        // The intent the code screen started is passed straight to SignUpActivity, carrying the
        // verified number.
        try (ActivityController<SignUpActivity> controller = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup()) {
            SignUpActivity signUp = controller.get();
            // The dial code sits in its own view and must not be repeated inside the number field.
            assertEquals("+972", ((TextView) signUp.findViewById(R.id.country_phone_code)).getText().toString());
            String shown = ((EditText) signUp.findViewById(R.id.cell_phone)).getText().toString();
            // Formatting characters are stripped, so only the digits must equal the national
            // number.
            assertEquals(national, shown.replaceAll("\\D", ""));
            String email = "il" + national + "@example.com";
            ((EditText) signUp.findViewById(R.id.first_name)).setText("Dana");
            ((EditText) signUp.findViewById(R.id.last_name)).setText("Levi");
            ((EditText) signUp.findViewById(R.id.etEmail)).setText(email);
            ((EditText) signUp.findViewById(R.id.etPassword)).setText("secret1");
            // The toolbar button submits the sign-up form.
            signUp.findViewById(R.id.toolbar_button).performClick();
            // Each poll also advances the main looper clock by 200 ms, so work the sign-up screen
            // posts with a delay gets to run.
            RiderTestSupport.idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return shadowOf(signUp).peekNextStartedActivity() != null;
            });
            assertEquals(HomeActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
            // The account keeps the number with its "+972" dial code.
            assertEquals(phone, backend.account(email).path("contact").path("phone").asText());
        }
    }

    /** A wrong code is refused with its message, and the input is cleared when the message is closed. */
    @Test
    public void wrongCodeIsRefusedAndTheInputCleared() {
        String phone = newPhone();
        // Any code other than the issued one is wrong: "0000" unless that was issued, then "1111".
        String wrong = backend.sendCode(phone).equals("0000") ? "1111" : "0000";
        try (ActivityController<EnterVerificationCodeActivity> controller = Robolectric.buildActivity(
                EnterVerificationCodeActivity.class, signUpCodeIntent(context, "w" + phone.substring(1) + "@example.com", phone, BillingType.NONE)).setup()) {
            EnterVerificationCodeActivity activity = controller.get();
            EditText input = activity.findViewById(R.id.inputCodeView);
            input.setText(wrong);
            // The refusal arrives asynchronously as an alert dialog, so the test waits for one to
            // exist.
            RiderTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.enter_code_default_error), shadowOf(dialog).getMessage().toString());
            // Closing the dialog runs its handler; the looper is idled so the clearing has
            // happened before the input is read.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", input.getText().toString());
            // A refused code starts no activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    /** Resend by SMS or call only once the 30 s timer has run out (each answer restarts it); contact support writes an e-mail. */
    @Test
    public void resendBySmsOrCallAfterTheTimerAndContactSupport() {
        String phone = newPhone();
        try (ActivityController<EnterVerificationCodeActivity> controller = Robolectric.buildActivity(
                EnterVerificationCodeActivity.class, signUpCodeIntent(context, "r" + phone.substring(1) + "@example.com", phone, BillingType.NONE)).setup()) {
            EnterVerificationCodeActivity activity = controller.get();
            View resend = activity.findViewById(R.id.resendCode);
            // The resend area opens the bottom support sheet; 300 ms of clock lets it appear
            // before isShown is checked.
            activity.findViewById(R.id.llResendCode).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertTrue(activity.findViewById(R.id.bottomSupportSheetContainer).isShown());
            // Resend starts disabled, as the timer runs from the moment the screen opens.
            assertFalse(resend.isEnabled());
            // Advancing the clock by 30 s lets the timer run out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertTrue(resend.isEnabled());
            resend.performClick();
            // A sent code alone is not enough: resend must be disabled again, showing the timer
            // restarted.
            RiderTestSupport.idleUntil(() -> backend.lastCode(phone) != null && !resend.isEnabled());
            // Another 30 s lets the restarted timer run out before the call option is used.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            activity.findViewById(R.id.callMe).performClick();
            // Asking for a call restarts the timer too.
            RiderTestSupport.idleUntil(() -> !resend.isEnabled());
            activity.findViewById(R.id.contactSupport).performClick();
            // Contact support starts an e-mail intent, which must be SENDTO addressed to the
            // support address.
            Intent email = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, email.getAction());
            assertArrayEquals(new String[]{"support@rider.invalid"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        }
    }
}
