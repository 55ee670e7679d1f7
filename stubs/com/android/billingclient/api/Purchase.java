/*
 * Getters read the JSON fields directly; the signature is dropped, unlike Play Billing, which
 * keeps it for getSignature.
 */
package com.android.billingclient.api;

/** Stand-in for Play Billing (not served here): called members only; it answers unpaid. */
public class Purchase {
    private final org.json.JSONObject json;

    /** The purchase as JSON: productIds, purchaseState, acknowledged, purchaseToken. */
    public Purchase(String jsonPurchaseInfo, String signature) throws org.json.JSONException {
        json = new org.json.JSONObject(jsonPurchaseInfo);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public java.util.ArrayList<String> getSkus() {
        java.util.ArrayList<String> skus = new java.util.ArrayList<>();
        org.json.JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            skus.add(ids.optString(i));
        }
        return skus;
    }

    public static class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
