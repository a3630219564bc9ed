/*
 * Pairs a purchased flag with a product id; the constructor takes the flag first.
 */
package com.torvevo.android.events;

public class StoreItemPurchased {
    public String productId;
    public boolean purchased;

    public StoreItemPurchased(boolean p, String id) {
        this.purchased = p;
        this.productId = id;
    }

}
