/* Stand-in for FinestWebView (com.thefinestartist, not served here): show(url) opens
   FinestWebViewActivity, an in-app web screen (declare it in the app manifest). */
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Intent;

public class FinestWebView {

    public static class Builder {

        private final Activity activity;
        private Integer progressBarColor;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder progressBarColor(int color) {
            progressBarColor = color;
            return this;
        }

        public void show(String url) {
            Intent intent = new Intent(activity, FinestWebViewActivity.class);
            intent.putExtra(FinestWebViewActivity.EXTRA_URL, url);
            if (progressBarColor != null) {
                intent.putExtra(FinestWebViewActivity.EXTRA_PROGRESS_BAR_COLOR, progressBarColor.intValue());
            }
            activity.startActivity(intent);
        }
    }
}
