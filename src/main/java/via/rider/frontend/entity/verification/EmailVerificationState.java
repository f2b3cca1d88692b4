package via.rider.frontend.entity.verification;

import java.io.Serializable;

/** The verification state of the rider's email. */
public class EmailVerificationState implements Serializable {

    private VerificationState state;

    public VerificationState getState() {
        return state;
    }
}
