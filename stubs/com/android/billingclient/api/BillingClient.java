// Stand-in for the Play Billing Library's client (its SkuDetails-era API). No billing service is
// reached: it connects at once, describes any product asked for, owns the purchases in
// ownedPurchases (none, unless a test in this package adds some) and ends every purchase flow
// without a purchase. Listeners are called synchronously, on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {

    // Filled only by tests; the app itself can't grant a purchase.
    static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        for (String sku : params.skusList) {
            skuDetailsList.add(new SkuDetails(sku));
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), skuDetailsList);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(ownedPurchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
                return;
            }
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int responseCode = BillingResponseCode.ITEM_UNAVAILABLE;
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getSkus().contains(params.skuDetails.getSku())) {
                responseCode = BillingResponseCode.ITEM_ALREADY_OWNED;
            }
        }
        BillingResult result = new BillingResult(responseCode);
        purchasesUpdatedListener.onPurchasesUpdated(result, null);
        return result;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }
}
