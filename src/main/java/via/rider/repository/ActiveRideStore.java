package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Optional;

/** The id of the rider's current (booked, not yet finished) ride, kept in shared preferences. */
public class ActiveRideStore {

    private static final String PREFS = "active_ride";
    private static final String KEY_RIDE_ID = "ride_id";

    private final SharedPreferences mPrefs;

    public ActiveRideStore(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Optional<Long> getRideId() {
        return mPrefs.contains(KEY_RIDE_ID) ? Optional.of(mPrefs.getLong(KEY_RIDE_ID, 0L)) : Optional.empty();
    }

    /** Saves the ride's id; null forgets it. */
    public void save(Long rideId) {
        if (rideId != null) {
            mPrefs.edit().putLong(KEY_RIDE_ID, rideId).apply();
        } else {
            mPrefs.edit().remove(KEY_RIDE_ID).apply();
        }
    }
}
