/* Stand-in for support-v13's ActivityCompat (support-v13 is not served): delegates to support-v4. */
package android.support.v13.app;

import android.content.Context;

public final class ActivityCompat {

    private ActivityCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return android.support.v4.app.ActivityCompat.checkSelfPermission(context, permission);
    }
}
