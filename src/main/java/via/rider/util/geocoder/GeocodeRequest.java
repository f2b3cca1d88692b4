package via.rider.util.geocoder;

import androidx.core.util.Consumer;

import com.google.android.gms.maps.model.LatLng;

import via.rider.model.AddressEntity;
import via.rider.model.AddressType;

/** A request for the address at a position; the callback gets what was found. */
public class GeocodeRequest {

    private final LatLng location;
    private final AddressType addressType;
    private final Consumer<AddressEntity> callback;

    /**
     * fromCache: whether an address found earlier may answer; this build keeps none, so the
     * geocoder is always asked.
     */
    public GeocodeRequest(LatLng location, AddressType addressType, boolean fromCache, Consumer<AddressEntity> callback) {
        this.location = location;
        this.addressType = addressType;
        this.callback = callback;
    }

    public LatLng getLocation() {
        return location;
    }

    public AddressType getAddressType() {
        return addressType;
    }

    public Consumer<AddressEntity> getCallback() {
        return callback;
    }
}
