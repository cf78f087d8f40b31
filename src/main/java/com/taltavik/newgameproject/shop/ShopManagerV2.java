package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerWallet;

/**
 * Starts purchases. A purchase in store currency (2) goes through the store; one in game currency
 * that the wallet cannot pay opens the credit shop for the difference first. pendingItemListener
 * is told (by CreditPacks) when a credit pack bought for it arrives.
 */
public class ShopManagerV2 {

    public static PendingItemListener pendingItemListener;
    public static String pendingItemId;
    public static int pendingItemCost;

    public static void purchase(String itemId, int percent, int currencyType) {
        if (currencyType != 2) {
            float price = InformationCenter.getProductPrice(itemId, percent, currencyType);
            if (PlayerWallet.getBalance(currencyType) < price) {
                openCreditShop(currencyType, (int) price);
                return;
            }
        }
        InformationCenter.purchaseProduct(itemId, percent, currencyType, 1);
    }

    /**
     * The item waits for credits: listener is told once a credit pack bought for it arrives.
     */
    public static void setPendingItem(String itemId, int cost, PendingItemListener listener) {
        pendingItemId = itemId;
        pendingItemCost = cost;
        pendingItemListener = listener;
    }

    /**
     * Buys the credit pack of currencyType closest above what is missing for cost.
     */
    public static void openCreditShop(int currencyType, int cost) {
        float missing = cost - PlayerWallet.getBalance(currencyType);
        purchase(CreditPacks.findClosestPack(missing, currencyType), 100, 2);
    }

    public static void onPurchaseCancelled() {
        pendingItemListener = null;
        pendingItemId = null;
        pendingItemCost = 0;
    }
}
