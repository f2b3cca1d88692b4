package via.rider.util.login;

/**
 * Follows a rider through the forgot-password flow. While it is on, the sign-up screen does not
 * offer its own way back to login. This build does not track that flow, so it is off.
 */
public final class ForgotPasswordTracker {

    private static final ForgotPasswordTracker INSTANCE = new ForgotPasswordTracker();

    private ForgotPasswordTracker() {
    }

    public static ForgotPasswordTracker getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return false;
    }
}
