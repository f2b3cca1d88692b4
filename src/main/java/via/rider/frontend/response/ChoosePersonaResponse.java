package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.person.PersonaInfo;

/** The rider's personas after a persona change, and the one now current. */
public class ChoosePersonaResponse {

    private List<PersonaInfo> personas;
    private Long currentPersonaId;

    public List<PersonaInfo> getPersonas() {
        return personas;
    }

    public Long getCurrentPersonaId() {
        return currentPersonaId;
    }
}
