package via.rider.frontend.entity.purchase;

/** The texts of the ride credit screen's auto-refill, as the backend words them. */
public class BuyRidesInfo {

    private String autorefillHeader;
    private String autorefillSubHeader;
    /** Asked before auto-refill is turned on while the balance is low. */
    private String autorefillConfirmationText;

    public String getAutorefillHeader() {
        return autorefillHeader;
    }

    public String getAutorefillSubHeader() {
        return autorefillSubHeader;
    }

    public String getAutorefillConfirmationText() {
        return autorefillConfirmationText;
    }
}
