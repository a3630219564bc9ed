package com.torvevo.android.interfaces;

/**
 * Holds a socket id listener, stored in a field named customLoginListener.
 */
public class SocketIdInterface {
    private CustomSocketIdListener customLoginListener = null;

    public void setCustomLoginListener(CustomSocketIdListener customLoginListener) {
        this.customLoginListener = customLoginListener;
    }

    public interface CustomSocketIdListener {
        public void onIdSuccess(String message);
        public void onIdFailed(String message);
    }
}
