// Stand-in for the Play Billing SDK: billing is unavailable, so every purchase and query answers unpaid (no purchase).
package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

public class IAP {

    public interface PendingPurchases {
        void onPendingPurchases(DictionaryKeyValueTyped pendingPurchases);
    }

    public static PendingPurchases pendingPurchaseListener;

    public static void init() {
    }

    public static void onMenuLoaded() {
    }

    public static void setPendingPurchaseListener(PendingPurchases listener) {
        pendingPurchaseListener = listener;
    }

    /**
     * Each product comes back without a purchase.
     */
    public static IAPProduct[] getProducts(String[] productIds) {
        IAPProduct[] products = new IAPProduct[productIds.length];
        for (int i = 0; i < productIds.length; i++) {
            products[i] = new IAPProduct(productIds[i]);
        }
        return products;
    }

    public static IAPPurchaseResponse purchaseProduct(String productId, PendingIAPInfo info, boolean isSubscription) {
        return new IAPPurchaseResponse(IAPPurchaseResponse.BILLING_UNAVAILABLE, null);
    }

    public static IAPPurchaseResponse queryPurchase(String productId, boolean consume, boolean fromServer) {
        return new IAPPurchaseResponse(IAPPurchaseResponse.BILLING_UNAVAILABLE, null);
    }

    public static void consumePurchase(IAPPurchase purchase) {
    }

    public static void acknowledgePurchase(String token) {
    }

    /**
     * The store's own dialog; there is no store, so the message is printed.
     */
    public static void showDialog(int id, String title, String message, String[] buttons, Object listener) {
        System.out.println(title + ": " + message);
    }
}
