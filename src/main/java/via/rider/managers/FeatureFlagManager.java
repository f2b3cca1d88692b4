package via.rider.managers;

import android.app.Activity;
import android.content.Context;

import via.rider.activities.HomeActivity;

/** Which screens and behaviours this build uses where there is a choice. */
public final class FeatureFlagManager {

    private static final FeatureFlagManager INSTANCE = new FeatureFlagManager();

    private FeatureFlagManager() {
    }

    public static FeatureFlagManager getInstance(Context context) {
        return INSTANCE;
    }

    /** The screen a signed-in rider lands on (the map). */
    public Class<? extends Activity> getHomeActivityClass() {
        return HomeActivity.class;
    }

    /** Whether the map screens use the older pin for the camera target. */
    public boolean isLegacyPinEnabled() {
        return false;
    }

    /** Whether a booking ahead waits on the connecting-your-driver panel over the map (else on the searching animation). */
    public boolean isDepartFromHomeEnabled() {
        return false;
    }

    /** Whether the rider's city is looked up again after login. */
    public boolean shouldUpdateCity() {
        return true;
    }
}
