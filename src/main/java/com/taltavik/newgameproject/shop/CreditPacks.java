/*
 * Handles currency packs that add their value-0 amount to the wallet on purchase and can complete
 * a pending item waiting in ShopManagerV2. Each constructed pack joins a static gold or cash list
 * by item type, except smallPack and ad-watch packs, and findClosestPack searches those lists for
 * a pack that covers a shortfall.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class CreditPacks extends Information {

    public static ArrayList<CreditPacks> goldPacks = new ArrayList<CreditPacks>();
    public static ArrayList<CreditPacks> cashPacks = new ArrayList<CreditPacks>();

    public CreditPacks(String id, int itemType) {
        super(id, itemType);

        loadInformation();

        // Excluded packs stay out of both lists, so findClosestPack never returns them.
        if (id.equals("smallPack") || id.contains("WatchAd"))
            return;
        if (itemType == 2)
            goldPacks.add(this);
        else
            cashPacks.add(this);
    }

    /**
     * Scans from index 1 and keeps a candidate: one below valueToAdd is replaced by the next pack,
     * and a pack above valueToAdd but smaller than the candidate replaces it. Example: amounts
     * 50,100,500,1000 with valueToAdd 300 start at 100, switch to 500 at index 2, and keep 500.
     */
    public static String findClosestPack(float valueToAdd, int currencyType) {
        ArrayList<CreditPacks> packs = cashPacks;
        if (currencyType == 0)
            packs = goldPacks;

        CreditPacks closest = packs.get(1);
        for (int i = 2; i < packs.size(); i++) {
            int v = Integer.parseInt(packs.get(i).getValue(0, 0));

            if (Integer.parseInt(closest.getValue(0, 0)) < valueToAdd)
                closest = packs.get(i);
            if (v < Integer.parseInt(closest.getValue(0, 0)) && v > valueToAdd)
                closest = packs.get(i);
        }
        return closest.id;
    }

    @Override
    public void onPurchaseSuccess() {
        Game.removeAds();
        // The amount is value 0 of this id, added as currency type 1.
        PlayerWallet.add(Integer.parseInt(InformationCenter.getValue(0, id)), 1);
        ScoreManager.logCurrencySource("Purchased_" + id, Integer.parseInt(InformationCenter.getValue(0, id)), "NA", "NA");
        // A pending item completes only when total coins now strictly exceed its cost; in either
        // case the listener is cleared, so it fires once at most.
        if (ShopManagerV2.pendingItemListener != null) {
            if (ScoreManager.getTotalCoins() > ShopManagerV2.pendingItemCost)
                ShopManagerV2.pendingItemListener.onPurchaseComplete(ShopManagerV2.pendingItemId, id);
            ShopManagerV2.pendingItemListener = null;
        }
        // The two discounted coin packs also spawn 10 coins near the centre of the Ludo menu,
        // offset by up to 70 horizontally and 50 vertically.
        if (GameManager.currentView instanceof LudoMenuView && (id.equals("percent60offcoinpack") || id.equals("percent90offcoinpack"))) {
            for (int i = 0; i < 10; i++) {
                LudoMenuView.instance.spawnCoin(GameManager.worldWidth / 2.0F + PlatformService.randomIntInRange(-70, 70), GameManager.worldHeight / 2.0F + PlatformService.randomIntInRange(-50, 50));
            }
        }

        ShopManagerV2.pendingItemId = null;

    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onPurchaseResult(int success, String error) {

    }

    @Override
    public String getTitle() {
        // In view 500 the title is generic and set by type, with item type 2 shown as gold.
        if (GameManager.currentView != null && GameManager.currentView.viewId == 500)
            if (2 == itemType)
                return "Gold Pack";
            else
                return "Cash Pack";
        return super.getTitle();
    }
}
