/*
 * The setters ignore their argument, so no product reaches the billing flow.
 */
package com.android.billingclient.api;

/** Stand-in for Play Billing (not served here): called members only; it answers unpaid. */
public class BillingFlowParams {
    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setProductDetailsParamsList(java.util.List<ProductDetailsParams> list) {
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }

    public static class ProductDetailsParams {
        public static ProductDetailsParams newBuilder() {
            return new ProductDetailsParams();
        }

        public ProductDetailsParams setProductDetails(ProductDetails productDetails) {
            return this;
        }

        public ProductDetailsParams build() {
            return this;
        }
    }
}
