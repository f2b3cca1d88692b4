package via.rider.interfaces;

import android.view.View;

import via.rider.model.AddressType;

/** The address card of a map screen. */
public interface AddressInputView {

    /** True while the card follows the map (its address comes from the camera target). */
    void setMapState(boolean isMapState, AddressType addressType);

    /** The view that shows the address. */
    View getAddressView();
}
