/*
 * Holds one side-mission area: its levels, the missions parsed from its JSON entry, and the two
 * missions selected for play. The selection persists between sessions in Storage under a per-area
 * key. It is stored as one underscore-joined string with four fields per mission: id, wave index,
 * value A and value B. The constructor either creates this string with fresh picks or reads it
 * back, and MissionInfo.saveProgress rewrites one mission's group in place.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class Area
{
    public int areaNumber;
    public ArrayList<MissionInfo> missions;
    public ArrayList<MissionInfo> selectedMissions;
    public String selectedMissionsKey;
    public ArrayList<Level> levels;
    public final String gameOverCountKey;
    public int gameOverCount;

    public NumberPool<Integer> missionTypePool;
    public float initialValue = 10.0f;
    public NumberPool<Integer> challengeTypes = new NumberPool<>(new Integer[]{1005, 1007, 1006});


    public Area(int areaNumber, JsonValue areaInfo) {
        // Both keys include the area number so that each area keeps its own saved selection and
        // game-over count.
        this.selectedMissionsKey = areaNumber + "_SELECTED_MISSIONS";
        gameOverCountKey = areaNumber+"__GAMEOVER_COUNT";
        gameOverCount = Integer.parseInt(Storage.getValue(gameOverCountKey,"0"));
        levels = new ArrayList<>();
        this.areaNumber = areaNumber;
        missions = new ArrayList<>();
        selectedMissions = new ArrayList<>();
        String selectedMissionsString = "";
        for(int i = 0; i < areaInfo.size; i++){
            MissionInfo missionInfo = new MissionInfo(areaInfo.get(i));
            missions.add(missionInfo);
        }
        // Selections are drawn as indexes into missions from 0, 1 and 2, so the area entry needs a
        // mission at every index the pool returns.
        missionTypePool = new NumberPool<>(new Integer[]{0, 1, 2});
        // With no saved selection, two missions are picked and stored with their random wave and
        // -999 for both values, for example BossChallenge_1_-999_-999_WaveChallenge_0_-999_-999.
        if(Storage.getValue(selectedMissionsKey, "").equals("")) {
            selectedMissions.add(missions.get(missionTypePool.getNext()));
            selectedMissions.add(missions.get(missionTypePool.getNext()));
            for(int i = 0; i < selectedMissions.size(); i++) {
                selectedMissionsString += selectedMissions.get(i).missionId + "_" +
                        selectedMissions.get(i).waveIndex + "_-999_-999"; //{mission id, wave index, value A, value B}
                if (i != selectedMissions.size()-1) selectedMissionsString += "_";
            }
            Storage.saveValue(selectedMissionsKey,selectedMissionsString);
        }else{
            // A saved selection is read in groups of four fields, so mission ids must not contain
            // underscores.
            String[] missionData = Utility.splitString(Storage.getValue(selectedMissionsKey, ""), "_");
            for(int i = 0; i < missionData.length; i+=4) {
                for(int j = 0; j < missions.size(); j++) {
                    if (missions.get(j).missionId.equals(missionData[i])) {
                        selectedMissions.add(missions.get(j));
                        missions.get(j).waveIndex = Integer.parseInt(missionData[i+1]);
                        // A stored wave of -999 means no wave was kept, so one is drawn at random.
                        if(missions.get(j).waveIndex == -999) missions.get(j).pickRandomWave();
                        missions.get(j).savedValueA = Float.parseFloat(missionData[i+2]);
                        missions.get(j).savedValueB = Float.parseFloat(missionData[i+3]);
                        // Writing the restored values back rewrites the stored string, turning a
                        // float such as -999 into -999.0; Float.parseFloat reads either form.
                        missions.get(j).saveProgress(missions.get(j).waveIndex,missions.get(j).savedValueA,missions.get(j).savedValueB);
                        // The description is rebuilt because the constructor built it from the
                        // random wave, not the restored one.
                        missions.get(j).buildDescription();
                        // Ends the inner search at the first mission whose id matches.
                        j=missions.size();
                    }
                }
            }
        }
    }

    public void addLevel(Level level){
        levels.add(level);
    }

    /**
     * Parsed settings and saved progress for one mission. As a non-static inner class, each
     * instance belongs to an Area, and saveProgress writes under that area's selectedMissionsKey.
     */
    public class MissionInfo {
        public String missionId;
        public int challengeType;
        public float[] waves;
        public float[] timers;
        public int staminaCost;
        public float hpMultiplier, xpMultiplier, cashMultiplier, cash;
        public float gold;
        public float meleePower;
        public float riflePower;
        public float pistolPower;
        public String title;
        public int waveIndex = -999;
        public float savedValueA = -999;
        public float savedValueB = -999;
        public String goalDescription;


        public MissionInfo(JsonValue missionInfo) {
            missionId = missionInfo.name;
            // The challenge type comes only from the entry's name. Any other name leaves it at 0,
            // which buildDescription then treats like a time challenge.
            if(missionId.equals("BossChallenge")) {
                challengeType = 1005;
            }else if(missionId.equals("TimeChallenge")) {
                challengeType = 1007;
            }else if(missionId.equals("WaveChallenge")) {
                challengeType = 1006;
            }
            waves = parseFloatArray(missionInfo.getString("Waves"));
            timers = parseFloatArray(missionInfo.getString("Timer"));
            // Each mission starts on a random wave index below waves.length; a saved selection can
            // override it later.
            if(waveIndex == -999 && waves!=null) {
                waveIndex = PlatformService.randomIntBelow(waves.length);
            }
            // Wave challenges have no time limit, so their timers become -999 for each wave and
            // the parsed Timer values are replaced.
            if(missionInfo.name.equals("WaveChallenge")) {
                timers = new float[waves.length];
                for(int i = 0; i < waves.length; i++) {
                    timers[i] = -999;
                }
            }
            hpMultiplier = Float.parseFloat(missionInfo.getString("hpMultiplier"));
            xpMultiplier = Float.parseFloat(missionInfo.getString("xpMultiplier"));
            cashMultiplier = Float.parseFloat(missionInfo.getString("cashMultiplier"));
            cash = Float.parseFloat(missionInfo.getString("cash"));
            gold = Float.parseFloat(missionInfo.getString("gold"));
            staminaCost = Integer.parseInt(missionInfo.getString("staminaCost"));
            // When Game.isDebugSkipAds is set, missions cost no stamina.
            if(Game.isDebugSkipAds){
                staminaCost = 0;
            }
            // The three power values are optional. The first one that fails leaves itself and
            // every value after it at 0.
            try {
                riflePower = Float.parseFloat(missionInfo.getString("riflePower"));
                pistolPower = Float.parseFloat(missionInfo.getString("pistolPower"));
                meleePower = Float.parseFloat(missionInfo.getString("meleePower"));
            }catch (Exception ignore){}
            buildDescription();
        }
        /**
         * Splits on commas and parses each part, so "5,10,15" gives {5, 10, 15}; a part that is
         * not a number throws.
         */
        public float[] parseFloatArray(String string) {
            String[] floatArrayStrings = Utility.splitString(string, ",");
            int length = floatArrayStrings.length;
            float[] floatArray = new float[length];
            for(int i = 0; i < length; i++) {
                floatArray[i] = Float.parseFloat(floatArrayStrings[i]);
            }
            return floatArray;
        }

        /**
         * Needs a valid waveIndex for every type except boss, because the wave and timer arrays
         * are indexed with it. For example, a time challenge with waves {5, 10}, timers {60, 90}
         * and index 1 gives "Complete wave 10 within " followed by Time.formatTime(90).
         */
        public void buildDescription() {
            if(waveIndex == -999) {
                title = " ";
            }
            if(challengeType == 1005) {
                title = "Defeat the boss";
                goalDescription = "Goal: Defeat the boss";
            }else if(challengeType == 1006) {
                title = "Complete wave "+(int)waves[waveIndex];
                goalDescription = "Goal: Wave "+(int)waves[waveIndex];
            }else {
                title = "Complete wave "+(int)waves[waveIndex]+" within "+ Time.formatTime((int)timers[waveIndex]);
                goalDescription = "Goal: Wave  "+(int)waves[waveIndex];
            }
        }

        /**
         * Updates the stored group whose id matches this mission and rejoins all fields with
         * underscores. The object's own fields change only when a matching group is found;
         * otherwise the string is written back unchanged. Values are turned into strings by
         * concatenation, so 3.5f is stored as 3.5 and the wave as a plain integer.
         */
        public void saveProgress(int waveNumber, float valueA, float valueB) {
            String[] missionData = Utility.splitString(Storage.getValue(selectedMissionsKey, ""),"_");
            String missionDataString = "";
            for(int i = 0; i < missionData.length; i+=4) {
                if(missionData[i].equals(missionId)) {
                    missionData[i+1] = ""+waveNumber;
                    missionData[i+2] = ""+valueA;
                    missionData[i+3] = ""+valueB;
                    savedValueA = valueA;
                    savedValueB = valueB;
                    waveIndex = waveNumber;
                }
            }
            for(int i = 0; i < missionData.length; i++) {
                missionDataString += missionData[i];
                if (i != missionData.length-1) missionDataString += "_";
            }
            Storage.saveValue(selectedMissionsKey,missionDataString);
        }
        public void pickRandomWave() {
            // Draws from timers.length, which equals waves.length for wave challenges but comes
            // from the separate Timer list for other types.
            waveIndex = PlatformService.randomIntBelow(timers.length);
        }
    }

    public boolean hasSelectedMissionType(int challengeType){
        for(int i = 0; i < selectedMissions.size(); i++){
            if(selectedMissions.get(i).challengeType == challengeType) return true;
        }
        return false;
    }

    /**
     * Returns true when none of the area's levels reports isUnlocked, which includes an area with
     * no levels.
     */
    public boolean isAreaCompleted(){
        for(int i = 0; i < levels.size(); i++){
            if(levels.get(i).isUnlocked()) return false;
        }
        return true;
    }

}
