/*
 * Pairs a latitude and a longitude with getters only; the private no-argument constructor leaves
 * both at 0.0.
 */
package via.rider.frontend.entity.location;

import java.io.Serializable;

/** A position sent to the backend. */
public class LatLng implements Serializable {

    private double lat;
    private double lng;

    private LatLng() {
    }

    public LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
