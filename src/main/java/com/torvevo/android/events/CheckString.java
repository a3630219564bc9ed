/*
 * Carries a single string in the public field checkString.
 */
package com.torvevo.android.events;

public class CheckString {
    public String checkString;
    public CheckString(String checkString){
        this.checkString=checkString;
    }
}
