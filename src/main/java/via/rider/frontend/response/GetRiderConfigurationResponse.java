/*
 * Read-only holder for the app's configuration, with one getter per field and no setters. Each
 * getter returns the stored field itself, so the map and the other objects are shared with the
 * caller, not copied.
 */
package via.rider.frontend.response;

import java.util.Map;

import via.rider.frontend.entity.rider.configurations.AppConfigurationMap;
import via.rider.frontend.entity.rider.configurations.Integration;
import via.rider.frontend.entity.rider.configurations.PhoneVerificationConfigurations;
import via.rider.frontend.entity.rider.configurations.SignUpConfigurations;

/** The rider app's configuration: sign-up, phone code, outside sign-in services, billing, legal pages. */
public class GetRiderConfigurationResponse {

    private SignUpConfigurations signUpConfigurations;
    private PhoneVerificationConfigurations phoneVerificationConfigurations;
    /**
     * get returns null for a service name with no entry, so an absent service shows up as null
     * rather than as an error.
     */
    private Map<String, Integration> integrations;
    private AppConfigurationMap appConfigurationMap;
    /**
     * Links to the legal pages; either may be null.
     */
    private String privacyPolicyLink;
    private String termsOfUseLink;

    public SignUpConfigurations getSignUpConfigurations() {
        return signUpConfigurations;
    }

    public PhoneVerificationConfigurations getPhoneVerificationConfigurations() {
        return phoneVerificationConfigurations;
    }

    /** Sign-up rules per outside account service name (e.g. "IDM_GOOGLE"). */
    public Map<String, Integration> getIntegrations() {
        return integrations;
    }

    public AppConfigurationMap getAppConfigurationMap() {
        return appConfigurationMap;
    }

    public String getPrivacyPolicyLink() {
        return privacyPolicyLink;
    }

    public String getTermsOfUseLink() {
        return termsOfUseLink;
    }
}
