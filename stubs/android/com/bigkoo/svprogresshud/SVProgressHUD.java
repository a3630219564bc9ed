/* Stand-in for SVProgressHUD (com.bigkoo.svprogresshud, not served here): a small dark dialog with a
   spinner or an error mark and a status text. Clear blocks the screen behind it; None lets touches
   through. An error status goes away by itself after two seconds. */
package com.bigkoo.svprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.view.SVCircleProgressBar;

/**
 * Shows the HUD in a Dialog in this stub, whereas the library adds its own view into the
 * activity's content view.
 */
public class SVProgressHUD {

    /**
     * Only None and Clear exist in this stub, while the library's enum also has Black, Gradient
     * and their cancelable variants.
     */
    public enum SVProgressHUDMaskType {
        None, Clear
    }

    private static final long ERROR_SHOWN_MS = 2000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private final Runnable dismissLater = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SVProgressHUD(Context context) {
        this.context = context;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void showWithStatus(String status, SVProgressHUDMaskType maskType) {
        show(new SVCircleProgressBar(context), status, maskType);
    }

    public void showErrorWithStatus(String status, SVProgressHUDMaskType maskType) {
        TextView mark = new TextView(context);
        mark.setText("\u2715");
        mark.setTextSize(28);
        mark.setTextColor(Color.WHITE);
        mark.setGravity(Gravity.CENTER);
        show(mark, status, maskType);
        handler.postDelayed(dismissLater, ERROR_SHOWN_MS);
    }

    /**
     * Closes at once in this stub, exactly as dismissImmediately does, whereas the library plays
     * an exit animation first.
     */
    public void dismiss() {
        dismissImmediately();
    }

    public void dismissImmediately() {
        handler.removeCallbacks(dismissLater);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    private void show(View icon, String status, SVProgressHUDMaskType maskType) {
        dismissImmediately();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (100 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(204, 0, 0, 0));
        background.setCornerRadius(8 * density);
        box.setBackground(background);
        box.addView(icon);
        TextView text = new TextView(context);
        text.setText(status);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, pad / 2, 0, 0);
        box.addView(text);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.setCancelable(maskType == SVProgressHUDMaskType.None);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (maskType == SVProgressHUDMaskType.None) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        dialog.show();
    }
}
