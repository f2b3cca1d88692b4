package via.rider.model.viewModel;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import smart.detroit.R;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.ride.Error;
import via.rider.frontend.entity.weblogin.WebLoginDetails;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.LoginEmailRepository;

/** Signing in through an identity provider (Google): starting it, its outcome and its analytics. */
public class GoogleSignInViewModel extends ViewModel {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(GoogleSignInViewModel.class);

    /**
     * Opens Google's sign-in screen, asking for an id token issued for the app's web client; the
     * result comes back to the activity under the request code.
     */
    public void startGoogleSignIn(Activity activity, String webClientKey, int requestCode) {
        activity.startActivityForResult(GoogleSignIn.getClient(activity, signInOptions(webClientKey)).getSignInIntent(), requestCode);
    }

    /** Signs the rider out of Google on this device (after logging out); the listener, if any, hears when it is done. */
    public void signOut(Activity activity, String webClientKey, @Nullable OnCompleteListener<Void> listener) {
        Task<Void> signOut = GoogleSignIn.getClient(activity, signInOptions(webClientKey)).signOut();
        if (listener != null) {
            signOut.addOnCompleteListener(listener);
        }
    }

    private static GoogleSignInOptions signInOptions(String webClientKey) {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientKey)
                .requestEmail()
                .build();
    }

    /**
     * Tells the rider that the provider's account could not be used to sign in: the backend's
     * message, or a general one.
     */
    public void showExternalLoginError(@Nullable Error error, Activity activity,
                                       @Nullable DialogInterface.OnClickListener onDismiss) {
        LOGGER.error("External login failed: " + error);
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(error != null && !TextUtils.isEmpty(error.getMessage())
                        ? error.getMessage() : activity.getString(R.string.external_login_error))
                .setPositiveButton(android.R.string.ok, onDismiss)
                .setCancelable(false)
                .show();
    }

    /** Signs the rider in with the credentials the backend returned for the provider's account. */
    public void saveLoginDetails(Activity activity, WebLoginDetails details,
                                 CredentialsRepository credentialsRepository, LoginEmailRepository loginEmailRepository) {
        WhoAmI whoAmI = details.getWhoAmI();
        credentialsRepository.saveCredentials(whoAmI.getId(), whoAmI.getAuthToken());
        loginEmailRepository.setIsIdmLogin(true);
    }

    public void trackLogin(boolean isNewUser, String loginType, String loginMethod, String signUpType) {
        trackLogin(isNewUser, loginType, loginMethod, signUpType, null);
    }

    public void trackLogin(boolean isNewUser, String loginType, String loginMethod, String signUpType, @Nullable String source) {
        track("login", isNewUser, loginType, loginMethod, signUpType, source);
    }

    public void trackSignUpStart(boolean isNewUser, String loginType, String loginMethod, String signUpType, String source) {
        track("sign_up_start", isNewUser, loginType, loginMethod, signUpType, source);
    }

    private static void track(String event, boolean isNewUser, String loginType, String loginMethod,
                              String signUpType, @Nullable String source) {
        Map<String, String> properties = new HashMap<>();
        properties.put("is_new_user", String.valueOf(isNewUser));
        properties.put("login_type", loginType);
        properties.put("login_method", loginMethod);
        properties.put("sign_up_type", signUpType);
        if (source != null) {
            properties.put("source", source);
        }
        AnalyticsLogger.logCustomEvent(event, MParticle.EventType.Other, properties);
    }
}
