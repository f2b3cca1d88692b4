/*
 * Holds one persona's id, email, default payment method, kind and the two renewal flags, set once
 * by the public constructor and then only read.
 */
package via.rider.frontend.entity.person;

import java.io.Serializable;

/** A persona (profile) of the rider: personal, or a business one with its own email and payment method. */
public class PersonaInfo implements Serializable {

    private Long personaId;
    private String email;
    private Long defaultPaymentMethodId;
    private PersonaType personaType;
    private Boolean autorenew;
    private Boolean autorefill;

    /**
     * Called nowhere in this class; it leaves every field null, including the id and the default
     * payment method id.
     */
    private PersonaInfo() {
    }

    /**
     * The payment method id is a primitive long that is boxed into the Long field, so an object
     * built here never has a null id: 42 becomes Long 42, and a null Long from the caller throws
     * NullPointerException on unboxing.
     */
    public PersonaInfo(Long personaId, String email, long defaultPaymentMethodId, PersonaType personaType,
                       Boolean autorenew, Boolean autorefill) {
        this.personaId = personaId;
        this.email = email;
        this.defaultPaymentMethodId = defaultPaymentMethodId;
        this.personaType = personaType;
        this.autorenew = autorenew;
        this.autorefill = autorefill;
    }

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

    /**
     * Returns the stored Boolean, which may be null; unboxing it straight into a boolean then
     * throws NullPointerException.
     */
    public Boolean isAutorenew() {
        return autorenew;
    }

    public Boolean isAutorefill() {
        return autorefill;
    }
}
