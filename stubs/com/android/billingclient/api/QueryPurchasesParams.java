package com.android.billingclient.api;

/** Stand-in for Play Billing (not served here): called members only; it answers unpaid. */
public class QueryPurchasesParams {
    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType) {
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
