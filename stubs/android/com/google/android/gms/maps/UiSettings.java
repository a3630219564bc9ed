/* Stand-in for Google Maps' UiSettings: the stand-in map has no gestures, so the settings are only kept. */
package com.google.android.gms.maps;

public final class UiSettings {

    boolean scrollGestures = true;
    boolean zoomGestures = true;
    boolean myLocationButton = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
        zoomGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
