/*
 * Holds a single login listener, null until set through the setter; implementers get a message
 * string on login success or failure.
 */
package com.torvevo.android.interfaces;

public class LoginInterface {
    private CustomLoginListener customLoginListener = null;

    public void setCustomLoginListener(CustomLoginListener customLoginListener) {
        this.customLoginListener = customLoginListener;
    }

    public interface CustomLoginListener {
        public void onLoginSuccess(String message);
        public void onLoginFailed(String message);
    }
}
