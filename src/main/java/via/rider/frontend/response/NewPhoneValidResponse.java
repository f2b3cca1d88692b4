package via.rider.frontend.response;

/** A new phone number was accepted; whether a code must verify it first, and an optional message. */
public class NewPhoneValidResponse {

    private boolean shouldVerifyPhone;
    private String message;

    public boolean isShouldVerifyPhone() {
        return shouldVerifyPhone;
    }

    public String getMessage() {
        return message;
    }
}
