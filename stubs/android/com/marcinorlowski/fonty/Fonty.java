/* Stand-in for the Fonty library (not served here). The app configures no fonts, so the views keep the
   typefaces they have; only the calls the app makes are here. */
package com.marcinorlowski.fonty;

import android.app.Activity;
import android.view.ViewGroup;

public final class Fonty {

    private Fonty() {
    }

    public static void setFonts(Activity activity) {
    }

    public static void setFonts(ViewGroup group) {
    }
}
