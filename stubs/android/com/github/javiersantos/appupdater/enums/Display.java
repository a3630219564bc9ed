/* Stand-in for AppUpdater's display kinds (the store can't be reached here). */
package com.github.javiersantos.appupdater.enums;

public enum Display {
    NOTIFICATION
}
