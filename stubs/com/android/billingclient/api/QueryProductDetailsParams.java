package com.android.billingclient.api;

/** Stand-in for Play Billing (not served here): called members only; it answers unpaid. */
public class QueryProductDetailsParams {
    java.util.List<Product> productList;

    public static QueryProductDetailsParams newBuilder() {
        return new QueryProductDetailsParams();
    }

    public QueryProductDetailsParams setProductList(java.util.List<Product> productList) {
        this.productList = productList;
        return this;
    }

    public QueryProductDetailsParams build() {
        return this;
    }

    public static class Product {
        String productId;

        public static Product newBuilder() {
            return new Product();
        }

        public Product setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * The product type is ignored here; only the id reaches queryProductDetailsAsync.
         */
        public Product setProductType(String productType) {
            return this;
        }

        public Product build() {
            return this;
        }
    }
}
