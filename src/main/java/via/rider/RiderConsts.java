package via.rider;

/** Constants the screens share. */
public final class RiderConsts {

    /** The alpha of an enabled control, and of a disabled one. */
    public static final float ALPHA_ENABLED = 1f;
    public static final float ALPHA_DISABLED = 0.4f;
    /** The ends of a fade. */
    public static final float VISIBLE_ALPHA = 1f;
    public static final float HIDDEN_ALPHA = 0f;
    /** Recent addresses closer than this to a new favorite (metres) are dropped from the suggestions. */
    public static final float FAVORITE_SUGGESTION_FILTER_RADIUS = 50f;

    private RiderConsts() {
    }
}
