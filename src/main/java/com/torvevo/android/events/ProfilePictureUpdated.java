/*
 * Carries one boolean status flag set by the constructor.
 */
package com.torvevo.android.events;

public class ProfilePictureUpdated {
    public boolean status;
    public ProfilePictureUpdated(boolean status){
        this.status=status;
    }
}
