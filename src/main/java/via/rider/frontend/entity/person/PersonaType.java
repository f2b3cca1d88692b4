package via.rider.frontend.entity.person;

import smart.detroit.R;

/** The kinds of persona, each with its name. */
public enum PersonaType {
    PERSONAL(R.string.persona_personal),
    BUSINESS(R.string.persona_business),
    CORPORATE(R.string.persona_corporate);

    private final int textId;

    PersonaType(int textId) {
        this.textId = textId;
    }

    public int getTextId() {
        return textId;
    }
}
