/* Stand-in for the anjlab billing library's TransactionDetails (Google Play billing can't run here). */
package com.anjlab.android.iab.v3;

public class TransactionDetails {

    public final PurchaseInfo purchaseInfo;

    TransactionDetails(String productId) {
        purchaseInfo = new PurchaseInfo(new PurchaseData(productId));
    }
}
