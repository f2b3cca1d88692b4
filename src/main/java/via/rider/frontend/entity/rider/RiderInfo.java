/*
 * Bundles what sign-up sends: the name, the contact details, the password, the photo, the referral
 * and promo codes, the first payment method, any outside login and the accepted agreements. The
 * public constructor sets all of them. Afterwards only the payment method can be replaced, through
 * its setter, while the other values are read back through getters.
 */
package via.rider.frontend.entity.rider;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;

/** Everything a new account is created with. */
public class RiderInfo implements Serializable {

    private PersonName personName;
    private ContactDetails contactDetails;
    private String password;
    private String photo;
    private String referralCode;
    private String promoCode;
    private PaymentMethodForInit paymentMethodForInit;
    private ExternalLoginDetails externalLoginDetails;
    private List<String> acceptedAgreements;

    /**
     * Called nowhere in this class; it leaves every field null.
     */
    private RiderInfo() {
    }

    /**
     * No argument is checked, so nulls and empty values are stored exactly as given.
     */
    public RiderInfo(PersonName personName, ContactDetails contactDetails, String password, String photo,
                     String referralCode, String promoCode, PaymentMethodForInit paymentMethodForInit,
                     ExternalLoginDetails externalLoginDetails, List<String> acceptedAgreements) {
        this.personName = personName;
        this.contactDetails = contactDetails;
        this.password = password;
        this.photo = photo;
        this.referralCode = referralCode;
        this.promoCode = promoCode;
        this.paymentMethodForInit = paymentMethodForInit;
        this.externalLoginDetails = externalLoginDetails;
        this.acceptedAgreements = acceptedAgreements;
    }

    public PersonName getPersonName() {
        return personName;
    }

    public ContactDetails getContactDetails() {
        return contactDetails;
    }

    public PaymentMethodForInit getPaymentMethodForInit() {
        return paymentMethodForInit;
    }

    /**
     * Replaces the payment method in this same object, so any code holding it sees the new one.
     */
    public void setPaymentMethodForInit(PaymentMethodForInit paymentMethodForInit) {
        this.paymentMethodForInit = paymentMethodForInit;
    }

    /**
     * Returns the stored list itself, not a copy, so changes to it change this object.
     */
    public List<String> getAcceptedAgreements() {
        return acceptedAgreements;
    }
}
