/*
 * Handles a bundle whose contents are a comma-separated list stored as value 0 of its id in
 * InformationCenter. A purchase unlocks each listed item or grants it as a reward, then updates
 * the side-pack state; a restore re-unlocks listed items that are not yet owned.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.PlayerProfile;

public class ComboPack extends Information {

    public String comboPackCategory;

    public ComboPack(String id, int itemType, JsonValue itemJSON) {
        super(id, itemType);
        loadInformation();

        // A null category becomes "utility", and item types 13 and 14 are flagged special.
        comboPackCategory = itemJSON.get("ItemInfo").getString("comboPackCategory");
        if (comboPackCategory == null)
            comboPackCategory = "utility";
        if (itemType == 14 || itemType == 13)
            isSpecialType = true;
    }

    @Override
    public void onPurchaseSuccess() {
        // Special types 13 and 14 skip the base purchase handling.
        if (itemType != 13 && itemType != 14)
            super.onPurchaseSuccess();
        String[] productId = Utility.splitString(InformationCenter.getValue(0, id), ",");
        for (int i = 0; i < productId.length; i++) {
            if (InformationCenter.contains(productId[i]))
                InformationCenter.unlockItem((productId[i]));
            else {
                // An entry InformationCenter does not know is read as two parts split on "|":
                // "a|b" calls giveReward("a", "b"), and an entry with fewer parts is ignored.
                String[] idWithType = Utility.splitString(productId[i], "\\|");
                if (idWithType.length >= 2)
                    PlayerProfile.giveReward(idWithType[0], idWithType[1]);

            }
        }

        SidePacksManager.onPackPurchased(id);
        if (id.equalsIgnoreCase("pack70PercentOff"))
            SidePacksManager.completeEvent("EVENT_CHAMPION");

        SidePacksManager.refresh();
    }

    @Override
    public void onRestore() {
        String[] productId = Utility.splitString(InformationCenter.getValue(0, id), ",");
        for (int i = 0; i < productId.length; i++) {
            // Only known entries not yet purchased are unlocked; reward-style entries are not
            // granted again.
            if (InformationCenter.contains(productId[i]) && !InformationCenter.isItemPurchased(productId[i]))
                InformationCenter.unlockItem(productId[i]);
        }
    }

    @Override
    public void onPurchaseResult(int success, String error) {

    }
}
