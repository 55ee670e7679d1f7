package com.android.billingclient.api;

/** Stand-in for Play Billing (not served here): called members only; it answers unpaid. */
public class BillingResult {
    private int responseCode;

    public static BillingResult newBuilder() {
        return new BillingResult();
    }

    public BillingResult setResponseCode(int responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    public BillingResult build() {
        return this;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
