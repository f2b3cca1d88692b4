/* Stand-in for Google Maps' ready callback (com.google.android.gms.maps): see MapView. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
