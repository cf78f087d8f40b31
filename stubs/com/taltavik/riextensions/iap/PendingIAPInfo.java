// Stand-in for the Play Billing SDK: a purchase request waiting for the store's answer.
package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class PendingIAPInfo {
    public String productId;
    public Object itemInfo;
    public DictionaryKeyValue details;
    public IAPPurchase purchase;
    public boolean consumable = true;

    public PendingIAPInfo(String productId, Object itemInfo, DictionaryKeyValue details) {
        this.productId = productId;
        this.itemInfo = itemInfo;
        this.details = details;
    }
}
