package com.taltavik.newgameproject.menu.LevelSelect;

import com.taltavik.newgameproject.menu.Area;

/**
 * Area picked on the shooter level select map; AreaInfo.selectedArea holds the current one.
 */
public class LevelSelectArea {

    public Area area;
    public Area.MissionInfo missionInfo;
    public int levelIndex;
    public float cashMultiplier, xpMultiplier;
    public AmmoLimits ammoLimits;

    public static class AmmoLimits {
        public float pistolAmmo, primaryAmmo, meleeAmmo;
    }

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
