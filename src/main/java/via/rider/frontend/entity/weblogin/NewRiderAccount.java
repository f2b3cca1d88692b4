/*
 * Carries what an outside sign-in provider returned for someone with no account yet, so sign-up
 * can be prefilled field by field. There are no setters and no constructor taking values, so the
 * fields are filled only when the object is read from a reply. Any value the reply omits stays
 * null, or false for overrideBlockSignup.
 */
package via.rider.frontend.entity.weblogin;

import via.rider.frontend.entity.rider.ExternalLoginDetails;

/** An outside sign-in with no account yet: what the provider told about the rider, to prefill sign-up. */
public class NewRiderAccount {

    private ExternalLoginDetails externalLoginDetails;
    private String missingDetailsMessage;
    private boolean overrideBlockSignup;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String email;
    private String countryCode;

    public ExternalLoginDetails getExternalLoginDetails() {
        return externalLoginDetails;
    }

    public String getMissingDetailsMessage() {
        return missingDetailsMessage;
    }

    /**
     * Named getX rather than isX for a boolean, so callers must use this name.
     */
    public boolean getOverrideBlockSignup() {
        return overrideBlockSignup;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
