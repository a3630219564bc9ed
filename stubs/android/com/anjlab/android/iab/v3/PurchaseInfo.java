/* Stand-in for the anjlab billing library's PurchaseInfo (Google Play billing can't run here). */
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    public final PurchaseData purchaseData;

    PurchaseInfo(PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }
}
