package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The rider's A/B test variants, kept in shared preferences by test name. A test the rider is not
 * in counts as off.
 */
public class ABTestingRepository {

    private static final String PREFS = "ab_testing";

    private final SharedPreferences mPrefs;

    public ABTestingRepository(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isABBooleanEnabled(String testName) {
        return mPrefs.getBoolean(testName, false);
    }
}
