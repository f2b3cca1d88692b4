package via.rider.frontend.entity.ride;

import java.io.Serializable;

import via.rider.frontend.entity.location.LocationDetails;

/** One of a ride's places: the location, its short description and the address it was geocoded to. */
public class RidePlace implements Serializable {

    private LocationDetails location;
    private String shortDescription;
    private String geocodedAddress;

    public LocationDetails getLocation() {
        return location;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getGeocodedAddress() {
        return geocodedAddress;
    }
}
