/*
 * Tracks, in milliseconds, when the next stamina point is due and persists it under destTimeKey,
 * where "-1" means no recharge is running. load restores the value at startup. refresh and
 * startRecharge begin a fresh five-minute wait whenever PlayerProfile.stamina is below maxStamina.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class StaminaRecharger {
    public static long destTime;
    public static boolean rechargeActive;
    public static String destTimeKey = "staminaRechargeDestTime";

    public static void init(){

    }


    public static void reset() {
        destTime = 0;
        rechargeActive = false;
        destTimeKey = "staminaRechargeDestTime";
    }


    public static long getDestTime() {
        return destTime;
    }


    public static String getTimeLeftString() {
        // The remaining time is destTime minus the current clock, converted to seconds before
        // formatting.
        long timeLeft = Time.toSeconds(getDestTime() - PlatformService.getSystemTimeMillis());
        return Time.formatTime((int) timeLeft);
    }

    public static boolean isRechargeActive() {
        return rechargeActive;
    }


    public static void load() {
        // With no stored value the default is now plus 300000 ms, which is not "-1", so a first
        // run counts as an active recharge.
        String destTimeTemp = Storage.getValue(destTimeKey, 300000L + PlatformService.getCurrentTimeMillis() + "");

        if(destTimeTemp.equals("-1")) {
            rechargeActive = false;
        }else {
            rechargeActive = true;
            destTime = Long.parseLong(destTimeTemp);
        }
        // While stamina is below max, the recharge is forced active and destTime is saved; if "-1"
        // was stored, a new five-minute wait starts from now.
        if (PlayerProfile.stamina < PlayerProfile.maxStamina) {
            if (!rechargeActive) {
                destTime = 300000L + PlatformService.getCurrentTimeMillis();
            }
            Storage.saveValue(destTimeKey, destTime + "");
            rechargeActive = true;
        }
    }

    public static void refresh() {
        if (PlayerProfile.stamina < PlayerProfile.maxStamina) {
            // Below maximum stamina this restarts the five-minute wait from now, even if one was
            // already running.
            startRecharge();
        }else {
            // At full stamina "-1" is stored, so the next load sees no recharge.
            Storage.saveValue(destTimeKey,"-1");
            rechargeActive = false;
        }
    }

    public static void startRecharge() {
        // Does nothing at full stamina and leaves destTime and storage unchanged.
        if (PlayerProfile.stamina < PlayerProfile.maxStamina) {
            destTime = 300000L + PlatformService.getCurrentTimeMillis();
            Storage.saveValue(destTimeKey, destTime + "");
            rechargeActive = true;
        }
    }
}
