/*
 * Carries one boolean flag, gotEnums, set by the constructor.
 */
package com.torvevo.android.events;

public class GotEnums {
    public boolean gotEnums;
    public GotEnums(boolean gotEnums){
        this.gotEnums=gotEnums;
    }
}
