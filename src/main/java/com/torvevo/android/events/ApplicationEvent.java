/*
 * Carries a single string value in the public field string.
 */
package com.torvevo.android.events;

public class ApplicationEvent {
    public String string;
    public ApplicationEvent(String string){
        this.string=string;
    }
}
