/*
 * Stores one string in the package-private field profileUpdated.
 */
package com.torvevo.android.events;

public class ProfileUpdated {
    String profileUpdated;
    public ProfileUpdated(String profileUpdated){
        this.profileUpdated=profileUpdated;
    }
}
