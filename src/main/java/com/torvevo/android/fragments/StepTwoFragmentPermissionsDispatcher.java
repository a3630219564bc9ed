/*
 * Runs StepTwoFragment.populateView only once the camera permission is held and asks for the
 * permission otherwise. populateViewWithPermissionCheck either calls populateView directly or
 * stores a pending request holding the fragment and root view, then asks the system with request
 * code 3. The fragment must forward its onRequestPermissionsResult here. A grant then runs the
 * pending request, and a denial goes to one of the fragment's two handlers. The pending request
 * sits in a single static slot, so a newer request replaces an older one.
 */
package com.torvevo.android.fragments;

import android.view.View;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class StepTwoFragmentPermissionsDispatcher {
    private static final String[] PERMISSION_POPULATEVIEW = new String[]{"android.permission.CAMERA"};
    private static final int REQUEST_POPULATEVIEW = 3;
    /**
     * Cleared after every result for request code 3, whatever the outcome.
     */
    private static GrantableRequest PENDING_POPULATEVIEW;

    private StepTwoFragmentPermissionsDispatcher() {
    }

    static void populateViewWithPermissionCheck(StepTwoFragment target, View root) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_POPULATEVIEW)) {
            target.populateView(root);
        } else {
            PENDING_POPULATEVIEW = new StepTwoFragmentPopulateViewPermissionRequest(target, root);
            PermissionUtils.requestPermissions(target, PERMISSION_POPULATEVIEW, REQUEST_POPULATEVIEW);
        }
    }

    static void onRequestPermissionsResult(StepTwoFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_POPULATEVIEW:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // This null check covers a result that arrives when no request was stored
                    // here.
                    if (PENDING_POPULATEVIEW != null) {
                        PENDING_POPULATEVIEW.grant();
                    }
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_POPULATEVIEW)) {
                    target.showNeverAskForCamera();
                } else {
                    target.showDeniedForCamera();
                }
                PENDING_POPULATEVIEW = null;
                break;
            default:
                break;
        }
    }

    private static final class StepTwoFragmentPopulateViewPermissionRequest implements GrantableRequest {
        /**
         * Weak so that a pending request does not keep a destroyed fragment alive; each method
         * below returns quietly once the fragment is gone.
         */
        private final WeakReference<StepTwoFragment> weakTarget;

        private final View root;

        private StepTwoFragmentPopulateViewPermissionRequest(StepTwoFragment target, View root) {
            this.weakTarget = new WeakReference<StepTwoFragment>(target);
            this.root = root;
        }

        @Override
        public void proceed() {
            StepTwoFragment target = weakTarget.get();
            if (target == null) return;
            PermissionUtils.requestPermissions(target, PERMISSION_POPULATEVIEW, REQUEST_POPULATEVIEW);
        }

        @Override
        public void cancel() {
            StepTwoFragment target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }

        @Override
        public void grant() {
            StepTwoFragment target = weakTarget.get();
            if (target == null) return;
            target.populateView(this.root);
        }
    }
}
