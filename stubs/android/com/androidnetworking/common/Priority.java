/* Stand-in for the Fast Android Networking library (not served here): request priorities (all requests run at once). */
package com.androidnetworking.common;

public enum Priority {
    HIGH,
    IMMEDIATE
}
