/* Stand-in for AppUpdater's update sources (the store can't be reached here). */
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY
}
