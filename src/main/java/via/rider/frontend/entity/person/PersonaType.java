/*
 * Ties each persona kind to an Android string resource for its label and a drawable for its icon,
 * both taken from the generated R class.
 */
package via.rider.frontend.entity.person;

import smart.detroit.R;

/** The kinds of persona, each with its name and icon. */
public enum PersonaType {
    PERSONAL(R.string.persona_personal, R.drawable.ic_persona_personal),
    BUSINESS(R.string.persona_business, R.drawable.ic_persona_business),
    CORPORATE(R.string.persona_corporate, R.drawable.ic_persona_corporate);

    /**
     * Only the resource ints are kept; the caller resolves them against the app's resources.
     */
    private final int textId;
    private final int primaryStatesIconId;

    PersonaType(int textId, int primaryStatesIconId) {
        this.textId = textId;
        this.primaryStatesIconId = primaryStatesIconId;
    }

    public int getTextId() {
        return textId;
    }

    public int getPrimaryStatesIconId() {
        return primaryStatesIconId;
    }
}
