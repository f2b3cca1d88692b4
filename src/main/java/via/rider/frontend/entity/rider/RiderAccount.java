package via.rider.frontend.entity.rider;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.verification.EmailVerificationState;

/**
 * The signed-in rider's account as the backend gives it: the profile, the email's verification
 * state, the personas (one of them current) and the payment methods they pay with, the ride credit
 * balance and the ride pass.
 */
public class RiderAccount implements Serializable {

    private RiderProfile riderProfile;
    private EmailVerificationState emailVerificationState;
    private List<PersonaInfo> personas;
    private Long currentPersonaId;
    private List<PaymentMethodDetails> paymentMethods;
    /** A restricted account shows no email and pays no one itself. */
    private boolean restricted;
    private AccountBalance accountBalance;
    /** The ride pass the rider holds, or null. */
    private ActiveSubscription activeSubscription;
    private boolean activated;
    /** The kind of the method the rider pays with. */
    private PaymentMethodType paymentMethod;

    public RiderProfile getRiderProfile() {
        return riderProfile;
    }

    public void setRiderProfile(RiderProfile riderProfile) {
        this.riderProfile = riderProfile;
    }

    public EmailVerificationState getEmailVerificationState() {
        return emailVerificationState;
    }

    public void setEmailVerificationState(EmailVerificationState emailVerificationState) {
        this.emailVerificationState = emailVerificationState;
    }

    public List<PersonaInfo> getPersonas() {
        return personas;
    }

    public Long getCurrentPersonaId() {
        return currentPersonaId;
    }

    /** The personas and the current one, as a persona change answered them. */
    public void setPersonas(List<PersonaInfo> personas, Long currentPersonaId) {
        this.personas = personas;
        this.currentPersonaId = currentPersonaId;
    }

    public List<PaymentMethodDetails> getPaymentMethods() {
        return paymentMethods;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public AccountBalance getAccountBalance() {
        return accountBalance;
    }

    public ActiveSubscription getActiveSubscription() {
        return activeSubscription;
    }

    public boolean getActivated() {
        return activated;
    }

    public PaymentMethodType getPaymentMethod() {
        return paymentMethod;
    }
}
