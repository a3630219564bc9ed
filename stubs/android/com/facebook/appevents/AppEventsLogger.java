/* Stand-in for the Facebook SDK's AppEventsLogger (the Facebook service can't be reached here): records the
   activation in the log. */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Context context) {
        Log.i("AppEventsLogger", "App activated: " + context.getPackageName());
    }
}
