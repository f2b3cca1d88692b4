package via.rider.frontend.entity.location;

import java.io.Serializable;

/** A place: its position and its address as the rider reads it. */
public class LocationDetails implements Serializable {

    private LatLng latLng;
    private String description;

    /** For Jackson. */
    private LocationDetails() {
    }

    public LocationDetails(LatLng latLng, String description) {
        this.latLng = latLng;
        this.description = description;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getDescription() {
        return description;
    }
}
