package via.rider.activities;

import android.app.Activity;
import android.content.Intent;

import via.rider.ViaRiderApplication;
import via.rider.frontend.error.AuthError;
import via.rider.repository.CredentialsRepository;
import via.rider.util.DialogUtils;

/** The backend no longer accepts the rider's session: the rider is told, signed out and sent to the welcome screen. */
public final class AuthErrorHandler {

    private AuthErrorHandler() {
    }

    public static void handle(Activity activity, AuthError error) {
        DialogUtils.showMessageDialog(activity, error.getMessage(), (dialog, which) -> signOut(activity));
    }

    /** Drops the local session (credentials and the loaded account) and opens the welcome screen, alone in its task. */
    public static void signOut(Activity activity) {
        new CredentialsRepository(activity).drop();
        ViaRiderApplication.getInstance().getSessionStore().drop();
        activity.startActivity(LoginPhoneActivity.createIntent(activity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }
}
