package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mparticle.MParticle;

import java.util.Collections;
import java.util.Map;

import smart.detroit.R;
import via.rider.SessionStore;
import via.rider.TestModeManager;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.callbacks.ApiClientCallback;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.city.CityDetails;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.request.CityByLocationRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.repository.ActiveRideStore;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.ToolbarTitleRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.DeviceInfoUtils;
import via.rider.util.DialogUtils;
import via.rider.util.LocationProvider;
import via.rider.util.LocationUtils;

/**
 * The base of every screen: the rider's stored state, what requests are sent with (client,
 * tenant, rider, city), error dialogs, starting screens with the app's transition, Smart Lock and
 * the Google Play services check.
 */
public abstract class ViaBaseActivity extends AppCompatActivity {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ViaBaseActivity.class);
    /** When this run of the app started (uptime), sent with the location to the map screen. */
    private static final long SESSION_START_TIME = SystemClock.elapsedRealtime();
    /** The city the last lookup answered, for every screen. */
    @Nullable
    private static CityDetails sCityDetails;
    /** Detroit's centre, where maps open while no location is known. */
    private static final double DEFAULT_LATITUDE = 42.3314;
    private static final double DEFAULT_LONGITUDE = -83.0458;

    protected final CredentialsRepository credentialsRepository = new CredentialsRepository(ViaRiderApplication.getInstance());
    protected final UserHelpInfoRepository userHelpInfoRepository = new UserHelpInfoRepository(ViaRiderApplication.getInstance());
    protected final LoginEmailRepository loginEmailRepository = new LoginEmailRepository(ViaRiderApplication.getInstance());
    protected final UserPhotoRepository userPhotoRepository = new UserPhotoRepository(ViaRiderApplication.getInstance());
    protected final RiderConfigurationRepository configurationRepository = ViaRiderApplication.getInstance().getConfigurationRepository();
    protected final SessionStore sessionStore = ViaRiderApplication.getInstance().getSessionStore();
    protected final TestModeManager testModeConfig = ViaRiderApplication.getInstance().getTestModeManager();
    protected final ToolbarTitleRepository toolbarTitleRepository = new ToolbarTitleRepository(ViaRiderApplication.getInstance());
    /** The rider's current ride. */
    protected final ActiveRideStore activeRideStore = new ActiveRideStore(ViaRiderApplication.getInstance());

    /** Whether closing this screen plays the app's transition. */
    protected boolean exitTransitionEnabled = true;

    /** Set when the flow goes on after the web verification screen. */
    protected boolean fromWebVerification;
    /** True while the screen is in front (between onResume and onPause). */
    protected boolean isActivityVisible;

    private boolean mCredentialsRequested;

    /** Switches of this build that screens read (as FeatureFlags.x()). */
    public static final class FeatureFlags {

        private FeatureFlags() {
        }

        /** Whether riders may schedule rides ahead. */
        public static boolean allowPreschedulingRides() {
            return true;
        }

        /** Whether a recurring ride may only be edited alone (no choice of its series). */
        public static boolean isBlockEditRecurringRides() {
            return false;
        }

        /** Whether rides show their driver (the details of a past ride among them). */
        public static boolean showDriverInfoInWaitForRide() {
            return true;
        }

        /** Whether "report an issue" offers the backend's support actions; else it opens the support e-mail. */
        public static boolean showAdditionalSupportOptions() {
            return true;
        }
    }

    public static long getSessionStartTime() {
        return SESSION_START_TIME;
    }

    /** A picture of the map to show behind a screen over it; none is taken, as the map stand-in draws nothing. */
    @Nullable
    public static Bitmap getStaticViewMapBitmap() {
        return null;
    }

    /** The device's last known location, else the middle of the city this build serves. */
    public static LatLng getLastKnownLocation() {
        LatLng location = LocationUtils.toLatLng(LocationProvider.getInstance().getLastKnownLocation());
        return location != null ? location : new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);
    }

    @Override
    protected void onPause() {
        isActivityVisible = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityVisible = true;
        AnalyticsLogger.logCustomEvent(getAnalyticsName(), MParticle.EventType.Navigation, getAnalyticsProperties());
    }

    /** The screen's name in analytics (its screen view, and the source of its events). */
    protected String getAnalyticsName() {
        return getClass().getSimpleName();
    }

    /** Properties logged with the screen view. */
    protected Map<String, String> getAnalyticsProperties() {
        return Collections.emptyMap();
    }

    public String getScreenSource() {
        return getAnalyticsName();
    }

    /** How riders sign up here, for analytics: "otp" or "email_password". */
    public String getFlowType() {
        return ObjectUtils.resolveOrElse(() -> configurationRepository.getSignUpConfigurations().getSignUpType().equals("otp"),
                Boolean.FALSE) ? "otp" : "email_password";
    }

    /** The way in to the account that requests report to the backend (the sign-up type). */
    public String getLoginEntryPoint() {
        return getFlowType();
    }

    public ClientDetails getClientDetails() {
        return new ClientDetails(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
                DeviceInfoUtils.getAppVersion(this));
    }

    public String getTenantId() {
        return getString(R.string.tenant_id);
    }

    /** The signed-in rider, or null. */
    @Nullable
    public WhoAmI getWhoAmI() {
        return credentialsRepository.getCredentials().orElse(null);
    }

    /** Whether no account is behind the verified phone: the answer names no account with a token. */
    protected boolean isNewUser(@Nullable WhoAmI whoAmI) {
        return whoAmI == null || whoAmI.getAccountType() == null || whoAmI.getAuthToken() == null;
    }

    /** The signed-in rider's help info, or null. */
    @Nullable
    protected SerializableUserHelpInfo getUserHelpInfo() {
        WhoAmI whoAmI = getWhoAmI();
        return whoAmI != null ? userHelpInfoRepository.getUserHelpInfoById(whoAmI.getId()) : null;
    }

    /** The key of this screen's own title in the toolbar title repository; null for none. */
    protected String getToolbarTitleKey() {
        return null;
    }

    public RiderConfigurationRepository getConfigurationRepository() {
        return configurationRepository;
    }

    /** The rider's city from the last lookup; before one answered, a city without an id. */
    public CityDetails getCityDetails() {
        return sCityDetails != null ? sCityDetails : new CityDetails(null);
    }

    /** The rider's city id, or null before a lookup answered. */
    public Long getCityId() {
        return getCityDetails().getCityId();
    }

    /** Whether the rider is on a ride (one was booked and has not ended). */
    protected boolean isRideInProgress() {
        return activeRideStore.getRideId().isPresent();
    }

    /**
     * Looks up the city of the location on the backend, unless one is known and refresh is false.
     * The callback (if any) gets true once the city is known, or false when the lookup failed or
     * did not answer within the timeout; a failure also goes to onError (if any). Either is called
     * once.
     */
    protected void requestCityForLocation(@Nullable LatLng location, @Nullable Consumer<Boolean> callback,
                                          RequestFailureInvestigation failureInvestigation, boolean refresh,
                                          long timeoutMillis, @Nullable Consumer<APIError> onError) {
        Consumer<Boolean> once = new Consumer<Boolean>() {
            private boolean mDone;

            @Override
            public void accept(Boolean found) {
                if (!mDone) {
                    mDone = true;
                    if (callback != null) {
                        callback.accept(found);
                    }
                }
            }
        };
        if (!refresh && sCityDetails != null) {
            once.accept(true);
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> once.accept(sCityDetails != null), timeoutMillis);
        new CityByLocationRequest(location, getClientDetails(), response -> {
            if (response != null && response.getCity() != null) {
                sCityDetails = response.getCity();
            }
            once.accept(sCityDetails != null);
        }, error -> {
            LOGGER.warning("City lookup failed: " + error.getMessage());
            if (onError != null) {
                onError.accept(error);
            }
            once.accept(false);
        }).setFailureInvestigation(failureInvestigation).send();
    }

    /** Where the rider is, sent with requests that take a location: the last known one, or null. */
    @Nullable
    public LatLng getRequestLocation() {
        return LocationUtils.toLatLng(LocationProvider.getInstance().getLastKnownLocation());
    }

    /**
     * Makes sure the city of the rider's location is known before a request that needs it: the
     * callback gets true when it is, false when the lookup failed or timed out.
     */
    protected void sendWithTimeout(Consumer<Boolean> callback, RequestFailureInvestigation failureInvestigation,
                                   boolean refresh, long timeoutMillis, @Nullable Consumer<APIError> onError) {
        LocationProvider.getInstance().getCurrentLocation(location ->
                requestCityForLocation(location, callback, failureInvestigation, refresh, timeoutMillis, onError));
    }

    /**
     * Checks that a rider session exists (the credentials are saved) before a signed-in screen
     * opens; the callback gets whether it does.
     */
    protected void validateSession(Consumer<Boolean> callback, @Nullable Consumer<APIError> onError) {
        callback.accept(credentialsRepository.getCredentials().isPresent());
    }

    /** The profile the backend answered with is kept for the session. */
    protected void saveRiderProfile(RiderProfile riderProfile) {
        sessionStore.setRiderProfile(riderProfile);
    }

    /** The profile's e-mail becomes the one the login screen offers. */
    protected void updateRiderProfile(RiderProfile riderProfile) {
        String email = ObjectUtils.resolveOrNull(() -> riderProfile.getContact().getEmail());
        if (!TextUtils.isEmpty(email)) {
            loginEmailRepository.save(email);
        }
    }

    protected void updateAnalyticsUser(RiderProfile riderProfile) {
        AnalyticsLogger.logCustomEvent("rider_profile_updated");
    }

    public String getFieldText(EditText field) {
        return field.getText() != null ? field.getText().toString() : "";
    }

    /**
     * Whether the form may still be filled from Smart Lock: true until credentials were requested
     * once on this screen.
     */
    protected boolean isFormValid() {
        return !mCredentialsRequested;
    }

    /** Asks Smart Lock for a saved credential; onCredentialRetrieved gets it, or null. */
    protected void requestCredentials() {
        mCredentialsRequested = true;
        Credentials.getClient(this)
                .request(new CredentialRequest.Builder().setPasswordLoginSupported(true).build())
                .addOnCompleteListener(this, task -> onCredentialRetrieved(
                        task.isSuccessful() && task.getResult() != null ? task.getResult().getCredential() : null));
    }

    protected void onCredentialRetrieved(@Nullable Credential credential) {
        LOGGER.debug("Smart Lock credential " + (credential != null ? "retrieved" : "not available"));
    }

    /**
     * Checks that Google Play services can be used: onApiClientConnected follows if so, else
     * onApiClientConnectionFailed with the reason.
     */
    protected void connectApiClient() {
        int status;
        try {
            status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        } catch (IllegalStateException e) {
            // thrown when the app's Play services version tag can't be read
            LOGGER.error("Can't check Google Play services", e);
            status = ConnectionResult.DEVELOPER_ERROR;
        }
        if (status == ConnectionResult.SUCCESS) {
            onApiClientConnected(null);
        } else {
            onApiClientConnectionFailed(new ConnectionResult(status));
        }
    }

    /**
     * Makes the client that account requests go through ready; the callback then hears whether it
     * is. The app's own backend client needs no connection, so it is ready at once.
     */
    protected void connectClient(ApiClientCallback callback, RequestFailureInvestigation failureInvestigation) {
        LOGGER.debug("Client ready (" + failureInvestigation + ")");
        callback.onResult(true);
    }

    /** Loads the signed-in rider's account from the backend. */
    protected void requestAccount(ResponseListener<GetAccountResponse> responseListener, ErrorListener errorListener,
                                  RequestFailureInvestigation failureInvestigation) {
        new GetAccountRequest(getWhoAmI(), getTenantId(), getClientDetails(), responseListener, errorListener)
                .setFailureInvestigation(failureInvestigation).send();
    }

    public void onApiClientConnected(@Nullable Bundle bundle) {
        LOGGER.debug("Google Play services available");
    }

    public void onApiClientConnectionFailed(ConnectionResult connectionResult) {
        LOGGER.info("Google Play services unavailable: " + connectionResult.getErrorCode());
    }

    /**
     * Handles the errors every screen handles alike (a plain APIError: no connection, or an error
     * the app has no class for): its dialog, whose OK calls the listener. Any other error is
     * thrown back for the screen to handle.
     */
    protected void handleApiError(Throwable error, AccessFromScreenEnum accessFromScreen,
                                  @Nullable DialogInterface.OnClickListener listener) throws Throwable {
        AnalyticsLogger.logCustomProperty("api_error", "access_from_screen", accessFromScreen != null ? accessFromScreen.getValue() : "");
        if (error != null && error.getClass() == APIError.class) {
            showErrorDialog(error, listener);
        } else {
            throw error;
        }
    }

    protected void handleApiError(Throwable error, AccessFromScreenEnum accessFromScreen) throws Throwable {
        handleApiError(error, accessFromScreen, null);
    }

    /** The error's message (or the generic server error) in a dialog whose OK calls the listener. */
    public void showErrorDialog(Throwable error, @Nullable DialogInterface.OnClickListener listener) {
        String message = error != null ? error.getMessage() : null;
        DialogUtils.showMessageDialog(this, TextUtils.isEmpty(message) ? getString(R.string.error_server) : message, listener);
    }

    @Override
    public void finish() {
        super.finish();
        if (exitTransitionEnabled) {
            overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
        }
    }

    /** Invites friends to the service: the system's share sheet with the invitation. */
    public void openReferFriends() {
        Intent invitation = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.refer_friends_message, getString(R.string.app_name)));
        startActivity(Intent.createChooser(invitation, null));
    }

    /** Opens the screen with the app's transition. */
    public void navigateTo(Intent intent) {
        startActivityWithFlags(intent, false);
    }

    /** Opens the screen for a result, with the app's transition. */
    public void launchActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
    }

    /** Opens the screen for a result: it enters with enterAnim while this one leaves with exitAnim. */
    public void startActivityForResultWithAnimation(Intent intent, int requestCode, int enterAnim, int exitAnim) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(enterAnim, exitAnim);
    }

    /** Opens the screen with the given transition; this one finishes if finishCurrent. */
    public void startActivityWithAnimation(Intent intent, int enterAnim, int exitAnim, boolean finishCurrent) {
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
        if (finishCurrent) {
            finish();
        }
    }

    /** Opens the screen (with the flags the intent carries) and the app's transition. */
    public void startActivityWithFlags(Intent intent, boolean finishCurrent) {
        startActivityWithAnimation(intent, R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit, finishCurrent);
    }
}
