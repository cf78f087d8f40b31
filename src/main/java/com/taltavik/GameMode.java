/*
 * Describes one game mode by numeric id. The constructor fills the mode's name, time limit, item
 * indices, boss flag and default weapons from a fixed table. applyMode later resolves the actual
 * items through InformationCenter and sets the shared life limit. Ids outside the table keep field
 * defaults and a null name. resolveItems prefers the shop lookup and falls back to the configured
 * defaults when the lookup gives null.
 */
package com.taltavik;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.InformationCenter;

public class GameMode {

    public String modeName;
    public int modeId;
    public boolean bossMode = false;
    public String gunA;
    public String gunB;
    public String specialItem;
    public String defaultSpecial;
    public int primaryIndex;
    public int secondaryIndex;
    public int timeLimit;

    public String resolvedGunA;
    public String resolvedGunB;
    public String resolvedPrimary;
    public String resolvedSecondary;
    /**
     * Static, so the last applyMode call sets it for every mode.
     */
    public static int lifeLimit;
    public boolean infiniteMode = false;
    public int unusedCount;
    // Shooter gun checks and mode flags; no mode of this table sets them.
    public boolean checkGunStatus, bonusMode, isSideMission;
    public int riflePower, pistolPower, meleePower;

    /**
     * configure runs here, so every field from the table is in place right after construction.
     */
    public GameMode(int modeId)
    {
        this.modeId = modeId;
        configure();
    }

    public static void initStatic() {
    }

    /**
     * Fills the four resolved fields, each from InformationCenter or, when that gives null, from
     * the configured default. The guns are looked up by timeLimit and the items by their indices.
     */
    public void resolveItems()
    {
        resolvedPrimary = InformationCenter.getPrimaryItem(primaryIndex);
        if (resolvedPrimary == null)
        {
            // configure never assigns defaultSpecial, so here the primary takes whatever
            // defaultSpecial holds, which is null by default.
            resolvedPrimary = defaultSpecial;
        }
        resolvedGunA = InformationCenter.getGunA(timeLimit);
        if (resolvedGunA == null)
        {
            resolvedGunA = gunA;
        }

        resolvedGunB = InformationCenter.getGunB(timeLimit);
        if (resolvedGunB == null)
        {
            resolvedGunB = gunB;
        }

        resolvedSecondary = InformationCenter.getSecondaryItem(secondaryIndex);
        if (resolvedSecondary == null)
        {
            // Secondary falls back to the mode's specialItem, which is "bat" for every mode that
            // sets one.
            resolvedSecondary = specialItem;
        }

    }

    /**
     * Only fields named in a case change; the rest keep their initial values. For example, 1001
     * sets just its name and leaves timeLimit 0 and the gun names null. 1005, 1006 and 1007 turn
     * bossMode on, while 1008 sets it to false explicitly.
     */
    public void configure() {
        switch (modeId) {


            case 1001:
                modeName = "Story";
                break;
            case 1002://Saviour
                modeName = "Saviour";
                specialItem = "bat";
                gunA = "laserGun";
                gunB = "plasmaGun";
                break;

            case 1006: //Survive wave
                modeName = "SURVIVE WAVE";
                timeLimit = 7000;
                primaryIndex = 0;
                secondaryIndex = 0;
                bossMode = true;
                specialItem = "bat";
                gunA = "wideGun";
                gunB = "machineGun5";
                break;
            case 1005: //Boss Fight

                modeName = "BOSS FIGHT";
                timeLimit = 7000;
                primaryIndex = 0;
                secondaryIndex = 0;
                bossMode = true;
                specialItem = "bat";
                gunA = "wideGun";
                gunB = "machineGun5";
                break;

            case 1004: //Merc
                modeName = "Mercenary";
                timeLimit = 7000;
                primaryIndex = 0;
                secondaryIndex = 0;
                specialItem = "bat";
                gunA = "wideGun";
                gunB = "machineGun5";
                break;

            case 1008:
                modeName = "BossRush";
                timeLimit = 7000;
                primaryIndex = 0;
                secondaryIndex = 0;
                bossMode = false;
                specialItem = "bat";
                gunA = "wideGun";
                gunB = "machineGun5";
                break;

            case 1007: //Time attack

                modeName = "TIME ATTACK";
                timeLimit = 7000;
                primaryIndex = 0;
                secondaryIndex = 0;
                bossMode = true;
                specialItem = "bat";
                gunA = "wideGun";
                gunB = "machineGun5";
                break;

            case 1009://Time attack
                modeName = "TimeAttack";
                timeLimit = 7000;
                primaryIndex = 0;
                secondaryIndex = 0;
                specialItem = "bat";
                gunA = "wideGun";
                gunB = "machineGun5";
                break;
        }
    }

    /**
     * Every configured id except 1001 resolves its items; 1001 and unknown ids skip that step. The
     * life limit is set for all ids.
     */
    public void applyMode() {
        switch (modeId) {


            case 1002:

                resolveItems();
                break;

            case 1004:
                resolveItems();
                break;

            case 1008:
                resolveItems();
                break;
            case 1009:
                resolveItems();
                break;

            case 1005://Boss Fight

                resolveItems();
                break;

            case 1006:// Survive wave

                resolveItems();
                break;
            case 1007:

                resolveItems();
                break;

        }

        // Both branches write the static field, so the value depends only on the debug flag at
        // call time, not on the mode.
        if (Game.isDebugSkipAds) {
            lifeLimit = 3;
        } else
            lifeLimit = 99999;
    }


    /**
     * Returns null for ids that configure does not handle.
     */
    public String toString() {
        return modeName;
    }
}
