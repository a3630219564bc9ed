/*
 * Carries a single boolean status set by the constructor.
 */
package com.torvevo.android.events;

public class ProfileStatus {
    public boolean status;
    public ProfileStatus(boolean status){
        this.status=status;
    }
}
