/*
 * Gives each screen a fixed snake_case analytics string, held in a final field set by the
 * constructor. Logs store getValue(), so renaming a constant leaves reported values unchanged, but
 * editing a string changes them.
 */
package via.rider.analytics.enums;

/** The screen an action or an analytics event comes from; getValue() is its analytics name. */
public enum AccessFromScreenEnum {
    Login("login_screen"),
    PhoneNumberScreen("phone_number_screen"),
    SignUp("signup_screen"),
    SignUpInfo("signup_info_screen"),
    SmsVerification("sms_verification_screen"),
    Billing("billing_screen"),
    MyNextJourneys("my_next_journeys_screen"),
    SchedulePicker("schedule_picker_screen"),
    SideMenu("side_menu"),
    Account("account"),
    SetPickup("set_pickup_screen"),
    SetDropoff("set_dropoff_screen"),
    WaitForRide("wait_for_ride_screen"),
    InRide("in_ride_screen"),
    Proposal("proposal_screen"),
    RideCredit("ride_credit_screen");

    private final String value;

    AccessFromScreenEnum(String value) {
        this.value = value;
    }

    /**
     * Returns the string from the constant's declaration, e.g. SideMenu gives side_menu.
     */
    public String getValue() {
        return value;
    }
}
