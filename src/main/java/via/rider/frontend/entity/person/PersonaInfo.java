package via.rider.frontend.entity.person;

import java.io.Serializable;

/** A persona (profile) of the rider: personal, or a business one with its own email and payment method. */
public class PersonaInfo implements Serializable {

    private Long personaId;
    private String email;
    private Long defaultPaymentMethodId;
    private PersonaType personaType;

    public Long getPersonaId() {
        return personaId;
    }

    public String getEmail() {
        return email;
    }

    public Long getDefaultPaymentMethodId() {
        return defaultPaymentMethodId;
    }

    public PersonaType getPersonaType() {
        return personaType;
    }
}
