package com.android.billingclient.api;

import java.util.Collections;

/** Lets tests make the billing stand-in own a purchase; clear() after each test. */
public final class TestPurchases {
    public static void own(String sku, boolean acknowledged) {
        BillingClient.ownedPurchases.add(new Purchase(Collections.singletonList(sku),
                Purchase.PurchaseState.PURCHASED, "token-" + sku, acknowledged));
    }

    public static void clear() {
        BillingClient.ownedPurchases.clear();
    }
}
