/*
 * Carries one boolean, added, set by the constructor.
 */
package com.torvevo.android.events;

public class ReportAdded {
    public boolean added;
    public ReportAdded(boolean added){
        this.added=added;
    }
}
