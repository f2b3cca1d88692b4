package via.rider.model;

import via.rider.frontend.entity.person.PersonaInfo;

/** A row of the account screen's persona list: the persona and whether it is the current one. */
public class ProfileItem {

    private final PersonaInfo persona;
    private boolean current;

    public ProfileItem(PersonaInfo persona, boolean current) {
        this.persona = persona;
        this.current = current;
    }

    public PersonaInfo getPersona() {
        return persona;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
