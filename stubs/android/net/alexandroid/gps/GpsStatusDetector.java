/* Stand-in for GpsStatusDetector (device settings can't be changed here): reports whether LocationManager's
   GPS provider is enabled to the activity's callback. */
package net.alexandroid.gps;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

public class GpsStatusDetector {

    private final Activity activity;
    private final GpsStatusDetectorCallBack callBack;

    public GpsStatusDetector(Activity activity) {
        this.activity = activity;
        this.callBack = (GpsStatusDetectorCallBack) activity;
    }

    public void checkGpsStatus() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        callBack.onGpsSettingStatus(manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    // This stand-in opens no settings screen, so no activity result is its own.
    public void checkOnActivityResult(int requestCode, int resultCode) {
    }

    public interface GpsStatusDetectorCallBack {
        void onGpsSettingStatus(boolean enabled);

        void onGpsAlertCanceledByUser();
    }
}
