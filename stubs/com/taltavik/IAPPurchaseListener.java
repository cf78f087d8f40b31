// Stand-in for the Play Billing SDK: told when a store purchase check finds the product bought (the stand-in billing never does).
package com.taltavik;

public interface IAPPurchaseListener {
    void onPurchaseResult(String productId);
}
