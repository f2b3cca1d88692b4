package via.rider.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.logging.ViaLogger;

/**
 * The rider's location for requests and screens: the newest last known location of any provider
 * of the device. Every request is answered exactly once, on the main thread; when no location is
 * known, after a short wait for one, with null, so that no flow waits for ever.
 */
public final class LocationProvider {

    /** Gets the location, or null when none is known. */
    public interface LocationCallback {
        void onLocation(Location location);
    }

    /** Gets the location as a LatLng, or null when none is known. */
    public interface OnLocationReceivedListener {
        void onLocationReceived(LatLng location);
    }

    private static final long WAIT_FOR_LOCATION_MILLIS = 1000;
    private static final ViaLogger LOGGER = ViaLogger.getLogger(LocationProvider.class);
    private static final LocationProvider INSTANCE = new LocationProvider();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LocationProvider() {
    }

    public static LocationProvider getInstance() {
        return INSTANCE;
    }

    public void requestLocation(LocationCallback callback) {
        Location location = getLastKnownLocation();
        if (location != null) {
            mainHandler.post(() -> callback.onLocation(location));
        } else {
            mainHandler.postDelayed(() -> callback.onLocation(getLastKnownLocation()), WAIT_FOR_LOCATION_MILLIS);
        }
    }

    public void getCurrentLocation(OnLocationReceivedListener listener) {
        requestLocation(location -> listener.onLocationReceived(LocationUtils.toLatLng(location)));
    }

    /** The newest last known location of the device, or null when none is known. */
    public Location getLastKnownLocation() {
        LocationManager manager = (LocationManager) ViaRiderApplication.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        if (manager == null) {
            return null;
        }
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                LOGGER.debug("No location permission for " + provider);
            }
        }
        return newest;
    }
}
