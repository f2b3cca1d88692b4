package via.rider.util.geocoder.finder;

import android.location.Address;
import android.text.TextUtils;

import java.util.ArrayList;

import via.rider.model.AddressEntity;

/** The addresses the geocoder found at a position (none, when it found nothing). */
public class AddressFinderResult {

    private final ArrayList<Address> addresses;

    public AddressFinderResult(ArrayList<Address> addresses) {
        this.addresses = addresses;
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    /** The first address, its lines joined; an entity without an address when none was found. */
    public AddressEntity getAddressEntity() {
        if (addresses.isEmpty()) {
            return new AddressEntity(null);
        }
        Address address = addresses.get(0);
        String[] lines = new String[address.getMaxAddressLineIndex() + 1];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = address.getAddressLine(i);
        }
        return new AddressEntity(lines.length > 0 ? TextUtils.join(", ", lines) : address.getFeatureName());
    }

    @Override
    public String toString() {
        return String.valueOf(getAddressEntity().getDefaultAddress());
    }
}
