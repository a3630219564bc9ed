/*
 * Stores the constructor's gpscancel argument in the field gpscanecl.
 */
package com.torvevo.android.events;

public class GPSCancel {
    public boolean gpscanecl;
    public GPSCancel(boolean gpscancel){
        this.gpscanecl=gpscancel;
    }
}
