package com.android.billingclient.api;

/** Stand-in for Play Billing (not served here): called members only; it answers unpaid. */
public class ProductDetails {
    final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }
}
