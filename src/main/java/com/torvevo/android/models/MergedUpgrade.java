/*
 * Holds a Packages and a StoreItem built from the context alone, so both read earlier saved
 * preferences and save nothing.
 */
package com.torvevo.android.models;

import android.content.Context;

public class MergedUpgrade {

    StoreItem storeItem;
    Packages packages;
    Context context;

    public MergedUpgrade(Context context){
        this.context=context;
        this.packages = new Packages(context);
        this.storeItem = new StoreItem(context);
    }

    private void mergeList(){

    }
}
