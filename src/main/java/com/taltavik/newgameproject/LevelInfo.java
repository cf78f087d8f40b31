/*
 * Holds the level catalogue and the current play session as static state. startGame builds the
 * mode list, loads levels from levelInfo.json for type 1, restores unlock progress and per-level
 * ranks from Storage, loads areas and builds the bonus mission pool. Starting a level selects a
 * game mode and sets currentLevel, which unlocking, star saving, getNextLevel and the map path
 * methods then read. Progress values are kept in Storage as strings and parsed back with
 * Integer.parseInt. The level lookups are linear scans of levels, so loadLevels must run before
 * them.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.SideMissionSpots;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class LevelInfo
{
    /**
     * Level objects in the order they appear in levelInfo.json; list index i is the index that
     * levelIndexMap stores for each level.
     */
    public static ArrayList levels;
    public static boolean levelsLocked = false;
    public static NumberPool levelPool;
    public static int currentMode;
    public static GameMode currentGameMode;
    public static int gameType;
    public static Level currentLevel;
    public static boolean initialized = false;
    /**
     * Levels whose id is below this value count as unlocked; see isLevelLocked.
     */
    public static int lastLevelUnlocked = 0;
    public static int unusedCounter = 0;
    public static int gameState;
    public static int lastLevelIndex;

    /**
     * Two characters per level holding that level's rank, read pairwise by loadLevelRanks starting
     * at level index 1.
     */
    public static StringBuffer rankKeyBuffer;

    public static JsonValue storyJson;

    public static ArrayList gameModes = new ArrayList();

    /**
     * Bonus mission pool drawn by startBonusMission; missionIds holds the same array so
     * updateMissionLevels can reach the same levels.
     */
    public static NumberPool missionPool;
    public static Integer[] missionIds;

    public static void resetGadgets()
    {
        GunSlotAndEquip.resetGunSlots();
        GunSlotAndEquip.noOp();

        // Lives are refilled only when the player has none left, so a positive count carries over.
        if (PlayerProfile.getLives() <= 0)
        {
            PlayerProfile.resetLivesFromLevel();
        }
        InformationCenter.setItemValue("adrenaline", 0);
        InformationCenter.setItemValue(StoreConstants.Gadgets.PRIMARY_GADGET, 0);
        InformationCenter.setItemValue(StoreConstants.Gadgets.SECONDARY_GADGET, 0);
    }

    public static void resetGadgetsWithAirstrike()
    {
        GunSlotAndEquip.resetGunSlots();
        GunSlotAndEquip.noOp();

        if (PlayerProfile.getLives() <= 0)
        {
            PlayerProfile.resetLivesFromLevel();
        }
        // Unlike resetGadgets, this variant also restores the inventory's gadgets and zeroes the
        // airstrike item.
        PlayerInventory.restoreGadgets(null);
        InformationCenter.setItemValue("airstrike", 0);
        InformationCenter.setItemValue("adrenaline", 0);
        InformationCenter.setItemValue(StoreConstants.Gadgets.PRIMARY_GADGET, 0);
        InformationCenter.setItemValue(StoreConstants.Gadgets.SECONDARY_GADGET, 0);
    }

    /**
     * Calls resetDisplayName on every level in the mission pool, which undoes the names that
     * startBonusMission sets; ids with no matching level are skipped.
     */
    public static void updateMissionLevels()
    {
        if (missionIds == null)
        {
            return;
        }
        for (int i = 0; i < missionIds.length; i++)
        {
            Level l = findLevelById(missionIds[i]);
            if (l != null)
            {
                l.resetDisplayName();
            }
        }
    }

    public static void clearCurrentLevel()
    {
        currentLevel = null;
    }

    public static void saveLatestLevelCleared(int GUID)
    {
        // Only raises the stored value: with 5 saved, a call with 3 leaves 5, a call with 8 stores
        // 8. A missing key reads as -1, so any id of 0 or more is saved.
        if (Integer.parseInt(Storage.getValue("latestLevelCleared", "-1")) < GUID)
        {
            Storage.saveValue("latestLevelCleared", GUID + "");
        }
    }

    public static void setLevelRank(Level l, int starValue)
    {
        levels.indexOf(l);
        l.spareInt = starValue;
    }

    public static void setGameType(int gameType)
    {
        LevelInfo.gameType = gameType;
    }

    public static void setCurrentLevel(Level currentLevel)
    {
        // Each recommendation comes from InformationCenter first (pistol by mode, rifles by
        // riflePower, melee by meleePower) and falls back to the level's own field when that
        // lookup returns null.
        LevelInfo.currentLevel = currentLevel;

        currentLevel.spareText3 = InformationCenter.getRecommendedPistol(currentLevel.mode);
        if (currentLevel.spareText3 == null)
        {
            currentLevel.spareText3 = currentLevel.pistolRecommended;
        }

        currentLevel.spareText1 = InformationCenter.getRecommendedRifle1(currentLevel.riflePower);
        if (currentLevel.spareText1 == null)
        {
            currentLevel.spareText1 = currentLevel.rifleRecommended1;
        }

        currentLevel.spareText2 = InformationCenter.getRecommendedRifle2(currentLevel.riflePower);
        if (currentLevel.spareText2 == null)
        {
            currentLevel.spareText2 = currentLevel.rifleRecommended2;
        }

        currentLevel.spareText4 = InformationCenter.getRecommendedMelee(currentLevel.meleePower);
        if (currentLevel.spareText4 == null)
        {
            currentLevel.spareText4 = currentLevel.meleeRecommended;
        }
    }

    public static void selectGameModeById(int gameModeCode)
    {
        // There is no break, so every mode whose id matches is applied in turn; initGameModes adds
        // each id once. Unlike selectGameModeByName, the armory is not reloaded here.
        for (int i = 0; i < gameModes.size(); i++)
        {

            if (((GameMode)gameModes.get(i)).modeId == (gameModeCode))
            {
                currentGameMode = (GameMode)gameModes.get(i);
                ((GameMode)gameModes.get(i)).applyMode();
            }
        }
    }

    public static void selectGameModeByName(String gameModeName)
    {
        for (int i = 0; i < gameModes.size(); i++)
        {
            if (((GameMode)gameModes.get(i)).modeName.equals(gameModeName))
            {
                currentGameMode = (GameMode)gameModes.get(i);
                ((GameMode)gameModes.get(i)).applyMode();

                // The armory is loaded for the chosen mode before the extra actions run.
                GunSlotAndEquip.loadArmoryForMode(currentGameMode.modeId);

                // For every mode except 1001 a fixed action list is parsed and each action is
                // executed against the PolygonMap instance.
                if (currentGameMode.modeId != 1001)
                {
                    ButtonAction[] actions = Utility.parseButtonActions("unhide>s_GUNS.048,unhide>s_GUNS.043", null);

                    for (int z = 0; z < actions.length; z++)
                    {
                        actions[z].execute(PolygonMap.getInstance(), null);
                    }
                }
            }
        }
    }

    public static void loadLevelRanks()
    {
        // The older key wins when present; splitRankKey removes it after converting, so later
        // loads read the _NEW key.
        if (Storage.getValue("InGameRankKeyEpisode1", null) != null)
        {
            rankKeyBuffer = new StringBuffer(Storage.getValue("InGameRankKeyEpisode1", ""));
        }
        else
        {
            rankKeyBuffer = new StringBuffer(Storage.getValue("InGameRankKeyEpisode1_NEW", ""));
        }

        String rankString;
        // No saved ranks: one "00" pair per level, so every level starts with rank 0.
        if (rankKeyBuffer.toString().equals(""))
        {
            for (int i = 0; i < levels.size(); i++)
            {
                rankKeyBuffer.append("00");
            }
        }
        else if (rankKeyBuffer.length() < levels.size() - 4)
        {
            rankKeyBuffer = new StringBuffer(splitRankKey(rankKeyBuffer));
        }
        int strRankIndex = 0;
        int i = 1;
        // Index 0 is skipped; level i reads characters 2(i-1) and 2(i-1)+1. For a key starting
        // "0301", level 1 gets 3 and level 2 gets 1.
        while (i < levels.size())
        {
            rankString = "" + rankKeyBuffer.charAt(strRankIndex) + rankKeyBuffer.charAt(strRankIndex + 1);
            ((Level)levels.get(i)).spareInt = (Integer.parseInt(rankString));


            // Any level with a rank above 0 is marked hidden.
            if ((((Level)levels.get(i)).spareInt > 0))
            ((Level)levels.get(i)).setHidden(true);
            strRankIndex += 2;
            i++;
        }
    }

    public static void loadLastLevelUnlocked()
    {
        // The default "1" means that on first run only ids below 1 are unlocked; writing the value
        // back ensures the key exists afterwards.
        lastLevelUnlocked = Integer.parseInt(Storage.getValue("lastLevelUnlocked_NEW", "1"));
        Storage.saveValue("lastLevelUnlocked_NEW", lastLevelUnlocked + "");///if not exists than place into it
    }

    public static int getLastLevelUnlocked()
    {
        return lastLevelUnlocked;
    }

    public static int getLatestLevelCleared()
    {
        return Integer.parseInt(Storage.getValue("latestLevelCleared", "-1"));
    }

    public static void saveLastLevelUnlocked(int currentLevelGUID)
    {
        // Stores id + 1 because isLevelLocked unlocks ids strictly below the value: saving for id
        // 5 stores 6, so ids 0 to 5 are unlocked.
        lastLevelUnlocked = currentLevelGUID + 1;
        Storage.saveValue("lastLevelUnlocked_NEW", lastLevelUnlocked + "");
    }

    public static void startLevelById(int levelGUID)
    {
        // While levelsLocked is set the call does nothing, leaving currentLevel and the mode
        // unchanged.
        if (levelsLocked)
        {
            return;
        }

        int size = levels.size();
        for (int i = 0; i < size; i++)
        {
            Level l = (((Level)levels.get(i)));
            if (levelGUID == l.getId())
            {
                // Starting by id always switches to mode 1001 before the level becomes current.
                selectGameModeById(1001);
                setCurrentLevel(l);
                return;
            }
        }
        GameError.showError("Level not found in list: " + levelGUID);
    }

    public static void startLevelByMission(String area, String mission)
    {
        int size = levels.size();
        for (int i = 0; i < size; i++)
        {
            Level l = (((Level)levels.get(i)));
            // Both area and mission must match; the match is then started by id, which scans the
            // list again.
            if (mission.equals(l.getMission()) && area.equals(l.getArea()))
            {
                startLevelById(l.getId());
                return;
            }
        }
        GameError.showError("Level not found in list: " + area + "mission " + mission);
    }

    /**
     * Star counts keyed by level id + 1, filled by loadLevelStars and saveLevelStars.
     */
    public static DictionaryKeyValue levelStars = new DictionaryKeyValue();

    public static int getLevelStars(int lvlId)
    {
        return (Integer)levelStars.get(lvlId);
    }

    /**
     * Requires currentLevel. The latest result is always written under LevelStarInfo_LevelCurrent,
     * while LevelStarInfo_Level keeps the best: with 3 stored and starValue 2 the method returns
     * early and 3 stays.
     */
    public static void saveLevelStars(int starValue)
    {

        levelStars.put(currentLevel.getId() + 1, starValue);


        Storage.saveValue("LevelStarInfo_LevelCurrent" + (currentLevel.getId() + 1), levelStars.get(currentLevel.getId() + 1) + "");

        if (Storage.getValue("LevelStarInfo_Level" + (currentLevel.getId() + 1), "0") != null && (Integer.parseInt(Storage.getValue("LevelStarInfo_Level" + (currentLevel.getId() + 1), "0")) > (Integer)levelStars.get(currentLevel.getId() + 1)))
        {
            return;
        }

        Storage.saveValue("LevelStarInfo_Level" + (currentLevel.getId() + 1), levelStars.get(currentLevel.getId() + 1) + "");

    }

    public static void loadLevelStars()
    {
        // Reads keys 1 to levelCount, the same id + 1 numbering saveLevelStars writes; a missing
        // key loads as 0.
        int maxLevels = ViewLevelSelect.levelCount;
        for (int i = 0; i < maxLevels; i++)
        {
            levelStars.put(i + 1, Integer.parseInt(Storage.getValue("LevelStarInfo_Level" + (i + 1), "0")));
        }
    }

    public static void startBonusMission()
    {
        // Requires createMissionPool to have built the pool; the drawn number is used directly as
        // a level id.
        Integer nextMission = (Integer)missionPool.getNext();
        Debug.v("" + nextMission);
        startLevelById(nextMission);

        // The level is flagged dirty and renamed after startLevelById has made it current; if the
        // start was refused because levels are locked, these changes hit whatever level was
        // already current.
        currentLevel.dirty = true;
        currentLevel.setDisplayName("Bonus Mission " + currentLevel.getArea() + "-" + currentLevel.getMission());
        currentLevel.setMissionTitle("Bonus Mission");
    }

    public static void loadLevels()
    {
        //level index for the map
        levelIndexMap = new DictionaryKeyValue();

        levels = new ArrayList();
        JsonValue jv = new JsonReader().parse(Gdx.files.internal("jsonFiles/levelInfo.json"));

        // Level entries are the children of the root's first element; each is created with its
        // list index.
        int levelCount = jv.get(0).size;
        for (int i = 0; i < levelCount; i++)
        {
            Level l = Level.create(i, jv.get(0).get(i));
            // Key format is "AREA<area>_MISSION<mission>"; getLevelIndex builds the same key with
            // the mission padded to two digits.
            LevelInfo.levelIndexMap.put("AREA" + l.getArea() + "_MISSION" + l.getMission(), i);
            levels.add(l);
        }

        // The unlock point and ranks must be loaded before the loop below sets each level's
        // unlocked flag from isLevelLocked.
        lastLevelIndex = levels.size() - 1;
        loadLastLevelUnlocked();
        loadLevelRanks();

        for (int i = 0; i < levels.size(); i++)
        {
            (((Level)levels.get(i))).setUnlocked(!isLevelLocked(((Level)levels.get(i)).getId()));
        }
        LevelGoldValue.load();
    }

    public static void initSurvivalMode()
    {
    }

    public static void openGameScreen()
    {

        // Mode 1001 opens view 506 and every other mode opens view 500; currentGameMode must be
        // set beforehand.
        if (currentGameMode.modeId == 1001)
        {
            Game.pushView(506);
        }
        else
        {

            Game.pushView(500);
        }

    }

    public static boolean isGameState33()
    {
        return gameState == 33;
    }

    public static boolean isLevelLocked(int levelGUID)
    {
        return levelGUID >= lastLevelUnlocked;
    }

    public static boolean isGameState11()
    {
        return gameState == 11;
    }

    public static void unlockFirstLevel()
    {
        findLevelById(1).setUnlocked(true);
    }

    /**
     * The next level is taken by list position currentLevel.getId() + 1; when that is past the end
     * nothing changes.
     */
    public static void unlockNextLevel()
    {
        if (currentLevel.getId() + 1 >= levels.size())
        {
            return;
        }
        Level nextLevel = (Level)levels.get(currentLevel.getId() + 1);
        // Saving only when the next level is still locked keeps the stored unlock point from
        // moving backwards on replays.
        if (isLevelLocked(nextLevel.getId()))
        {
            saveLastLevelUnlocked(nextLevel.getId());
        }
        ((Level)levels.get(currentLevel.getId() + 1)).setUnlocked(true);
        nextLevel.setUnlocked(true);
    }


    /**
     * Clears the session fields only; gameModes, levelStars, levelIndexMap, storyJson, missionPool
     * and missionIds keep their values.
     */
    public static void reset()
    {
        levels = new ArrayList();
        levelsLocked = false;
        levelPool = null;
        currentMode = 0;
        currentGameMode = null;
        gameType = 0;
        currentLevel = null;
        initialized = false;
        lastLevelUnlocked = 0;
        unusedCounter = 0;
        gameState = 0;
        lastLevelIndex = 0;
        rankKeyBuffer = null;
    }

    public static void createMissionPool(int minLevelGuid, int maxLevelGuid)
    {
        // Start defaults to 10 and the lower bound is raised to at least 10. When max is below
        // min, max becomes levels.size() - 1 and start stays 10; otherwise start is min. Max is
        // then capped at levels.size().
        int startGuid = 10;
        if (levels == null)
        {
            return;
        }
        if (minLevelGuid < 10)
        {
            minLevelGuid = 10;
        }
        if (maxLevelGuid < minLevelGuid)
        {
            maxLevelGuid = levels.size() - 1;
        }
        else
        {
            startGuid = minLevelGuid;
        }
        if (maxLevelGuid > levels.size())
        {
            maxLevelGuid = levels.size();
        }

        // The length is max - start + 1. The list must reach start-1, or no pool is created.
        if (maxLevelGuid - startGuid + 1 < 0)
        {
            return;
        }
        Integer[] mlist = new Integer[maxLevelGuid - startGuid + 1];

        // Each slot holds i - 1, so min 12 and max 15 give start 12 and entries 11, 12, 13, 14.
        for (int i = startGuid; i <= maxLevelGuid; i++)
        {
            mlist[i - startGuid] = i - 1;
        }
        missionPool = new NumberPool(mlist);
        missionIds = mlist;
    }

    public static String getLevelName(int levelGUID)
    {
        // Returns the level's area text, not its levelName.
        Level l = getLevelById(levelGUID);
        return l.getArea();
    }

    public static int getLevelRank(Level l)
    {
        return l.spareInt;
    }

    public static Level getCurrentLevel()
    {
        return currentLevel;
    }

    public static GameMode getGameModeById(int id)
    {
        for (int i = 0; i < gameModes.size(); i++)
        {
            if (id == ((GameMode)gameModes.get(i)).modeId)
            {
                return (GameMode)gameModes.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first level whose id matches, or null; getLevelById performs the same search.
     */
    public static Level findLevelById(int GUID)
    {
        int size = levels.size();

        for (int i = 0; i < size; i++)
        {
            Level l = ((Level)levels.get(i));
            if (GUID == l.getId())
            {
                return l;
            }
        }
        return null;
    }

    public static Level getLevelById(int GUID)
    {
        int size = levels.size();

        for (int i = 0; i < size; i++)
        {
            if (GUID == (((Level)levels.get(i))).getId())
            {
                return ((Level)levels.get(i));
            }
        }
        return null;
    }

    public static String getMissionFolder(Level l)
    {
        // For world 1, path area 2 and path mission 03 this gives
        // "maps/episode1/area02/mission03".
        return "maps/episode" + l.getWorld() + "/area0" + l.getPathArea() + "/mission" + l.getPathMission();
    }

    public static Level getLevelByName(String name)
    {
        int size = levels.size();
        for (int i = 0; i < size; i++)
        {
            Level l = (((Level)levels.get(i)));
            if (l.levelName.equalsIgnoreCase(name))
            {
                return l;
            }
        }
        return null;
    }

    public static DictionaryKeyValue levelIndexMap = new DictionaryKeyValue();

    /**
     * Unboxes the stored list index; the mission is padded so mission 7 looks up
     * "AREA<area>_MISSION07".
     */
    public static int getLevelIndex(int area, int mission)
    {
        return (Integer)levelIndexMap.get("AREA" + area + "_MISSION" + padLevelNumber(mission));
    }

    public static String getMapPath(Level l)
    {
        // Any mode other than 1001 takes its path from getGameModeMapPath, which sends 1001 back
        // here, so the two methods do not loop.
        if (currentGameMode != null && currentGameMode.modeId != 1001)
        {
            return getGameModeMapPath();
        }
        if (currentGameMode != null && currentGameMode.modeId != 1001)
        {
            return getGameModeMapPath();
        }

        // special case the prologue level
        if (l.getTitle().equalsIgnoreCase("prologue"))
        {
            return "maps/episode1/prologue/prologue.map";
        }
        else
        {
            // With the example folder above this yields ".../mission03/mission03.map".
            return getMissionFolder(l) + "/mission" + l.getPathMission() + ".map";
        }
    }

    public static String getGameModeMapPath()
    {
        if (currentGameMode != null)
        {
            switch (currentGameMode.modeId)
            {

                case 1001:
                    return getMapPath(LevelInfo.getCurrentLevel());
                case 1002:
                    // Low-end devices load the _1GB copy of the survival map.
                    if (PlatformService.isLowEndDevice())
                    {
                        return "maps/survival/saviour_1GB/saviour.map";
                    }
                    else
                    {
                        return "maps/survival/saviour/saviour.map";
                    }


                case 1004:
                    if (PlatformService.isLowEndDevice())
                    {
                        return "maps/survival/mercenary_1GB/mercenary.map";
                    }
                    else
                    {
                        return "maps/survival/mercenary/mercenary.map";
                    }

                case 1008:
                    return "maps/survival/bossRush/bossRush.map";

                case 1009:
                    return "maps/survival/timeTrial/timeTrial.map";

                case 1005:
                    return "maps/survival/bossAreas/bossAreas.map";

                // Both side-mission modes use the map path of the selected area, which must be a
                // SideMissionSpots.
                case 1007:
                case 1006:
                    return ((SideMissionSpots)AreaInfo.selectedArea).mapPath;

                // An unrecognised mode id yields null.
                default:
                    return null;
            }
        }
        return getMapPath(LevelInfo.getCurrentLevel());
    }

    public static String padLevelNumber(int num)
    {
        // Numbers below 10 get a leading zero: 7 gives "07", 12 gives "12".
        if (num < 10)
        {
            return "0" + num;
        }
        else
        {
            return num + "";
        }
    }

    public static String getGameModeName(int gameModeCode)
    {
        for (int i = 0; i < gameModes.size(); i++)
        {
            if (gameModeCode == (((GameMode)gameModes.get(i)).modeId))
            {
                return ((GameMode)gameModes.get(i)).modeName;
            }
        }
        return "";
    }

    public static Level getNextLevel()
    {
        if (levelsLocked)
        {
            return null;
        }
        // Uses list position rather than id; returns null when levels are locked or the current
        // level is the last entry.
        int curLevel = levels.indexOf(currentLevel);
        if (curLevel == levels.size() - 1)
        {
            return null;
        }
        return (Level)levels.get(curLevel + 1);
    }

    /**
     * Replaces the mode list each time; lookups by id depend on this order only for which match is
     * found first.
     */
    public static void initGameModes()
    {
        gameModes = new ArrayList();
        gameModes.add(new GameMode(1001));
        gameModes.add(new GameMode(1002));
        gameModes.add(new GameMode(1004));

        gameModes.add(new GameMode(1005));
        gameModes.add(new GameMode(1007));
        gameModes.add(new GameMode(1006));
        gameModes.add(new GameMode(1008));
        gameModes.add(new GameMode(1009));
    }

    public static void startGame(int pType)
    {
        initGameModes();
        setGameType(pType);
        // Type 1 loads the story levels and type 2 sets up survival; any other value loads
        // nothing.
        if (pType == 1)
        {
            loadLevels();
        }
        else if (pType == 2)
        {
            initSurvivalMode();
        }
        initialized = true;
        levelsLocked = false;
        AreaInfo.loadAreas();
        //minlimit, maxlimit : for missionIds
        createMissionPool(Game.defaultFrameLimit, Game.defaultTimeoutSeconds);
    }

    public static void applyStoryData()
    {
        // Each story entry is matched to a level by name, ignoring case; entries without a
        // matching level are skipped.
        if (storyJson == null)
        {
            return;
        }
        JsonValue storyNode = storyJson.get("story");
        int levelsCount = storyNode.size;
        for (int i = 0; i < levelsCount; i++)
        {
            JsonValue levelNode = storyNode.get(i);
            Level l = getLevelByName(levelNode.name);
            if (l != null)
            {
                Level.loadFromJson(levelNode, l);
            }
        }
        // Cleared after use so the story data is applied only once.
        storyJson = null;
    }

    // expands the old rank key so that each split range gets one rank entry per level
    public static String splitRankKey(StringBuffer previousRankbuffer)
    {
        // The first four characters of the old key are dropped before expanding.
        String previousRankKey = previousRankbuffer.substring(4);

        JsonValue jv = new JsonReader().parse(Gdx.files.internal("jsonFiles/levelSplit.json"));
        String[] temp;
        int i = 0;
        int start = 0;
        int end = 0;
        int previousEnd = 0;
        String compressedKey = "";
        String newRankKey = "";
        int len = previousRankKey.length();
        while (start < len)
        {
            // Each entry of levelSplit.json is "area-mission" and marks the level index where a
            // compressed range ends.
            temp = Utility.splitString(jv.getString(i), "-");
            int newend = getLevelIndex(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
            end = start + 2;
            compressedKey = previousRankKey.substring(start, end);

            // The two-character rank is repeated once per level in the range: with range ends 3
            // and 7, "0201" becomes "02" three times then "01" four times.
            for (int j = 0; j < newend - previousEnd; j++)
            {
                newRankKey += compressedKey;
            }

            start = end;
            i++;
            previousEnd = newend;
        }

        // The old key is removed and the expanded one saved under the _NEW key, so the conversion
        // runs at most once.
        Storage.remove("InGameRankKeyEpisode1");
        Storage.saveValue("InGameRankKeyEpisode1_NEW", newRankKey);
        return newRankKey;
    }

}
