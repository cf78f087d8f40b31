// Stand-in for the Play Billing SDK: a store product and the purchase that owns it (always null: nothing is bought).
package com.taltavik.riextensions.iap;

public class IAPProduct {
    public String productId;
    public IAPPurchase purchase;

    public IAPProduct(String productId) {
        this.productId = productId;
    }
}
