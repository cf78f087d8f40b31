package com.taltavik.newgameproject.shop;

import com.taltavik.riextensions.iap.IAPPurchase;

/**
 * One store payment: the product, the price percentage and currency it was asked at, and the
 * store purchase once the store has made one.
 */
public class PaymentInformation {

    public String productId;
    public int percent = 100;
    public int currencyType = 2;
    public int quantity;
    public IAPPurchase purchase;

    public PaymentInformation(int quantity) {
        this.quantity = quantity;
    }

    public void setPurchase(IAPPurchase purchase) {
        this.purchase = purchase;
    }
}
