package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.HashMap;

import smart.detroit.R;
import via.rider.frontend.entity.ride.recurring.DisplayStatus;
import via.rider.frontend.entity.rider.configurations.AppConfigurationMap;
import via.rider.frontend.entity.rider.configurations.PhoneVerificationConfigurations;
import via.rider.frontend.entity.rider.configurations.SignUpConfigurations;
import via.rider.frontend.request.BaseRequest;
import via.rider.frontend.request.GetRiderConfigurationRequest;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.logging.ViaLogger;

/**
 * The rider configuration loaded from the backend, kept as JSON in shared preferences so that the
 * next start has it at once. It is loaded when the repository is first used and again on
 * {@link #setNBUIConfigurations()}. A part the backend has not (yet) given falls back to the
 * defaults: sign-up by phone code ("otp") with login by email and password offered, no hidden
 * fields or agreements, 4-digit numeric codes, payment methods added in the app.
 */
public final class RiderConfigurationRepository {

    private static final String PREFS = "rider_configuration";
    private static final String KEY_CONFIGURATION = "configuration";
    private static final String DEFAULTS = "{"
            + "\"signUpConfigurations\": {\"signUpType\": \"otp\", \"enableLoginByUsername\": true,"
            + " \"hiddenAccountFields\": [], \"agreements\": []},"
            + "\"phoneVerificationConfigurations\": {\"codeLength\": 4, \"numericCode\": true},"
            + "\"appConfigurationMap\": {\"webPaymentProcessor\": false}"
            + "}";
    private static final ViaLogger LOGGER = ViaLogger.getLogger(RiderConfigurationRepository.class);
    private static RiderConfigurationRepository sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final GetRiderConfigurationResponse mDefaults;
    private GetRiderConfigurationResponse mConfiguration;

    private RiderConfigurationRepository(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mDefaults = parse(DEFAULTS);
        String saved = mPrefs.getString(KEY_CONFIGURATION, null);
        mConfiguration = saved != null ? parse(saved) : null;
    }

    public static synchronized RiderConfigurationRepository getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RiderConfigurationRepository(context);
            sInstance.setNBUIConfigurations();
        }
        return sInstance;
    }

    /** Loads the configuration from the backend again (e.g. once the rider has signed in). */
    public void setNBUIConfigurations() {
        new GetRiderConfigurationRequest(mContext.getString(R.string.tenant_id), null,
                this::save,
                error -> LOGGER.warning("Rider configuration not loaded: " + error.getMessage())).send();
    }

    /** The configuration the backend last gave, or null before it gave one. */
    public synchronized GetRiderConfigurationResponse getConfigurationResponse() {
        return mConfiguration;
    }

    public synchronized SignUpConfigurations getSignUpConfigurations() {
        return mConfiguration != null && mConfiguration.getSignUpConfigurations() != null
                ? mConfiguration.getSignUpConfigurations() : mDefaults.getSignUpConfigurations();
    }

    public synchronized PhoneVerificationConfigurations getPhoneVerificationConfigurations() {
        return mConfiguration != null && mConfiguration.getPhoneVerificationConfigurations() != null
                ? mConfiguration.getPhoneVerificationConfigurations() : mDefaults.getPhoneVerificationConfigurations();
    }

    public synchronized AppConfigurationMap getAppConfigurationMap() {
        return mConfiguration != null && mConfiguration.getAppConfigurationMap() != null
                ? mConfiguration.getAppConfigurationMap() : mDefaults.getAppConfigurationMap();
    }

    /** The statuses of upcoming rides by type, or null when the configuration has none. */
    public synchronized HashMap<String, DisplayStatus> getDisplayStatusMap() {
        return getAppConfigurationMap().getDisplayStatusMap();
    }

    public synchronized String getPrivacyPolicyLink() {
        return mConfiguration != null ? mConfiguration.getPrivacyPolicyLink() : null;
    }

    public synchronized String getTermsOfUseLink() {
        return mConfiguration != null ? mConfiguration.getTermsOfUseLink() : null;
    }

    private synchronized void save(GetRiderConfigurationResponse configuration) {
        mConfiguration = configuration;
        try {
            mPrefs.edit().putString(KEY_CONFIGURATION, BaseRequest.MAPPER.writeValueAsString(configuration)).apply();
        } catch (JsonProcessingException e) {
            LOGGER.error("Can't save the rider configuration", e);
        }
    }

    private static GetRiderConfigurationResponse parse(String json) {
        try {
            return BaseRequest.MAPPER.readValue(json, GetRiderConfigurationResponse.class);
        } catch (JsonProcessingException e) {
            LOGGER.error("Can't read the rider configuration", e);
            return null;
        }
    }
}
