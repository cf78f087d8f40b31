// Stand-in for the Play Billing SDK: a purchase as the store reports it (the stand-in billing never makes one).
package com.taltavik.riextensions.iap;

public class IAPPurchase {
    public String productId;
    public String token;

    public IAPPurchase(String productId, String token) {
        this.productId = productId;
        this.token = token;
    }
}
