/* Stand-in for BadgeView's factory (com.allenliu.badgeview, not served here). */
package com.allenliu.badgeview;

import android.content.Context;

public class BadgeFactory {

    /** A small round red badge; setBadgeCount gives its number and bind(View) shows it on a view. */
    public static BadgeView createDot(Context context) {
        return new BadgeView(context);
    }
}
