/* Stand-in for Google Maps' OnMapReadyCallback (the maps renderer can't run here). */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
