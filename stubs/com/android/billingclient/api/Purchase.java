// Stand-in for the Play Billing Library's purchase. The app never gets one from the stand-in
// client; only tests in this package make them.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {

    private final ArrayList<String> skus;
    private final int purchaseState;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(List<String> skus, int purchaseState, String purchaseToken, boolean acknowledged) {
        this.skus = new ArrayList<>(skus);
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }
}
