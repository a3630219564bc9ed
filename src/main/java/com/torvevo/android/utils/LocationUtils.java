/*
 * Holds a context and a location field that the constructor tries to fill through setLocation;
 * getLocation returns that field unchanged.
 */
package com.torvevo.android.utils;

import android.content.Context;
import android.location.Location;

public class LocationUtils {

    Context context;
    Location location;



    public LocationUtils(Context context) {
        this.context = context;
        setLocation();
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation() {

    }

}
