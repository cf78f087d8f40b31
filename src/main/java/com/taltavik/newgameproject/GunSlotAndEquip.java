/*
 * Tracks the guns equipped in numbered slots and the single equipped melee weapon, and keeps the
 * shop's equipped/unequipped marks and saved storage strings in step with them. Callers first
 * build the shared static lists with initSlots or resetGunSlots, then route each pick through
 * equipGun, which chooses a slot list by the item's category. A pick replaces any occupant of the
 * slot, whose equipped mark is cleared. loadArmoryForMode fills the slots from a per-mode JSON
 * file without saving, and the query methods read slots back for HUD icons, names and low-ammo
 * warnings.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class GunSlotAndEquip {

    /**
     * primaryGuns and meleeGuns hold Gun objects or null placeholders by slot index; meleeGunNames
     * holds the current melee name as a String at index 0.
     */
    public static ArrayList primaryGuns = null, meleeGuns = null, meleeGunNames = null;

    public static void setPrimarySlot(String gunName, int index, boolean flagForSave) {
        equipGunInSlot(gunName, index, primaryGuns, flagForSave);
    }

    /**
     * Does nothing when the gun already sits in the list. Otherwise any occupant is marked
     * unequipped, the slot is replaced with the new gun, and the new gun is marked equipped.
     */
    public static void equipGunInSlot(String gunName, int index, ArrayList gunList, boolean flagForSave) {
        Gun newGun = GunAndMeleeItems.getGun(gunName);

        if (!gunList.contains(newGun)) {
            if (gunList.get( index) != null) {
                Gun gun = (Gun) gunList.get( index);

                clearSlot(gunList, index);

                returnToInventory(gun.name);
            }

            clearSlot(gunList, index);

            saveGunToSlot(index, gunList, newGun, flagForSave);
            recordGunUsed(gunName);
        }
    }

    /**
     * Category 1 goes to the slot list and category 7 to slot 0 of meleeGuns, whatever index is
     * passed. Every other category is a melee pick, which first clears the equipped mark on both
     * the player's saved melee and the current name.
     */
    public static void equipGun(String gunName, int index, boolean flagForSave) {
        int hash = InformationCenter.getItemCategory(gunName);
        if (hash == 1) {
            setPrimarySlot(gunName, index, flagForSave);
        } else if (hash == 7) {
            setMeleeSlot(gunName, index, flagForSave);
        } else {
            InformationCenter.markUnequipped(PlayerInventory.getSavedMeleeGunList(ViewGameplay.playerQuery.getPlayer()));
            if (meleeGunNames != null && meleeGunNames.get(0) != null) {
                InformationCenter.markUnequipped((String) meleeGunNames.get(0));
            }
            saveMeleeGun(gunName, flagForSave);
        }
    }

    public static void setMeleeSlot(String gunName, int index, boolean flagForSave) {
        equipGunInSlot(gunName, 0, meleeGuns, flagForSave);
    }

    /**
     * meleeGunNames must already exist, so one of the init methods has to run first. The stored
     * key is the one resetGunSlots reads back.
     */
    public static void saveMeleeGun(String gunName, boolean flagForSave) {
        meleeGunNames.clear();
        meleeGunNames.add(gunName);

        InformationCenter.markEquipped(gunName);

        if (flagForSave) {
            Storage.saveValue("savedMeleeGunList1", gunName);
        }
    }

    public static void returnToInventory(String gunName) {
        InformationCenter.markUnequipped(gunName);
    }

    public static void equipMeleeWeapon() {
        // Pushes the current melee name into the player's inventory.
        PlayerInventory.setSavedMeleeGunList((String) meleeGunNames.get(0), ViewGameplay.playerQuery.getPlayer());
    }

    /**
     * Category 1 guns are saved under the primary key and all others under the pistol key.
     */
    public static void saveGunToSlot(int index, ArrayList gunList, Gun gun, boolean flagForSave) {
        String storageKey = "savedPistolGun1";

        if (InformationCenter.getItemCategory(gun.name) == 1) {
            storageKey = "savedPrimaryGunList1";
        }

        clearSlot(gunList, index);

        // Removing and then inserting at the same index keeps the list length unchanged.
        gunList.removeAt( index);
        gunList.insertAt( index, gun);

        if (!flagForSave) {
            return;
        }

        // Rewrites only the chosen entry of the comma-joined saved list. For example, a stored
        // "a,b" with index 1 and gun "c" becomes "a,c". The index must lie within the stored
        // entries, or the array write throws.
        String savedGunString = Storage.getValue(storageKey, " , ");
        String[] gunNames = Utility.splitString(savedGunString, ",");
        gunNames[index] = gun.name;

        savedGunString = "";

        for (int i = 0; i < gunNames.length; i++) {
            savedGunString += gunNames[i];
            if (i != gunNames.length - 1) {
                savedGunString += ",";
            }
        }

        Storage.saveValue(storageKey, savedGunString);
    }

    public static String getGunAmmoStatus(String gunName) {
        float gunAmmo = InformationCenter.getAmmo(gunName);
        float maxAmmo;

        if (InformationCenter.getItemCategory(gunName) == 7) {
            if (1001 == LevelInfo.currentGameMode.modeId) {
                maxAmmo = LevelInfo.getCurrentLevel().pistolAmmoLimit;
            } else if (LevelInfo.currentGameMode.bossMode) {
                maxAmmo = AreaInfo.selectedArea.ammoLimits.pistolAmmo;
            } else {
                maxAmmo = LevelInfo.currentGameMode.primaryIndex;
            }

        } else if (InformationCenter.getItemCategory(gunName) == 1) {
            if (1001 == LevelInfo.currentGameMode.modeId) {
                maxAmmo = LevelInfo.getCurrentLevel().primaryAmmoLimit;
            } else if (LevelInfo.currentGameMode.bossMode) {
                maxAmmo = AreaInfo.selectedArea.ammoLimits.primaryAmmo;
            } else {
                maxAmmo = LevelInfo.currentGameMode.timeLimit;
            }
        } else {
            if (1001 == LevelInfo.currentGameMode.modeId) {
                maxAmmo = LevelInfo.getCurrentLevel().meleeAmmoLimit;
            } else if (LevelInfo.currentGameMode.bossMode) {
                maxAmmo = AreaInfo.selectedArea.ammoLimits.meleeAmmo;
            } else {
                maxAmmo = LevelInfo.currentGameMode.secondaryIndex;
            }
        }

        // For a limit of 160, 100 or less is "veryLow", up to about 145.45 is "low", and anything
        // higher is "ok".
        if (gunAmmo <= (maxAmmo / 1.6f)) {
            return "veryLow";
        } else if (gunAmmo <= (maxAmmo / 1.1)) {
            return "low";
        }

        return "ok";
    }

    public static void recordGunUsed(String gunName) {
        InformationCenter.markEquipped(gunName);
    }

    /**
     * An index past the end gives null rather than throwing, but the slot itself may also hold
     * null.
     */
    public static Gun getGunAt(ArrayList gunList, int index) {
        if (gunList.size() <= index) {
            return null;
        }

        return (Gun) gunList.get(index);
    }

    public static Gun getMeleeGunAt(int i) {
        return getGunAt(meleeGuns, i);
    }

    public static Gun getPrimaryGunAt(int i) {
        return getGunAt(primaryGuns, i);
    }

    public static Bitmap getMeleeGunIcon(int i) {
        if (meleeGuns.size() <= i) {
            return null;
        }

        Gun g = getMeleeGunAt(i);

        if (g != null) {
            return GUIData.getIconBitmap(g.name);
        }

        return null;
    }

    public static Bitmap getPrimaryGunIcon(int i) {
        if (primaryGuns.size() <= i) {
            return null;
        }

        Gun g = getPrimaryGunAt(i);

        if (g != null) {
            return GUIData.getIconBitmap(g.name);
        }

        return null;
    }

    /**
     * Checks primary slots 0 and 1, then melee slot 0, then the melee name, and returns the first
     * one whose ammo is "veryLow". After resetGunSlots the primary list has one entry, so slot 1
     * yields null through getGunAt.
     */
    public static String findVeryLowGun() {

        if (getPrimaryGunAt(0) != null && getGunAmmoStatus(getPrimaryGunAt(0).name).equals("veryLow")) {

            return getPrimaryGunAt(0).name;
        }

        if (getPrimaryGunAt(1) != null && getGunAmmoStatus(getPrimaryGunAt(1).name).equals("veryLow")) {

            return getPrimaryGunAt(1).name;
        }

        if (getMeleeGunAt(0) != null && getGunAmmoStatus(getMeleeGunAt(0).name).equals("veryLow")) {
            return getMeleeGunAt(0).name;
        }

        if (getMeleeGunName() != null && getGunAmmoStatus(getMeleeGunName()).equals("veryLow")) {
            return getMeleeGunName();
        }

        return null;
    }

    public static String getMeleeGunName() {
        return (String) meleeGunNames.get(0);
    }

    public static String getMeleeGunDisplayName(int i) {
        if (meleeGuns.size() <= i) {
            return "";
        }

        Gun g = getMeleeGunAt(i);

        if (g != null) {
            return InformationCenter.getDisplayName(g.name);
        }

        return "";
    }

    /**
     * Falls back to the label "Primary Gun" for a missing or empty slot, while the melee variant
     * falls back to "".
     */
    public static String getPrimaryGunDisplayName(int i) {
        if (primaryGuns.size() <= i) {
            return "Primary Gun";
        }

        Gun g = getPrimaryGunAt(i);

        if (g != null) {
            return InformationCenter.getDisplayName(g.name);
        }

        return "Primary Gun";
    }

    public static void resetGunSlots() {
        // Releasing first clears the equipped marks of the old lists before they are dropped.
        releaseAllGuns();

        primaryGuns = new ArrayList();
        meleeGuns = new ArrayList();
        meleeGunNames = new ArrayList();

        // Each list gets one null slot, so index 0 can be read and cleared. The melee name comes
        // from storage and defaults to "knife".
        primaryGuns.add(null);
        meleeGuns.add(null);

        meleeGunNames.add(Storage.getValue("savedMeleeGunList1", "knife"));
    }

    public static void noOp() {

    }

    public static void removeGun(String gunName) {
        int hash = InformationCenter.getItemCategory(gunName);

        if (hash == 1) {
            removeGunFromList(primaryGuns, gunName);
        } else if (hash == 7) {
            removeGunFromList(meleeGuns, gunName);
        } else {
            // Any other category only clears the equipped mark on the player's saved melee weapon
            // and leaves meleeGunNames unchanged.
            InformationCenter.markUnequipped(PlayerInventory.getSavedMeleeGunList(ViewGameplay.playerQuery.getPlayer()));
        }
    }

    public static void removeGunFromList(ArrayList gunList, String gunName) {
        Gun g = GunAndMeleeItems.getGun(gunName);
        if (g != null) {
            clearSlot(gunList, gunList.indexOf(g));
            InformationCenter.markUnequipped(gunName);
        }
    }

    /**
     * Keeps the slot count by putting null where the gun was. The index must already exist in the
     * list.
     */
    public static void clearSlot(ArrayList gunList, int index) {
        gunList.removeAt( index);
        gunList.insertAt( index, null);
    }

    public static void loadArmoryForMode(int modeId) {
        // Mode 1001 and boss modes take no armory from JSON; they only reset gadgets.
        if (modeId == 1001 || LevelInfo.getGameModeById(modeId).bossMode) {
            LevelInfo.resetGadgetsWithAirstrike();

            return;
        }

        JsonValue jsonData;

        JsonReader r = new JsonReader();
        JsonValue values = r.parse(Gdx.files.internal("jsonFiles/armoriesInDifferentModes.json"));
        JsonValue armoryForMode = values.get(LevelInfo.getGameModeName(modeId));
        jsonData = armoryForMode;

        // Modes 1004, 1008 and 1009 keep the current slots and only reset gadgets. The others
        // rebuild the slots from the mode's entries.
        if (modeId == 1004 || modeId == 1008 || modeId == 1009) {
            LevelInfo.resetGadgets();
        } else {

            JsonValue primaryGunArray = jsonData.get("primaryGun");
            JsonValue pistolGunArray = jsonData.get("pistolGun");

            resetGunSlots();

            for (int i = 0; i < primaryGunArray.size; i++) {
                // Each child's name is used as the gun name, and flagForSave false leaves the
                // stored lists untouched. Category 7 entries all land in slot 0, so a later entry
                // replaces an earlier one.
                equipGun(primaryGunArray.get(i).name, i, false);
            }

            for (int i = 0; i < pistolGunArray.size; i++) {
                equipGun(pistolGunArray.get(i).name, i, false);
            }
        }

        saveMeleeGun(jsonData.get("melee").get(0).name, false);
        PlayerInventory.onInventoryLoaded(ViewGameplay.playerQuery.getPlayer());

        // Each multiplier is stored as a string and parsed, so a non-numeric value throws
        // NumberFormatException.
        InformationCenter.setPriceMultiplier("airstrike", Float.parseFloat(jsonData.get("priceMultipliers").getString("airstrike")));
        InformationCenter.setPriceMultiplier("adrenaline", Float.parseFloat(jsonData.get("priceMultipliers").getString("adrenaline")));
        InformationCenter.setPriceMultiplier(StoreConstants.Gadgets.PRIMARY_GADGET, Float.parseFloat(jsonData.get("priceMultipliers").getString(StoreConstants.Gadgets.PRIMARY_GADGET)));
        InformationCenter.setPriceMultiplier(StoreConstants.Gadgets.SECONDARY_GADGET, Float.parseFloat(jsonData.get("priceMultipliers").getString(StoreConstants.Gadgets.SECONDARY_GADGET)));
        InformationCenter.setPriceMultiplier("machineGunDrone", Float.parseFloat(jsonData.get("priceMultipliers").getString("machineGunDrone")));
        InformationCenter.setPriceMultiplier("chaserDrone", Float.parseFloat(jsonData.get("priceMultipliers").getString("chaserDrone")));
        InformationCenter.setPriceMultiplier("heavyDrone", Float.parseFloat(jsonData.get("priceMultipliers").getString("heavyDrone")));

        PlayerProfile.setLives(Integer.parseInt(jsonData.getString("defaultLives")));
        // Copies the freshly set lives count into the current game mode.
        LevelInfo.currentGameMode.unusedCount = PlayerProfile.getLives();

    }

    public static void releaseAllGuns() {
        // Only primaryGuns is checked because all three lists are created together.
        if (primaryGuns == null) {
            return;
        }

        for (int i = 0; i < primaryGuns.size(); i++) {
            if (primaryGuns.get(i) != null) {
                returnToInventory(((Gun) primaryGuns.get(i)).name);
            }
        }

        for (int i = 0; i < meleeGuns.size(); i++) {
            if (meleeGuns.get(i) != null) {
                returnToInventory(((Gun) meleeGuns.get(i)).name);
            }
        }

        for (int i = 0; i < meleeGunNames.size(); i++) {
            if (meleeGunNames.get(i) != null) {
                returnToInventory((String) meleeGunNames.get(i));
            }
        }
    }

    public static void initSlots() {
        // Unlike resetGunSlots, these lists start with no placeholder slots.
        primaryGuns = new ArrayList();
        meleeGuns = new ArrayList();
        meleeGunNames = new ArrayList();
    }
}
