package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;

/**
 * Side mission spot of the shooter level select map, played on its own map.
 */
public class SideMissionSpots extends LevelSelectArea {

    public String mapPath;
}
