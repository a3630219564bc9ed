/* Stand-in for the anjlab billing library's SkuDetails (Google Play billing can't run here; no store lists
   any product, so none is ever made). */
package com.anjlab.android.iab.v3;

public class SkuDetails {

    public final String productId;
    public final String title;
    public final String description;
    public final String currency;
    public final String priceText;
    public final Double priceValue;

    SkuDetails(String productId, String title, String description, String currency, String priceText, Double priceValue) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.currency = currency;
        this.priceText = priceText;
        this.priceValue = priceValue;
    }
}
