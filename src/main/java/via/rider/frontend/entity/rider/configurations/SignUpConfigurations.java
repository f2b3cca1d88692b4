package via.rider.frontend.entity.rider.configurations;

import java.util.List;

/**
 * How riders sign up: "otp" (phone code first) or "email_password", whether login by email and
 * password is offered, which fields are hidden, and the agreements to accept.
 */
public class SignUpConfigurations {

    private String signUpType;
    private Boolean enableLoginByUsername;
    private List<HiddenAccountFields> hiddenAccountFields;
    private List<AgreementItem> agreements;
    private String agreementsErrorMessage;

    public String getSignUpType() {
        return signUpType;
    }

    public Boolean isEnableLoginByUsername() {
        return enableLoginByUsername;
    }

    public List<HiddenAccountFields> getHiddenAccountFields() {
        return hiddenAccountFields;
    }

    public List<AgreementItem> getAgreements() {
        return agreements;
    }

    public String getAgreementsErrorMessage() {
        return agreementsErrorMessage;
    }
}
