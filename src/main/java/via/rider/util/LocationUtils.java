package via.rider.util;

import android.content.Intent;
import android.location.Location;

import via.rider.frontend.entity.location.LatLng;

public final class LocationUtils {

    private LocationUtils() {
    }

    /** The location as a LatLng, or null for none. */
    public static LatLng toLatLng(Location location) {
        return location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
    }

    /**
     * Puts the location (if any) and the session's start time into an intent for the map screen,
     * under the keys the map screen reads.
     */
    public static void addLocationExtras(Intent intent, Location location, long sessionStartTime) {
        if (location != null) {
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", location.getLatitude());
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", location.getLongitude());
        }
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_SESSION_START_TIME", sessionStartTime);
    }
}
