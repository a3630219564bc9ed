/*
 * Carries one boolean, success, set by the constructor.
 */
package com.torvevo.android.events;

public class CodeVerififcation {
    public boolean success;
    public CodeVerififcation(boolean success){
        this.success=success;
    }
}
