/* Stand-in for the Google Mobile Ads InterstitialAd (the ad service can't be reached here): no ad ever loads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "No ad service here; nothing loaded for " + adUnitId);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w(TAG, "The interstitial has not loaded; not shown.");
    }
}
