// Stand-in for the Play Billing SDK: the store's answer to a purchase or query (codes as Play Billing's).
package com.taltavik.riextensions.iap.billing;

import com.taltavik.riextensions.iap.IAPPurchase;

public class IAPPurchaseResponse {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    public int responseCode;
    public IAPPurchase purchase;

    public IAPPurchaseResponse(int responseCode, IAPPurchase purchase) {
        this.responseCode = responseCode;
        this.purchase = purchase;
    }
}
