package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

/** Titles a service gives its screens in place of the app's own, by the screen's title key. */
public class ToolbarTitleRepository {

    private static final String PREFS = "toolbar_titles";

    private final SharedPreferences mPrefs;

    public ToolbarTitleRepository(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The screen's own title, or null for the app's. */
    public String getToolbarTitle(String key) {
        return key != null ? mPrefs.getString(key, null) : null;
    }
}
