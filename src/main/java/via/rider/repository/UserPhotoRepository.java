package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

/** The rider's photo (the image chosen at sign-up), kept in shared preferences. */
public class UserPhotoRepository {

    private static final String PREFS = "user_photo";
    private static final String KEY_PHOTO = "photo";

    private final SharedPreferences mPrefs;

    public UserPhotoRepository(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void save(String photo) {
        mPrefs.edit().putString(KEY_PHOTO, photo).apply();
    }
}
