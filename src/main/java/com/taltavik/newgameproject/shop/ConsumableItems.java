/*
 * Grants a consumable when its purchase succeeds, matched by exact item id: it either enters the
 * gun-try map or adds one loot crate of the named rarity, and any other id does nothing.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGunTry;

public class ConsumableItems extends Information{

    public ConsumableItems(String id, int itemType) {
        super(id, itemType);

        loadInformation();
    }

    @Override
    public void onPurchaseSuccess() {

        if (id.equals("enterGunTryMap")) {
            ViewGunTry.enterGunTryMap();
        }else  if (id.equals("rareCrate")) {
            PlayerProfile.addRareLootCrates(1);
        }else if (id.equals("legendaryCrate")) {
            PlayerProfile.addLegendaryLootCrates(1);
        }
        else if (id.equals("commonCrate")) {
            PlayerProfile.addCommonLootCrates(1);
        }


    }

    /**
     * Empty, so consumables are not granted again on restore.
     */
    @Override
    public void onRestore() {

    }

    @Override
    public void onPurchaseResult(int success, String error) {
        super.onPurchaseResult(success,error);
    }
}
