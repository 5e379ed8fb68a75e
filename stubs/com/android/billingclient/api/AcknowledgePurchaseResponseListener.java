// Stand-in for the Play Billing Library's listener for an acknowledgement's outcome.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
