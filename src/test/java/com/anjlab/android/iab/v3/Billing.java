package com.anjlab.android.iab.v3;

/** Test access to the billing stand-in: only tests may make it answer paid. */
public final class Billing {

    private Billing() {
    }

    public static void setPaid(boolean paid) {
        BillingProcessor.paid = paid;
    }
}
