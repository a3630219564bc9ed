/*
 * Carries one boolean flag, closeActivity, set by the constructor.
 */
package com.torvevo.android.events;

public class CloseActivity {
    public boolean closeActivity;
    public CloseActivity(boolean closeActivity){
        this.closeActivity=closeActivity;
    }
}
