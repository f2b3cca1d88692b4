/*
 * Carries the picked address, or null; hasAddress is true exactly when getAddress returns
 * non-null.
 */
package via.rider.eventbus.event;

import androidx.annotation.Nullable;

import via.rider.model.SerializableAddress;

/** The rider picked an address in the address search. */
public class AddressSelectedEvent {

    @Nullable
    private final SerializableAddress address;

    public AddressSelectedEvent(@Nullable SerializableAddress address) {
        this.address = address;
    }

    public boolean hasAddress() {
        return address != null;
    }

    @Nullable
    public SerializableAddress getAddress() {
        return address;
    }
}
