package via.rider.frontend.entity.verification;

/** Whether the rider confirmed an address (the email) through the link sent to it. */
public enum VerificationState {
    NOT_VERIFIED,
    VERIFIED
}
