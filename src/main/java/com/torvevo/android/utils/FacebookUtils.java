/*
 * Initializes the Facebook SDK with its application context, then reports app activation to the
 * app-events logger for the stored context.
 */
package com.torvevo.android.utils;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class FacebookUtils {
    Context context;

    public FacebookUtils(Context context) {
        this.context = context;
    }

    public void initializeFb() {
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        AppEventsLogger.activateApp(context);
    }
}
