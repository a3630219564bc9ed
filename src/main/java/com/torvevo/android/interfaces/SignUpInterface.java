/*
 * Holds a single signup listener, null until set; implementers get a message string on signup
 * success or failure.
 */
package com.torvevo.android.interfaces;

public class SignUpInterface {
    private CustomSignupListener customSignupListener = null;

    public void setCustomSignupListener(CustomSignupListener customSignupListener) {
        this.customSignupListener = customSignupListener;
    }

    public interface CustomSignupListener {
        public void onSignupSucces(String message);
        public void onSignupFailed(String message);
    }
}
