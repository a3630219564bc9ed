/* Stand-in for the anjlab billing library's PurchaseData (Google Play billing can't run here). */
package com.anjlab.android.iab.v3;

public class PurchaseData {

    public final String productId;

    PurchaseData(String productId) {
        this.productId = productId;
    }
}
