package via.rider.frontend.response;

import via.rider.frontend.entity.verification.EmailVerificationState;

/** The email's verification state after the message was sent again. */
public class ResendEmailVerificationResponse {

    private EmailVerificationState emailVerificationState;

    public EmailVerificationState getEmailVerificationState() {
        return emailVerificationState;
    }
}
