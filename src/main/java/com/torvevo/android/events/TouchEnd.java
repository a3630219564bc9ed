/*
 * Stores the constructor's touched argument in the boolean touchEnd.
 */
package com.torvevo.android.events;

public class TouchEnd {
    public boolean touchEnd;
    public TouchEnd(boolean touched){
        this.touchEnd=touched;
    }
}
