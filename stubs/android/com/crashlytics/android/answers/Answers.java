/* Stand-in for Fabric Answers (the analytics service can't be reached here): records each event in the log. */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logLogin(LoginEvent event) {
        Log.i(TAG, event.toString());
    }

    public void logSignUp(SignUpEvent event) {
        Log.i(TAG, event.toString());
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i(TAG, event.toString());
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, event.toString());
    }
}
