package via.rider.frontend.entity.verification;

/** How the phone code reaches the rider: a text message or a phone call. */
public enum VerificationType {
    SMS,
    CALL
}
