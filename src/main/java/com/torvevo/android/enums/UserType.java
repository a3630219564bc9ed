/*
 * Enumerates two user kinds, OTHER and SELF, with no extra data.
 */
package com.torvevo.android.enums;

public enum  UserType {
    OTHER,
    SELF
}
