// Stand-in for the Play Billing Library's details of a product, made from the product id asked
// for.
package com.android.billingclient.api;

public final class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
