/*
 * Builds and holds the ten side-mission areas as shared static state. loadAreas parses each area
 * from the bundled JSON, then files each level from LevelInfo.levels under the area number that
 * level reports, so LevelInfo.levels must be filled first.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.platform.ArrayList;

public class AreaInfo {
    public static ArrayList<Area> areas;
    public static LevelSelectArea selectedArea;

    /**
     * Areas are numbered from 1, so area 1 sits at index 0.
     */
    public static Area getArea(int areaNumber) {
        return areas.get(areaNumber-1);
    }

    /**
     * Uses the first mission in the area with the given challenge type and returns 0 if none
     * matches.
     */
    public static int getStaminaCost(int areaNumber, int challengeType) {
        Area area = areas.get(areaNumber - 1);
        int staminaCost = 0;
        for(int i = 0; i < area.missions.size(); i++) {
            if(area.missions.get(i).challengeType == challengeType) {
                staminaCost = area.missions.get(i).staminaCost;
                break;
            }
        }
        return staminaCost;
    }
    
    public static void loadAreas(){
        selectedArea = null;
        JsonReader jsonReader = new JsonReader();
        JsonValue areasJSON = jsonReader.parse(Gdx.files.internal("jsonFiles/sideMission.json"));
        areas = new ArrayList<>();
        int AREA_COUNT = 10;
        for(int i = 0; i < AREA_COUNT; i++){
            // The areas are the first ten children of the JSON root's first child.
            JsonValue areaInfo = areasJSON.get(0).get(i);
            Area area = new Area(i+1, areaInfo);
            areas.add(area);
        }

        ArrayList<Level> levels = LevelInfo.levels;
        int levelCount = levels.size();
        int levelAreaNumber = 2;
        // The first two levels are skipped. Every later level's area string must parse to a number
        // from 1 to 10.
        for(int i = levelAreaNumber; i < levelCount; i++){
            Level level = levels.get(i);
            int areaNumber = Integer.parseInt(level.getArea());
            areas.get(areaNumber-1).addLevel(level);
        }
    }

}
