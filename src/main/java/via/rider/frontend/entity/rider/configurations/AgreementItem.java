package via.rider.frontend.entity.rider.configurations;

/**
 * An agreement the rider accepts at sign-up (its id is what the sign-up sends), with the page
 * that explains it. The checkbox colour is screen state only: unchecked required rows are tinted.
 */
public class AgreementItem {

    private String id;
    private boolean required;
    private AgreementDetails agreementDetails;
    private transient int checkboxColor;

    public String getId() {
        return id;
    }

    public boolean isRequired() {
        return required;
    }

    public AgreementDetails getAgreementDetails() {
        return agreementDetails;
    }

    public int getCheckboxColor() {
        return checkboxColor;
    }

    public void setCheckboxColor(int checkboxColor) {
        this.checkboxColor = checkboxColor;
    }
}
