package via.rider.model;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.util.ProfileUtils.ProfilesFlow;

/**
 * A row of the account screen's persona list: the persona and whether it is the current one, or
 * the offer of a new profile (its flow, and no persona).
 */
public class ProfileItem {

    private final PersonaInfo persona;
    private boolean current;
    private final ProfilesFlow newProfileFlow;

    public ProfileItem(PersonaInfo persona, boolean current) {
        this.persona = persona;
        this.current = current;
        this.newProfileFlow = null;
    }

    public ProfileItem(ProfilesFlow newProfileFlow) {
        this.persona = null;
        this.newProfileFlow = newProfileFlow;
    }

    /** The flow that creates a new profile, or null for a persona's row. */
    @Nullable
    public ProfilesFlow getNewProfileFlow() {
        return newProfileFlow;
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
