package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the last login left behind, kept in shared preferences: the email it used, whether it went
 * through an identity provider, and the message the server sent with it.
 */
public class LoginEmailRepository {

    private static final String PREFS = "login_email";
    private static final String KEY_EMAIL = "last_login_email";
    private static final String KEY_IDM_LOGIN = "is_idm_login";
    private static final String KEY_MESSAGE = "login_message";

    private final SharedPreferences mPrefs;

    public LoginEmailRepository(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void save(String email) {
        mPrefs.edit().putString(KEY_EMAIL, email).apply();
    }

    /** The email last saved, or null. */
    public String getLastLoginEmail() {
        return mPrefs.getString(KEY_EMAIL, null);
    }

    /** Whether the last login went through an identity provider (Google). */
    public boolean isIdmLogin() {
        return mPrefs.getBoolean(KEY_IDM_LOGIN, false);
    }

    public void setIsIdmLogin(boolean isIdmLogin) {
        mPrefs.edit().putBoolean(KEY_IDM_LOGIN, isIdmLogin).apply();
    }

    public void saveMessage(String message) {
        mPrefs.edit().putString(KEY_MESSAGE, message).apply();
    }
}
