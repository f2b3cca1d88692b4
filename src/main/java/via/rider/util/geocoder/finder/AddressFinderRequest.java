/*
 * Pairs a map position with the kind of address wanted; AddressFinder reads the position for its
 * geocoder lookup, and toString names both in its failure warning.
 */
package via.rider.util.geocoder.finder;

import com.google.android.gms.maps.model.LatLng;

import via.rider.model.AddressType;

/** Which position's address to find, and what the address is for. */
public class AddressFinderRequest {

    private final LatLng location;
    /**
     * Read only by toString, as it has no getter.
     */
    private final AddressType addressType;

    public AddressFinderRequest(LatLng location, AddressType addressType) {
        this.location = location;
        this.addressType = addressType;
    }

    public LatLng getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return addressType + " at " + location;
    }
}
