package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;

/**
 * Stored achievement counters of the shooter; only the special-kill count is kept.
 */
public class AchievementsStorageClass {

    public static int specialKills;

    public static void load() {
        specialKills = Integer.parseInt(Storage.getValue("specialKills", "0"));
    }

    public static void addSpecialKill() {
        specialKills++;
        Storage.saveValue("specialKills", specialKills + "");
    }
}
