/*
 * Runs populateMap only while the fine location permission is held. The activity calls
 * populateMapWithPermissionCheck to start. It must also pass its onRequestPermissionsResult
 * through here, or the dialog's answer reaches none of populateMap, showNeverAskForMap or
 * showDeniedForMap.
 */
package com.torvevo.android.activities;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Runs populateMap only once fine location is held, and routes the permission result to the
 * activity's handlers. Kept by hand like the dispatchers in fragments/ (no annotation processor).
 */
final class SearchFiltersActivityPermissionsDispatcher {
    /**
     * Request code 0 tags this request; the switch below ignores results with any other code.
     */
    private static final int REQUEST_POPULATEMAP = 0;

    private static final String[] PERMISSION_POPULATEMAP = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    private SearchFiltersActivityPermissionsDispatcher() {
    }

    static void populateMapWithPermissionCheck(SearchFiltersActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_POPULATEMAP)) {
            target.populateMap();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_POPULATEMAP, REQUEST_POPULATEMAP);
        }
    }

    static void onRequestPermissionsResult(SearchFiltersActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_POPULATEMAP:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.populateMap();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_POPULATEMAP)) {
                    target.showNeverAskForMap();
                } else {
                    target.showDeniedForMap();
                }
                break;
            default:
                break;
        }
    }
}
