/*
 * Wraps an SVProgressHUD with calls to show a busy indicator, show an error, and dismiss. The
 * constructor swallows any exception while building the HUD. The show call is skipped while the
 * HUD is visible, and the error call first dismisses any visible HUD.
 */
package com.torvevo.android.utils;

import android.content.Context;
import android.widget.ProgressBar;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.bigkoo.svprogresshud.view.SVCircleProgressBar;
import com.torvevo.android.R;

public class ProgressUtils {

    Context context;
    public SVProgressHUD svProgressHUD;
    private ProgressBar progressBar;

    public ProgressUtils(Context context) {
        this.context = context;
        try {
            SVCircleProgressBar svCircleProgressBar = new SVCircleProgressBar(context);

            svCircleProgressBar.setCircleColor(context.getResources().getColor(R.color.white));
            svCircleProgressBar.setCircleProgressColor(context.getResources().getColor(R.color.white));
            svProgressHUD = new SVProgressHUD(context);
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing if the HUD is already showing; an empty message is replaced with "Please
     * wait...".
     */
    public void showIndeterminate(String message) {
        if (!svProgressHUD.isShowing()) {
            if (message.equals(""))
                svProgressHUD.showWithStatus("Please wait...", SVProgressHUD.SVProgressHUDMaskType.Clear);
            else
                svProgressHUD.showWithStatus(message, SVProgressHUD.SVProgressHUDMaskType.Clear);
        }
    }

    /**
     * Dismisses immediately rather than with animation, so the error replaces any busy indicator
     * at once.
     */
    public void showWithError(String message) {
        if (svProgressHUD.isShowing()) {
            svProgressHUD.dismissImmediately();
        }
        svProgressHUD.showErrorWithStatus(message, SVProgressHUD.SVProgressHUDMaskType.None);
    }

    /**
     * Dismisses only a visible HUD; any exception is logged and not rethrown.
     */
    public void stopIndeterminate() {
        try {
            if (svProgressHUD.isShowing()) {
                svProgressHUD.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadProgressWithToolbar() {

    }
}
