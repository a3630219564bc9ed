/* Stand-in for the anjlab in-app billing library (Google Play billing can't run here): billing answers unpaid.
   No store is reachable, so no product is listed and purchase() reports onBillingError. Only a test placed in
   this package can set the package-private field `paid`; then purchase() completes with onProductPurchased,
   posted to the main thread like the store's result. */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor {

    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    static boolean paid;

    private final IBillingHandler handler;
    private final List<String> owned = new ArrayList<>();
    private boolean released;

    private BillingProcessor(IBillingHandler handler) {
        this.handler = handler;
    }

    public static BillingProcessor newBillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        return new BillingProcessor(handler);
    }

    public void initialize() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    handler.onBillingInitialized();
                }
            }
        });
    }

    /** The result comes later on the main thread, as the store's purchase screen would give it. */
    public boolean purchase(Activity activity, final String productId) {
        if (!paid) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                owned.add(productId);
                handler.onProductPurchased(productId, new TransactionDetails(productId));
            }
        });
        return true;
    }

    public SkuDetails getPurchaseListingDetails(String productId) {
        return null;
    }

    public List<SkuDetails> getPurchaseListingDetails(ArrayList<String> productIds) {
        return new ArrayList<>();
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(owned);
    }

    public boolean consumePurchase(String productId) {
        return owned.remove(productId);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        released = true;
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}
