package com.teltafen.nnect.ui.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Wraps the Play billing client for the settings screen. With checkLicence it reports whether one
 * of the three versions is owned; without, it hands over their details so the user can buy one.
 * Only a purchased product that Play confirms counts: nothing here grants a licence by itself.
 */
public class ReconnectBillingClient {

    public interface ReconnectBillingClientListener {
        void skuDetailsResult(List<SkuDetails> skuDetailsList);

        void acknowledgedPurchase(boolean success);
    }

    private static final List<String> kSkus = Arrays.asList("full_version", "supporter_version", "donor_version");

    private final Activity activity;
    private final ReconnectBillingClientListener listener;
    private final boolean checkLicence;
    private BillingClient billingClient;

    public ReconnectBillingClient(Activity activity, ReconnectBillingClientListener listener, boolean checkLicence) {
        this.activity = activity;
        this.listener = listener;
        this.checkLicence = checkLicence;
    }

    public void setupBillingClient() {
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Without a connection nothing is reported, so the stored setting stays as it is.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                if (checkLicence) {
                    queryOwnedPurchases();
                } else {
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void makePurchase(SkuDetails skuDetails) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(activity, params);
    }

    /** Outcome of the purchase flow started by makePurchase. */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Bought before, e.g. on another device: the owned purchases tell which one.
            queryOwnedPurchases();
        } else {
            reportOwned(code == BillingClient.BillingResponseCode.OK ? purchases : null);
        }
    }

    private void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(kSkus)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                listener.skuDetailsResult(skuDetailsList);
            }
        });
    }

    private void queryOwnedPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                reportOwned(purchases);
            }
        });
    }

    /**
     * Reports true when one of the three versions is purchased; one not yet acknowledged is
     * acknowledged first and reported by the outcome of that.
     */
    private void reportOwned(List<Purchase> purchases) {
        Purchase owned = null;
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && !Collections.disjoint(purchase.getSkus(), kSkus)) {
                    owned = purchase;
                    if (purchase.isAcknowledged()) {
                        break;
                    }
                }
            }
        }

        if (owned == null || owned.isAcknowledged()) {
            listener.acknowledgedPurchase(owned != null);
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(owned.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(params, billingResult ->
                listener.acknowledgedPurchase(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK));
    }
}
