package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

/** What the rider is in the middle of on the main screens, kept in shared preferences: logging out. */
public final class MainActionsRepository {

    private static final String PREFS = "main_actions";
    private static final String KEY_IN_LOG_OUT_FLOW = "in_log_out_flow";
    private final SharedPreferences mPrefs;

    private MainActionsRepository(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static MainActionsRepository getInstance(Context context) {
        return new MainActionsRepository(context);
    }

    public void setInLogOutFlow(boolean inLogOutFlow) {
        mPrefs.edit().putBoolean(KEY_IN_LOG_OUT_FLOW, inLogOutFlow).apply();
    }
}
