/*
 * Gates the card stack fragment's map setup on location permission.
 * initializeMapWithPermissionCheck calls initializeMap at once when fine and coarse location are
 * both held; otherwise it requests both under request code 1. The fragment must forward its
 * permission result to onRequestPermissionsResult, which then either initializes the map or shows
 * one of two denial messages.
 */
package com.torvevo.android.fragments;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class CardStackFragmentPermissionsDispatcher {
    private static final int REQUEST_INITIALIZEMAP = 1;

    private static final String[] PERMISSION_INITIALIZEMAP = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private CardStackFragmentPermissionsDispatcher() {
    }

    static void initializeMapWithPermissionCheck(CardStackFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INITIALIZEMAP)) {
            target.initializeMap();
        } else {
            PermissionUtils.requestPermissions(target, PERMISSION_INITIALIZEMAP, REQUEST_INITIALIZEMAP);
        }
    }

    static void onRequestPermissionsResult(CardStackFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INITIALIZEMAP:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.initializeMap();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_INITIALIZEMAP)) {
                    target.showNeverAskForLoc();
                } else {
                    target.showDeniedForLoc();
                }

                break;
            // Other request codes are ignored, so the fragment's other permission requests pass
            // through untouched.
            default:
                break;
        }
    }
}
