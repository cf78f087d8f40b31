/*
 * Holds one skin's price, ad requirement and unlock state, loading the ads-watched count and
 * unlock flag from Storage under "<id>_adsWatched" and "isUnlocked_<id>". The "default" skin is
 * always unlocked and saved. A free type 3 skin is unlocked in memory only. unlock and lock change
 * memory only, while unlockAndSave also persists the flag.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.platform.Storage;

public class GamePlaySkin {
    public String displayName;

    public String id;
    public int cost;
    public int adsWatched;
    public int adsRequired;
    public boolean unlocked;

    public int type;

    public GamePlaySkin(String id, String name, int cost, int type, int adsRequired) {
        this.displayName = name;
        this.type = type;
        this.id = id;
        this.cost = cost;
        // A stored value that is not a number makes parseInt throw.
        this.adsWatched = Integer.parseInt(Storage.getValue(id + "_adsWatched", "0"));
        this.adsRequired = adsRequired;
        this.unlocked = Boolean.parseBoolean(Storage.getValue("isUnlocked_" + id, "false"));
        if (id.equals("default"))
            unlockAndSave();

        if (type == 3 && adsRequired == 0 && cost == 0)
            unlocked = true;
    }

    public void reloadUnlockState() {
        unlocked = Boolean.parseBoolean(Storage.getValue("isUnlocked_" + id, "false"));
    }

    public void applyUnlock() {
        // A type 2 skin is equipped as the dice skin; any other type is recorded as tried, and
        // "fort" also saves the free skin data.
        if (type == 2) {
            PlayerDataLudoGame.setEquippedDiceSkin(id);
        } else {
            PlayerDataLudoGame.saveTriedSkinData(id);
            if(id.equals("fort"))
            {
                PlayerDataLudoGame.saveFreeSkinData();
            }
        }
    }
    public boolean isUnlocked() {
        return unlocked;
    }

    public void lock() {
        unlocked = false;
    }

    public void saveAdsWatched() {
        Storage.saveValue(id + "_adsWatched", adsWatched + "");
    }

    public void unlockAndSave() {
        unlocked = true;
        Storage.saveValue("isUnlocked_" + id, "true");
    }

    public void unlock() {
        unlocked = true;
    }
}
