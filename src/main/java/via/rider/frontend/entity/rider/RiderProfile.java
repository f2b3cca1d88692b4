package via.rider.frontend.entity.rider;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.configurations.HiddenAccountFields;

/** A rider's profile: what a profile update sends and the backend answers with. */
public class RiderProfile implements Serializable {

    private PersonName personName;
    private ContactDetails contact;
    private String photoUrl;
    private Long riderId;
    private List<DisabledAccountFields> disabledAccountFields;
    private List<HiddenAccountFields> hiddenAccountFields;
    /** The text of the mailing-list switch (given by the backend). */
    private String marketingToggleText;
    /** Whether the rider asks for wheelchair accessible vehicles; null leaves it as it is. */
    private Boolean wav;

    private RiderProfile() {
    }

    public RiderProfile(PersonName personName, ContactDetails contact, String photoUrl, Long riderId,
                        List<DisabledAccountFields> disabledAccountFields, List<HiddenAccountFields> hiddenAccountFields) {
        this.personName = personName;
        this.contact = contact;
        this.photoUrl = photoUrl;
        this.riderId = riderId;
        this.disabledAccountFields = disabledAccountFields;
        this.hiddenAccountFields = hiddenAccountFields;
    }

    public PersonName getName() {
        return personName;
    }

    public ContactDetails getContact() {
        return contact;
    }

    public String getMarketingToggleText() {
        return marketingToggleText;
    }

    public List<DisabledAccountFields> getDisabledAccountFields() {
        return disabledAccountFields;
    }

    public List<HiddenAccountFields> getHiddenAccountFields() {
        return hiddenAccountFields;
    }

    public void setWav(Boolean wav) {
        this.wav = wav;
    }
}
