/* Stand-in for AppUpdater (the store's update check can't run here): it finds no update, so nothing is shown. */
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.util.Log;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {

    private UpdateFrom updateFrom = UpdateFrom.GOOGLE_PLAY;

    public AppUpdater(Context context) {
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdater setDisplay(Display display) {
        return this;
    }

    public void init() {
        Log.i("AppUpdater", "No update found (" + updateFrom + ")");
    }
}
