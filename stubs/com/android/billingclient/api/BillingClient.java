/*
 * Answers on the main looper with no service behind it: owned purchases are always empty and every
 * billing flow ends USER_CANCELED, where Play Billing shows a purchase sheet.
 */
package com.android.billingclient.api;

/** Stand-in for Play Billing (not served here): called members only; it answers unpaid. */
public class BillingClient {
    private final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    private PurchasesUpdatedListener listener;
    private boolean ready;

    public static BillingClient newBuilder(android.content.Context context) {
        return new BillingClient();
    }

    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient build() {
        return this;
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Ready at once, whereas Play Billing is ready only after its service connects.
        ready = true;
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    /** Nothing is owned. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        handler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new java.util.ArrayList<>()));
    }

    /** Details for each product asked for. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        java.util.List<ProductDetails> details = new java.util.ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        handler.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /** The flow opens and the user never pays: it ends USER_CANCELED with no purchase. */
    public BillingResult launchBillingFlow(android.app.Activity activity, BillingFlowParams params) {
        handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
    }
}
