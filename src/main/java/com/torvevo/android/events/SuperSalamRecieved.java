/*
 * Stores one string in the package-private field ss.
 */
package com.torvevo.android.events;

public class SuperSalamRecieved {
    String ss;
    public SuperSalamRecieved(String ss){
        this.ss=ss;
    }
}
