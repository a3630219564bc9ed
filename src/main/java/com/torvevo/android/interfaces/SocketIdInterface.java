/*
 * The listener's callbacks report whether a socket id was obtained, each passing a message string;
 * the field stays null until the setter is called.
 */
package com.torvevo.android.interfaces;

/**
 * Holds a socket id listener.
 */
public class SocketIdInterface {
    private CustomSocketIdListener customSocketIdListener = null;

    public void setCustomSocketIdListener(CustomSocketIdListener customSocketIdListener) {
        this.customSocketIdListener = customSocketIdListener;
    }

    public interface CustomSocketIdListener {
        public void onIdSuccess(String message);
        public void onIdFailed(String message);
    }
}
