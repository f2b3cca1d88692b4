package via.rider.model;

/** Why the rider's phone number is being verified. */
public enum PhoneVerificationFlow {
    CREATE_PROFILE,
    EDIT_PROFILE
}
