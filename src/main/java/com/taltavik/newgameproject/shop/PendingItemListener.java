package com.taltavik.newgameproject.shop;

/**
 * Told when a purchase made on its behalf completes: itemId is the item that waited for it,
 * packId the pack that was bought.
 */
public interface PendingItemListener {

    void onPurchaseComplete(String itemId, String packId);
}
