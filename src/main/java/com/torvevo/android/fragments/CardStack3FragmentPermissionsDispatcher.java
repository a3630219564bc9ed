/*
 * Runs CardStack3Fragment.initializeMap only behind the fine and coarse location permissions.
 * initializeMapWithPermissionCheck calls it at once if both are held; otherwise it stores a
 * pending request, holding the fragment weakly along with the saved state, and asks for the
 * permissions with request code 0. The flow completes only if the fragment passes its permission
 * results to onRequestPermissionsResult here. When every permission is granted, the pending
 * request calls initializeMap; otherwise showNeverAskForLoc or showDeniedForLoc runs. In every
 * case the pending slot is cleared afterwards.
 */
package com.torvevo.android.fragments;

import android.os.Bundle;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class CardStack3FragmentPermissionsDispatcher {

    private static final int REQUEST_INITIALIZEMAP = 0;

    private static final String[] PERMISSION_INITIALIZEMAP = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * A single static slot, so a second request made before the result arrives replaces the first
     * one's saved state.
     */
    private static GrantableRequest PENDING_INITIALIZEMAP;

    private CardStack3FragmentPermissionsDispatcher() {
    }

    static void initializeMapWithPermissionCheck(final CardStack3Fragment target, Bundle savedInstanceState) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INITIALIZEMAP)) {
            target.initializeMap(savedInstanceState);
        } else {
            CardStack3FragmentPermissionsDispatcher.PENDING_INITIALIZEMAP = new CardStack3FragmentInitializeMapPermissionRequest(target, savedInstanceState);
            target.requestPermissions(PERMISSION_INITIALIZEMAP, REQUEST_INITIALIZEMAP);
        }
    }

    static void onRequestPermissionsResult(CardStack3Fragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INITIALIZEMAP:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if(CardStack3FragmentPermissionsDispatcher.PENDING_INITIALIZEMAP!=null) {
                        CardStack3FragmentPermissionsDispatcher.PENDING_INITIALIZEMAP.grant();
                    }
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INITIALIZEMAP)) {
                    target.showNeverAskForLoc();
                } else {
                    target.showDeniedForLoc();
                }
                CardStack3FragmentPermissionsDispatcher.PENDING_INITIALIZEMAP = null;
                break;
            default:
                break;
        }
    }

    private static final class CardStack3FragmentInitializeMapPermissionRequest implements GrantableRequest {

        /**
         * A weak reference keeps a pending request from holding a destroyed fragment; each
         * callback does nothing once the target is gone.
         */
        private final WeakReference<CardStack3Fragment> weakTarget;

        private final Bundle savedInstanceState;

        private CardStack3FragmentInitializeMapPermissionRequest(CardStack3Fragment target, Bundle savedInstanceState) {
            this.weakTarget = new WeakReference<>(target);
            this.savedInstanceState=savedInstanceState;
        }

        @Override
        public void proceed() {
            CardStack3Fragment target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Asks again with the same permissions and request code, so the result returns through
            // the same switch case.
            target.requestPermissions(PERMISSION_INITIALIZEMAP, REQUEST_INITIALIZEMAP);
        }

        @Override
        public void cancel() {
            CardStack3Fragment target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForLoc();
        }

        @Override
        public void grant() {
            CardStack3Fragment target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.initializeMap(savedInstanceState);
        }
    }
}
