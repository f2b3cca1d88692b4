package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Optional;

import via.rider.frontend.entity.auth.WhoAmI;

/** The signed-in rider's id and auth token, kept in shared preferences. */
public class CredentialsRepository {

    private static final String PREFS = "credentials";
    private static final String KEY_ID = "rider_id";
    private static final String KEY_TOKEN = "auth_token";

    private final SharedPreferences mPrefs;

    public CredentialsRepository(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void saveCredentials(Long riderId, String authToken) {
        mPrefs.edit()
                .putLong(KEY_ID, riderId != null ? riderId : 0L)
                .putString(KEY_TOKEN, authToken)
                .apply();
    }

    /** Forgets the rider: after this there are no credentials. */
    public void drop() {
        mPrefs.edit().clear().apply();
    }

    /** The saved rider as a WhoAmI (id and auth token), or empty when no rider is signed in. */
    public Optional<WhoAmI> getCredentials() {
        String token = mPrefs.getString(KEY_TOKEN, null);
        if (token == null || !mPrefs.contains(KEY_ID)) {
            return Optional.empty();
        }
        return Optional.of(new WhoAmI(mPrefs.getLong(KEY_ID, 0L), token));
    }
}
