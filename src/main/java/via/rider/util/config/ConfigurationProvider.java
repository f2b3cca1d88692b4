package via.rider.util.config;

import smart.detroit.R;
import via.rider.ViaRiderApplication;

/** The app's own settings, read from its resources. */
public final class ConfigurationProvider {

    private static final ConfigurationProvider INSTANCE = new ConfigurationProvider();

    private final GoogleConfiguration mGoogleConfiguration = new GoogleConfiguration();

    private ConfigurationProvider() {
    }

    public static ConfigurationProvider getInstance() {
        return INSTANCE;
    }

    /** The message shown when Google sign-in fails. */
    public String getSignInErrorMessage() {
        return ViaRiderApplication.getInstance().getString(R.string.google_sign_in_error);
    }

    public GoogleConfiguration getGoogleConfiguration() {
        return mGoogleConfiguration;
    }

    /** The app's registration with Google sign-in. */
    public static final class GoogleConfiguration {

        private GoogleConfiguration() {
        }

        /** The web client id that Google's id tokens are issued for; empty when there is none. */
        public String getWebClientKey() {
            return ViaRiderApplication.getInstance().getString(R.string.google_web_client_key);
        }
    }
}
