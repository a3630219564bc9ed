/*
 * Carries one boolean flag, filtersUpdated, set by the constructor.
 */
package com.torvevo.android.events;

public class FiltersUpdated {
    public boolean filtersUpdated;
    public FiltersUpdated(boolean filtersUpdated){
        this.filtersUpdated=filtersUpdated;
    }
}
