/*
 * Holds the settings of one game level, read from a JSON node, and checks whether the player's
 * guns are strong enough for it. create builds a Level, has loadFromJson fill every field (falling
 * back to defaults for missing keys), then sets the unlocked flag and a scale override.
 * loadFromJson calls parseCustomerStack to turn the customer stack string into per-stack customer
 * lists and a plain count text. The static missionNames list is shared by every loaded level and
 * gathers each distinct pathMission. needsGunSetup reads the current level and game mode from
 * LevelInfo and compares equipped gun ammo or power against them.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class Level {
    public static int levelCounter = 0;
    /**
     * Shared across all levels: loadFromJson adds each pathMission not yet present and re-sorts
     * the list after every load.
     */
    public static ArrayList missionNames = new ArrayList();
    public int id;
    /**
     * originalName keeps the displayName read from JSON so resetDisplayName can restore it after
     * setDisplayName changes the shown name.
     */
    public String originalName, world, displayName, musicPath, area, pathArea, mission, missionTitle, levelName, pathMission, formation;
    public Objective objective = Objective.amount;
    public Level.MODE mode;
    public boolean dirty, unlocked, hidden;
    public boolean cleared;
    public float dishesToServe, waitingTime;
    /**
     * Countdown Timer For The Level. Timer Start Time!
     */
    public float levelTime;
    /**
     * Number Of Customers To Serve In The Level.
     */
    public float customersToServe;
    /**
     * Light Or Dark Shadow To Render.
     */
    public boolean lightShadow;
    /**
     * Default of 1 applies only before loading, because loadFromJson reads "staminaRequired" with
     * a default of "0".
     */
    public int staminaRequired = 1;
    public boolean isBossLevel;
    public boolean lastMission;
    public float initialTimer, tutorialIdleTime, tutorialAfterClickTime, priceGoal;
    /**
     * Raw spawner strings: customerStack is pipe-separated, the others are ranges such as "1-1" or
     * "10-10", kept unparsed here.
     */
    public String customerStack, timerForCustomer, noOfOrders, intervalBetweenSpawn, intervalBetweenStack;
    public int[] slotCounts = new int[4];
    public int chefTableSlots;
    public int tableTheme;
    public int customerCount;
    /**
     * isHardArea is set when area is 5 or higher, and setUnlocked then ignores every call for this
     * level.
     */
    public boolean isHardArea, hasSubOrders;
    public String customerStackText;
    public String[] customerFolderOrder, customerFolder, customerAutoSit;
    /**
     * stackLists maps a stack index to its customer list; objectProperties uses lower-cased object
     * names, while glowVFXValues and coverValues keep the name's case from JSON.
     */
    public DictionaryKeyValue stackLists, tableOrientation, objectProperties, glowVFXValues, coverValues;
    /**
     * Default 2, replaced by "updateRectScale" from JSON and then by create's fixed 1.5 for area 2
     * mission 5 and area 3 mission 1.
     */
    public float updateRectScale = 2;
    public int limitSpawnedCustomers, area2;
    public boolean removeDeco;
    public boolean forceNonDuplicateCustomers;
    public boolean useRandomSequence;
    public int cellWidth;
    public int cellHeight;
    public JsonValue orders, bannedOrders, tutorialHandTimerOrder, assistantProperties;
    public String spareText1;
    public int spareInt;
    public String spareText2, spareText3, spareText4;
    public int riflePower, pistolPower, meleePower;
    public String meleeRecommended, pistolRecommended, rifleRecommended1, rifleRecommended2;
    public int pistolAmmoLimit, primaryAmmoLimit, meleeAmmoLimit;
    // Quick shop: -1 disabled, 0 locked with a hint, above 0 open.
    public int shopState = -1;
    public JsonValue stageList;

    public Level(int id2) {
        this.id = id2;
    }

    /**
     * Returns the default when the node itself is null as well as when the label is missing, so an
     * absent "customerSpawner" block yields all defaults.
     */
    public static String readString(JsonValue value, String label, String defaultString) {
        if (value != null && value.has(label)) {
            return value.getString(label);
        }

        return defaultString;
    }

    /**
     * Returns true when no primary gun sits in slot 0. Otherwise it checks either ammo status or
     * gun power, depending on mode. Because && binds tighter than ||, each second-slot test
     * applies only when "secondPrimaryGunSlot" is unlocked and a gun is present there.
     */
    public static boolean needsGunSetup() {
        Level level = LevelInfo.getCurrentLevel();

        if (GunSlotAndEquip.getPrimaryGunAt(0) == null) {
            return true;
        }

        GameMode gameMode = LevelInfo.currentGameMode;
        int modeId = gameMode.modeId;
        // Every mode id except 1004 and 1008 uses the level's thresholds or ammo state; those two
        // ids skip to the mode-wide thresholds below.
        if (1004 != modeId && 1008 != modeId) {
            // Ammo check: any slot whose status is not exactly "ok" requires setup, whatever the
            // power values.
            if (gameMode.checkGunStatus) {
                return !GunSlotAndEquip.getGunAmmoStatus(GunSlotAndEquip.getPrimaryGunAt(0).name).equals("ok")
                        || !InformationCenter.isLocked("secondPrimaryGunSlot")
                        && GunSlotAndEquip.getPrimaryGunAt(1) != null
                        && !GunSlotAndEquip.getGunAmmoStatus(GunSlotAndEquip.getPrimaryGunAt(1).name).equals("ok")
                        || !GunSlotAndEquip.getGunAmmoStatus(GunSlotAndEquip.getMeleeGunAt(0).name).equals("ok")
                        || !GunSlotAndEquip.getGunAmmoStatus(GunSlotAndEquip.getMeleeGunName()).equals("ok");
            }
            // Without a current level there is nothing to compare power against, so no setup is
            // requested.
            if (level == null) {
                return false;
            }
            // A gun is too weak when its power is at most the threshold divided by 1.6, e.g.
            // riflePower 160 gives 100, so power 100 needs setup and 101 does not. Melee slot 0 is
            // compared with pistolPower, the melee gun name with meleePower.
            return InformationCenter.getPower(GunSlotAndEquip.getPrimaryGunAt(0).name) <= level.riflePower / 1.6f
                    || !InformationCenter.isLocked("secondPrimaryGunSlot")
                    && GunSlotAndEquip.getPrimaryGunAt(1) != null
                    && InformationCenter.getPower(GunSlotAndEquip.getPrimaryGunAt(1).name)
                    <= level.riflePower / 1.6f
                    || InformationCenter.getPower(GunSlotAndEquip.getMeleeGunAt(0).name) <= level.pistolPower / 1.6f
                    || InformationCenter.getPower(GunSlotAndEquip.getMeleeGunName()) <= level.meleePower / 1.6f;
        }
        // Modes 1004 and 1008 compare against the game mode's own power thresholds
        return InformationCenter.getPower(GunSlotAndEquip.getPrimaryGunAt(0).name) <= LevelInfo.currentGameMode.riflePower / 1.6f
                || !InformationCenter.isLocked("secondPrimaryGunSlot")
                && GunSlotAndEquip.getPrimaryGunAt(1) != null
                && InformationCenter.getPower(GunSlotAndEquip.getPrimaryGunAt(1).name)
                <= LevelInfo.currentGameMode.riflePower / 1.6f
                || InformationCenter.getPower(GunSlotAndEquip.getMeleeGunAt(0).name) <= LevelInfo.currentGameMode.pistolPower / 1.6f
                || InformationCenter.getPower(GunSlotAndEquip.getMeleeGunName()) <= LevelInfo.currentGameMode.meleePower / 1.6f;
    }

    /**
     * Converts "mm:ss" into seconds, e.g. "02:30" gives 2*60+30 = 150. Text without a colon gives
     * 0, parts after the second field are ignored, and non-numeric parts throw
     * NumberFormatException.
     */
    public static float parseTime(String levelTime) {
        if (!levelTime.contains(":")) {
            return 0f;
        }

        String[] time = levelTime.split(":");
        String minutes = time[0];
        String seconds = time[1];

        return (Integer.parseInt(minutes) * 60) + Integer.parseInt(seconds);
    }

    /**
     * Fills level from one JSON level entry in a fixed order. "displayName" and "Mission" have no
     * default. Numbers arrive as strings and are parsed, so a malformed value throws and leaves
     * later fields unset.
     */
    public static void loadFromJson(JsonValue value, Level level) {
        level.displayName = value.getString("displayName");
        level.world = "1";
        level.levelName = value.name;

        // Area defaults to "1" and must be an integer string, since area2 and the hard-area flag
        // come from it.
        level.area = value.getString("area", "1");
        level.area2 = Integer.parseInt(level.area);
        if (level.area2 >= 5) {
            level.isHardArea = true;
        }
        level.mission = value.getString("Mission");

        level.missionTitle = ("Mission " + level.mission);
        level.tableTheme = value.getInt("tableTheme", 10);
        // pathArea and pathMission fall back to area and mission when their keys are absent.
        level.pathArea = value.getString("pathArea", level.area);
        level.pathMission = value.getString("pathMission", level.mission);
        level.formation = value.getString("formation", "formation1");
        // The result is discarded: a non-numeric mission throws here, before missionNames is
        // updated.
        Integer.parseInt(level.mission);
        if (!missionNames.contains(level.pathMission)) {
            missionNames.add(level.pathMission);
        }
        missionNames.sort();
        level.mode = Level.MODE.NORMAL;
        level.staminaRequired = Integer.parseInt(value.getString("staminaRequired", "0"));
        // With the debug flag set every level costs no stamina, overriding the JSON value.
        if (Game.isDebugSkipAds) {
            level.staminaRequired = 0;
        }
        if (value.has("updateRectScale")) {
            level.updateRectScale = (Float.parseFloat(value.getString("updateRectScale")));
        }
        level.riflePower = Integer.parseInt(value.getString("riflePower", "0"));
        level.removeDeco = (value.has("removeDeco"));
        level.pistolPower = Integer.parseInt(value.getString("pistolPower", "0"));
        level.meleePower = Integer.parseInt(value.getString("meleePower", "0"));
        level.meleeRecommended = value.getString("meleeRecommended", "0");
        level.pistolRecommended = value.getString("pistolRecommended", "0");
        level.rifleRecommended1 = value.getString("rifleRecommended1", "0");
        level.rifleRecommended2 = value.getString("rifleRecommended2", "0");
        // Boolean.parseBoolean gives true only for "true" in any case; any other text, including
        // "yes", gives false.
        level.isBossLevel = Boolean.parseBoolean(value.getString("isBossLevel", "false"));
        level.lastMission = Boolean.parseBoolean(value.getString("lastMission", "false"));
        level.dishesToServe = (Float.parseFloat(value.getString("dishesToServe", "0")));
        level.levelTime = (parseTime(value.getString("levelTime", "00:00")));
        level.customersToServe = (Float.parseFloat(value.getString("customersToServe", "0")));

        // Only the exact text "light" selects light shadows; a missing key or any other value
        // means dark.
        level.lightShadow = value.getString("shadowType", "dark").equals("light");
        // Defaults come from TutorialHand2 durations, and hasTutorialTimings compares against
        // these same values to tell whether JSON overrode both.
        level.tutorialIdleTime = (Float.parseFloat(value.getString("tutorialIdleTime", "" + TutorialHand2.defaultDuration)));
        level.tutorialAfterClickTime = (Float.parseFloat(value.getString("tutorialAfterClickTime", "" + TutorialHand2.shortDuration)));

        level.chefTableSlots = Integer.parseInt(value.getString("chefTableSlots", "2"));
        level.musicPath = value.getString("musicPath", "");

        level.originalName = level.displayName;
        // waitingTime is -1 when "waitingTime" is absent from the JSON.
        level.waitingTime = (Float.parseFloat(value.getString("waitingTime", "-1")));
        level.cellHeight = Integer.parseInt(value.getString("cellHeight", "0"));
        level.cellWidth = Integer.parseInt(value.getString("cellWidth", "0"));

        value.get("dustBin");

        level.orders = value.get("orders");
        level.bannedOrders = value.get("bannedOrders");
        level.tutorialHandTimerOrder = value.get("tutorialHandTimerOrder");
        // Comma-separated; left null when "customerFolder" is missing.
        if (value.has("customerFolder")) {
            level.customerFolder = value.get("customerFolder").asString().split(",");
        }
        // The text before the first underscore names the Objective constant. The default
        // "amount_hide" gives amount with hasSubOrders true, "time" gives time with no sub-orders,
        // and an unknown name throws IllegalArgumentException.
        String[] objectiveMissionSplit = readString(value, "objective", "amount_hide").split("_");
        level.objective = Objective.valueOf(objectiveMissionSplit[0]);
        if (objectiveMissionSplit.length > 1) {
            level.hasSubOrders = true;
        }
        // May be null; every read below goes through readString or a null check so defaults apply.
        JsonValue subStackIntervalValues = value.get("customerSpawner");
        level.initialTimer = (Float.parseFloat(readString(subStackIntervalValues, "initialTimer", "4")));
        level.customerCount = Integer.parseInt(readString(subStackIntervalValues, "customerCount", "50"));
        level.noOfOrders = readString(subStackIntervalValues, "noOfOrders", "1-1");
        level.timerForCustomer = readString(subStackIntervalValues, "timerForCustomer", "10-10");
        level.customerStack = readString(subStackIntervalValues, "customerStack", "1|2|2|3|3");
        // Parsed right away so stackLists and customerStackText match customerStack; the default
        // "1|2|2|3|3" yields text "1|2|2|3|3|" and no lists.
        level.parseCustomerStack(level.customerStack);
        level.intervalBetweenSpawn = readString(subStackIntervalValues, "intervalBetweenTwoCustomerSpawn", "3-3");
        level.intervalBetweenStack = readString(subStackIntervalValues, "intervalBetweenStack", "3-3");

        level.customerFolderOrder = new String[0];
        if (subStackIntervalValues != null) {
            if (subStackIntervalValues.get("customerFolderOrder") != null) {
                level.customerFolderOrder = subStackIntervalValues.get("customerFolderOrder").asStringArray();
            }
        }

        // Pipe-separated auto-sit entries; an empty array rather than null when the key or block
        // is missing.
        JsonValue caJV = subStackIntervalValues != null ? subStackIntervalValues.get("customerAutoSit") : null;
        if (caJV != null) {
            level.customerAutoSit = Utility.splitByDelimiter(caJV.asString(), "|");
        } else {
            level.customerAutoSit = new String[0];
        }

        // A trailing percent sign is stripped before parsing, so "50%" and "50" both give 50.0.
        level.priceGoal = Float.parseFloat(readString(subStackIntervalValues, "priceGoal", "50%").replace("%", ""));
        level.useRandomSequence = Boolean.parseBoolean(readString(subStackIntervalValues, "useRandomSequence", "false"));
        level.forceNonDuplicateCustomers = Boolean.parseBoolean(readString(subStackIntervalValues, "forceNonDuplicateCustomers", "true"));
        level.limitSpawnedCustomers = Integer.parseInt(readString(subStackIntervalValues, "limitSpawnedCustomers", "3"));
        level.tableOrientation = new DictionaryKeyValue();
        JsonValue tos = value.get("tableOrientation");
        int i = 0;
        // Each child's key is a table name and its string value a direction; tables not listed get
        // "right" from getTableOrientation.
        while (tos != null && i < tos.size) {
            String tableNo = tos.get(i).name;
            String direction = tos.get(i).asString();
            level.tableOrientation.put(tableNo, direction);
            i++;
        }

        level.objectProperties = new DictionaryKeyValue();
        level.glowVFXValues = new DictionaryKeyValue();
        level.coverValues = new DictionaryKeyValue();
        // Each entry is "property" or "property-flag", split on "-". Only the first two segments
        // are read, e.g. "solid-glowVFX_3" stores "solid", glow index 3; "solid-glowVFX" stores
        // index 1; "solid-cover" marks a cover.
        if (value.has("objectProperties")) {
            JsonValue.JsonIterator iter;
            iter = value.get("objectProperties").iterator();
            while (iter.hasNext()) {
                JsonValue probJV = iter.next();
                String objectName = probJV.name;
                String prop = probJV.asString();
                String[] propertyList = prop.split("-");
                // "---".split("-") yields an empty array, so the literal "---" is turned into a
                // one-element array to keep propertyList[0] valid.
                if (prop.equals("---")) {
                    propertyList = new String[]{"---"};
                }

                level.objectProperties.put(objectName.toLowerCase(), propertyList[0]);
                if (propertyList.length > 1) {
                    if (propertyList[1].contains("glowVFX")) {
                        if (propertyList[1].contains("_")) {
                            // The glow index is the number after the first underscore of the flag
                            // segment, so "glowVFX_2" gives 2.
                            int vfxIndex = Integer.parseInt(propertyList[1].split("_")[1]);
                            level.glowVFXValues.put(objectName, vfxIndex);
                        } else {
                            level.glowVFXValues.put(objectName, 1);
                        }
                    }
                    if (propertyList[1].contains("cover")) {
                        level.coverValues.put(objectName, 1);
                    }
                }

            }
        }
        level.assistantProperties = value.get("assistantProperties");
    }

    /**
     * Any exception from loadFromJson is printed and swallowed, and the partly filled level is
     * still returned. unlocked is assigned directly, not through setUnlocked, so hard-area levels
     * also get it here; with analytics disabled every level is unlocked.
     */
    public static Level create(int id, JsonValue levelInfo) {
        Level level = new Level(id);
        try {
            loadFromJson(levelInfo, level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        level.unlocked = !LevelInfo.isLevelLocked(level.id);

        if (!Game.isAnalyticsEnabled) {
            level.unlocked = true;
        }

        // These two area and mission pairs always use a scale of 1.5, overriding any JSON value.
        if (level.getArea().equalsIgnoreCase("2") && level.getMission().equalsIgnoreCase("5")) {
            level.updateRectScale = 1.5f;
        } else if (level.getArea().equalsIgnoreCase("3") && level.getMission().equalsIgnoreCase("1")) {
            level.updateRectScale = 1.5f;
        }
        return level;
    }

    public float getPriceGoal() {
        return priceGoal;
    }

    public String getName() {
        return levelName;
    }

    public int getShopState() {
        return shopState;
    }

    public int getStaminaRequired() {
        return staminaRequired;
    }

    public int getTableTheme() {
        return tableTheme;
    }

    public String getTimerForCustomer() {
        return timerForCustomer;
    }


    public boolean isLightShadow() {
        return lightShadow;
    }


    public boolean isForceNonDuplicateCustomers() {
        return forceNonDuplicateCustomers;
    }

    public boolean hasSubOrders() {
        return hasSubOrders;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Replaces stackLists on every call. Entries with "_" give a count and a comma list, others
     * only a count; e.g. "2|3_a,b|1" gives stackLists {1: [a, b]} and text "2|3|1|" with a
     * trailing pipe. Keys are positions in the split list, so plain entries leave gaps.
     */
    public final void parseCustomerStack(String customerStack) {
        stackLists = new DictionaryKeyValue();
        StringBuilder customerStackBuilder = new StringBuilder("");
        String[] stack = customerStack.split("\\|");

        for (int i = 0; i < stack.length; i++) {

            String stackString = stack[i];
            if (stackString.contains("_")) {
                String[] stackSplit = stackString.split("_");
                String stackCount = stackSplit[0];
                String[] list = stackSplit[1].split(",");

                ArrayList<String> customers = new ArrayList<>();
                for (int j = 0; j < list.length; j++) {
                    customers.add(list[j]);
                }
                customerStackBuilder.append(stackCount).append("|");
                stackLists.put(i, customers);
            } else {
                customerStackBuilder.append(stackString).append("|");
            }
        }

        customerStackText = customerStackBuilder.toString();
    }

    /**
     * Restores the JSON display name and clears the dirty flag in one step.
     */
    public void resetDisplayName() {
        setDisplayName(originalName);
        dirty = false;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setCleared(boolean cleared) {
        this.cleared = cleared;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getMission() {
        return mission;
    }

    public String getTitle() {
        return missionTitle;
    }

    public void setMissionTitle(String title) {
        this.missionTitle = title;
    }

    /**
     * Calls are ignored for hard-area levels, which keep the flag set by create.
     */
    public void setUnlocked(boolean unlocked) {
        if (isHardArea) {
            return;
        }
        this.unlocked = unlocked;
    }

    /**
     * True when coverValues has an entry for the name; matching uses the object name's case as
     * written in JSON.
     */
    public boolean hasCover(String propertyName) {
        return (Integer) coverValues.get(propertyName) != null;
    }

    /**
     * True only when both tutorial times differ from their defaults; overriding just one still
     * returns false.
     */
    public boolean hasTutorialTimings() {
        return (tutorialIdleTime != TutorialHand2.defaultDuration) && (tutorialAfterClickTime != TutorialHand2.shortDuration);
    }

    public String getArea() {
        return area;
    }

    public JsonValue getBannedOrders() {
        return bannedOrders;
    }

    /**
     * Returns -1 when the object has no glow flag, otherwise the parsed index (1 when none was
     * given).
     */
    public int getGlowVFXValue(String propertyName) {
        Integer value = (Integer) glowVFXValues.get(propertyName);
        if (value == null) {
            return -1;
        }
        return value;
    }

    public String[] getCustomerAutoSit() {
        return customerAutoSit;
    }

    public int getCustomerCount() {
        return customerCount;
    }

    public String getCustomerStackText() {
        return customerStackText;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getWorld() {
        return world;
    }

    public String[] getCustomerFolderOrder() {
        return customerFolderOrder;
    }

    public String getFormation() {
        return formation;
    }

    public int getId() {
        return id;
    }

    public float getInitialTimer() {
        return this.initialTimer;
    }

    public String getIntervalBetweenStack() {
        return intervalBetweenStack;
    }

    public String getIntervalBetweenSpawn() {
        return intervalBetweenSpawn;
    }

    public float getLevelTime() {
        return levelTime;
    }

    public int getLimitSpawnedCustomers() {
        return limitSpawnedCustomers;
    }

    public String getNoOfOrders() {
        return noOfOrders;
    }

    public Objective getObjective() {
        return objective;
    }

    public JsonValue getOrders() {
        return orders;
    }

    /**
     * Tables without an entry in "tableOrientation" face "right".
     */
    public String getTableOrientation(String tableName) {
        String str = (String) tableOrientation.get(tableName);
        if (str != null) {
            return str;
        }
        return "right";
    }

    public String getPathArea() {
        return pathArea;
    }

    public String getPathMission() {
        return pathMission;
    }

    @Override
    public String toString() {
        // world is always "1" after loading, so this yields "1-" followed by the current display
        // name.
        return "" + world + "-" + getDisplayName();
    }

    /**
     * Constant names must match the lower-case text before the underscore in the JSON "objective"
     * value.
     */
    public enum Objective {
        time, customer, amount;

        public static Objective[] all() {
            return new Objective[]{time, customer, amount};

        }
    }

    /**
     * loadFromJson always assigns NORMAL, the only constant.
     */
    public static enum MODE {
        NORMAL;

        public static MODE[] all() {
            return new MODE[]{NORMAL};
        }
    }
}
