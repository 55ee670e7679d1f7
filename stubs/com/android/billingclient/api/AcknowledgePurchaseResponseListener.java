package com.android.billingclient.api;

/** Stand-in for Play Billing (not served here): called members only; it answers unpaid. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
