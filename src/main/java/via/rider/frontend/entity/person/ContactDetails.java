package via.rider.frontend.entity.person;

import java.io.Serializable;

/**
 * Email and phone of a rider. The two flags are null when the screen has no say: the mailing-list
 * choice, and whether the rider confirmed an email the backend found suspicious.
 */
public class ContactDetails implements Serializable {

    private String email;
    private String phone;
    private PhoneDetails phoneDetails;
    private Boolean subscribedToMailingList;
    private Boolean overrideSuspiciousEmail;
    /** Whether the service offers the mailing list (given by the backend). */
    private Boolean mailingListSubscriptionFeatureEnabled;

    private ContactDetails() {
    }

    public ContactDetails(String email, String phone, PhoneDetails phoneDetails,
                          Boolean subscribedToMailingList, Boolean overrideSuspiciousEmail) {
        this.email = email;
        this.phone = phone;
        this.phoneDetails = phoneDetails;
        this.subscribedToMailingList = subscribedToMailingList;
        this.overrideSuspiciousEmail = overrideSuspiciousEmail;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public PhoneDetails getPhoneDetails() {
        return phoneDetails;
    }

    public Boolean isSubscribedToMailingList() {
        return subscribedToMailingList;
    }

    public void setSubscribedToMailingList(boolean subscribedToMailingList) {
        this.subscribedToMailingList = subscribedToMailingList;
    }

    public Boolean isMailingListSubscriptionFeatureEnabled() {
        return mailingListSubscriptionFeatureEnabled;
    }
}
