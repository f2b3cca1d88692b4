package via.rider.frontend.entity.rider.configurations;

/** The phone code: its length, whether it is digits only, and the support address for trouble. */
public class PhoneVerificationConfigurations {

    private Integer codeLength;
    private Boolean numericCode;
    private String supportMail;

    public Integer getCodeLength() {
        return codeLength;
    }

    public Boolean isNumericCode() {
        return numericCode;
    }

    public String getSupportMail() {
        return supportMail;
    }
}
