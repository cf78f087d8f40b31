/*
 * Holds the local player's profile, Ludo and Snakes and Ladders statistics and skin choices in
 * static fields. load() reads them from Storage, and most setters and every add* method write
 * their own Storage key at once. Win and loss methods move a signed streak that is turned from 0
 * into 1 or -1, track the best streak per mode and may clamp a loss through a streak cap table set
 * by RemoteConfigReader. They then recompute the rank from rankThresholds. load() must run first,
 * since it fills rankThresholds from a local JSON file that RemoteConfigReader.loadRanks can later
 * overwrite. Board skins follow a trial flow: setEquippedBoardSkin changes the skin in memory, and
 * saveTriedSkinData or saveEditedBoardSkin keeps or undoes it.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

public class PlayerDataLudoGame {
    public static String playerName;
    public static String avatar;
    public static String country;
    /**
     * Counters mirrored to Storage keys of the same names. streak and streakSnL are signed, and
     * every win and loss method turns a zero result into 1 or -1. The two maxReached fields hold
     * the highest streak seen per mode.
     */
    public static int kills, deaths, wins, losses, streak, snakes, ladders, winsSnL, lossesSnL, streakSnL, maxReachedStreakLudo, maxReachedStreakSnl;
    public static String equippedDiceSkin;
    public static String pendingPlayerAvatar;
    public static String pendingPlayerName;
    public static String equippedBoardSkin;
    public static boolean skinTrialAvailable;
    public static String previousBoardSkin;
    public static boolean freeSkinAvailable;
    /**
     * Streak cap tables keyed by a single streak such as "5" or a range such as "7-9". They are
     * set by RemoteConfigReader.loadMiscValues, and null means losses are not clamped.
     */
    public static JSONObject streakCapValuesLudo;
    public static JSONObject streakCapValuesSnl;

    /**
     * Maps rank index, from 1 up, to the point total needed to pass it. load() fills it from the
     * local file, and RemoteConfigReader.loadRanks overwrites it index by index.
     */
    public static DictionaryKeyValue rankThresholds = new DictionaryKeyValue();
    /**
     * 1-based rank index, recomputed by updateRankIndex at the end of load() and after each win or
     * loss.
     */
    public static int currentRankIndex = 1;
    public static JSONObject playerRankJson;
    public static int killTutorialCount = 20;
    public static String rateMeCondition = "3-even";

    public static NumberPool maleNamePool, femaleNamePool;
    public static String[] maleFakeNames, femaleFakeNames;

    public static void load() {
        // A missing name defaults to "Player" plus the first three characters of GameManager.uuid,
        // so uuid must be set before load() runs.
        playerName = Storage.getValue("name", "Player"+GameManager.uuid.substring(0,3));
        avatar = Storage.getValue("avatar", "avatar/avatar11");
        country = Storage.getValue("country", "not_set");

        streak = Integer.parseInt(Storage.getValue("streak", "1"));
        streakSnL = Integer.parseInt(Storage.getValue("streakSnL", "1"));
        // With no stored maximum, the maximum starts at the current streak read just above.
        maxReachedStreakLudo = Integer.parseInt(Storage.getValue("maxReachedStreakLudo", streak+""));
        maxReachedStreakSnl = Integer.parseInt(Storage.getValue("maxReachedStreakSnl", streakSnL+""));
        // A stored 0 is read back as 1, matching the zero handling in the win methods.
        if(streak == 0) streak = 1;
        if(streakSnL == 0) streakSnL = 1;



        kills = Integer.parseInt(Storage.getValue("kills", "0"));
        deaths = Integer.parseInt(Storage.getValue("deaths", "0"));
        wins = Integer.parseInt(Storage.getValue("wins", "0"));
        losses = Integer.parseInt(Storage.getValue("losses", "0"));

        ladders = Integer.parseInt(Storage.getValue("ladders", "0"));
        snakes = Integer.parseInt(Storage.getValue("snakes", "0"));

        winsSnL = Integer.parseInt(Storage.getValue("winsSnL", "0"));
        lossesSnL = Integer.parseInt(Storage.getValue("lossesSnL", "0"));

        equippedDiceSkin = Storage.getValue("equippedDiceSkin", "default");
        equippedBoardSkin = Storage.getValue("equippedBoardSkin", "default");
        // Neither flag is read from Storage; each call to load() sets both to true.
        skinTrialAvailable = true;
        freeSkinAvailable = true;

        try {
            // Each line of the file becomes one name. A read failure leaves that pool, and any
            // pool after it, null, so the getRandom*Name methods fall back to generated names.
            maleFakeNames = LoadResources.readText("Configs/fakeNamesMale.txt").split("\n");
            maleNamePool = new NumberPool(maleFakeNames);

            femaleFakeNames = LoadResources.readText("Configs/fakeNamesFemale.txt").split("\n");
            femaleNamePool = new NumberPool(femaleFakeNames);
            Debug.print("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try{
            // The rank file must hold keys "1" to "n" with integer values. A missing or
            // non-integer key stops the loop, and the thresholds stored before it stay.
            playerRankJson = new JSONObject(LoadResources.readText("jsonFiles/ludo/playerRank.json"));

            for(int i = 0; i < playerRankJson.length(); i++){
                rankThresholds.put(i+1, playerRankJson.getInt(i+1+""));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Runs last so the rank reflects the counters just read.
        updateRankIndex();
    }

    public static void updateRankIndex() {
        // Rank points weigh wins and losses of both game modes
        int playerRC = (wins * 8 )+ (losses * 2)+(winsSnL * 6)+ lossesSnL;

        int calculatedRankIndex = 1;

        // Scans upward from the current index and keeps the last index whose threshold is strictly
        // below the points, stopping at the first one that is not. Example, starting from index 1
        // with thresholds 1:0, 2:50, 3:120: 10 wins and 5 losses give 80 + 10 = 90 points, indices
        // 1 and 2 pass, and the rank becomes 2. Exactly 50 points would not pass index 2.
        for(int i = currentRankIndex; i <= rankThresholds.size(); i++){
            if((Integer) rankThresholds.get(i) < playerRC){
                calculatedRankIndex = i;
            }else{
                break;
            }
        }

        currentRankIndex = calculatedRankIndex;
    }

    public static void addLudoWin(){
        // The streak only grows once the win count, taken before this win, reaches
        // LudoPlayer.dumbAiWinsThreshold. With a threshold of 3, the wins that bring the count
        // from 0 to 3 leave the streak alone.
        if(getWins() >= LudoPlayer.dumbAiWinsThreshold) streak++;
        // A streak of -1 reaches 0 after the increment and is lifted here to 1.
        if(streak == 0) streak = 1;
        wins++;
        if(streak > maxReachedStreakLudo) {
            maxReachedStreakLudo = streak;
            Storage.saveValue("maxReachedStreakLudo", maxReachedStreakLudo+"");
        }
        Storage.saveValue("wins", wins+"");
        Storage.saveValue("streak", streak+"");
        updateRankIndex();
    }

    public static void addSnLWin(){
        // Unlike Ludo, every Snakes and Ladders win counts toward the streak, with no wins
        // threshold.
        winsSnL++;
        Storage.saveValue("winsSnL", winsSnL+"");
        streakSnL++;
        if(streakSnL > maxReachedStreakSnl){
            maxReachedStreakSnl = streakSnL;
            Storage.saveValue("maxReachedStreakSnl", maxReachedStreakSnl+"");
        }

        // The maximum is compared before this zero check, so a streak that went from -1 to 0 is
        // saved as 1.
        if(streakSnL == 0) streakSnL = 1;

        Storage.saveValue("streakSnL", streakSnL+"");
        updateRankIndex();
    }

    public static void addLudoLoss(){
        if(getWins() >= LudoPlayer.dumbAiWinsThreshold) {
            // A counted loss lowers the streak by two and skips zero: from 2 it reaches 0, which
            // becomes -1 below.
            streak -= 2;
            if(streakCapValuesLudo != null){
                // The cap is looked up by the stored best streak, not the current one. With a cap
                // table {"7-9": 5}, a best of 8 and a streak of 6, the loss gives 4, which is
                // raised to 5. When no key matches, findStreakCap returns -9999999, so no clamp
                // happens.
                int keyValue = findStreakCap(streakCapValuesLudo, Integer.parseInt(Storage.getValue("maxReachedStreakLudo", streak+"")));
                if(streak <= keyValue) streak = keyValue;
            }
        }

        if(streak == 0) streak = -1;


        losses++;
        Storage.saveValue("losses", losses+"");
        Storage.saveValue("streak", streak+"");
        updateRankIndex();
    }

    public static void addSnLLoss(){
        lossesSnL++;
        Storage.saveValue("lossesSnL", lossesSnL+"");
        // Every Snakes and Ladders loss lowers the streak by two. The cap below works as in
        // addLudoLoss, using the stored Snakes and Ladders best streak.
        streakSnL -= 2;

        if(streakCapValuesSnl != null){
            int keyValue = findStreakCap(streakCapValuesSnl, Integer.parseInt(Storage.getValue("maxReachedStreakSnl", streakSnL+"")));
            if(streakSnL <= keyValue) streakSnL = keyValue;
        }

        if(streakSnL == 0) streakSnL = -1;
        Storage.saveValue("streakSnL", streakSnL+"");
        updateRankIndex();
    }

    /**
     * Returns the cap of the first key that matches, in the JSONObject's own key order; "min-max"
     * keys match inclusively, and the streak parameter hides the static field. A key that fails to
     * parse, such as one starting with a minus sign, ends the scan with -9999999, which the loss
     * methods never clamp to.
     */
    public static int findStreakCap(JSONObject jsonObject, int streak) {
        try {
            Iterator<String> keys = jsonObject.keys();

            while (keys.hasNext()) {
                String key = keys.next();

                if (key.contains("-")) {
                    // Range key such as "7-9"
                    String[] parts = key.split("-");
                    int min = Integer.parseInt(parts[0]);
                    int max = Integer.parseInt(parts[1]);
                    if (streak >= min && streak <= max) {
                        return jsonObject.getInt(key);
                    }
                } else {
                    // Key for a single streak value
                    int exact = Integer.parseInt(key);
                    if (streak == exact) {
                        return jsonObject.getInt(key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -9999999;
    }

    public static String getPlayerName() {
        return playerName;
    }

    /**
     * Names come from the NumberPool built over the female name file. If that file failed to load,
     * a "Player" name with a number from randomIntInRange(100, 200) is made instead.
     */
    public static String getRandomFemaleName(){
        if(femaleNamePool != null) {
            return (String) femaleNamePool.getNext();
        }
        return "Player"+ PlatformService.randomIntInRange(100, 200);
    }

    /**
     * Same fallback as getRandomFemaleName, using the male pool.
     */
    public static String getRandomMaleName(){
        if(maleNamePool != null) {
            return (String) maleNamePool.getNext();
        }
        return "Player"+ PlatformService.randomIntInRange(100, 200);

    }

    public static String getAvatar() {
        return avatar;
    }

    public static void setPlayerName(String playerName2) {
        playerName = playerName2;
        Storage.saveValue("name", playerName);
    }

    public static void setAvatar(String a) {
        avatar = a;
        Storage.saveValue("avatar", avatar);
    }

    public static int getKills(){
        return kills;
    }

    public static int getDeaths(){
        return deaths;
    }

    public static int getWins(){
        return wins;
    }

    public static String getEquippedDiceSkin() {
        return equippedDiceSkin;
    }

    public static void setEquippedDiceSkin(String skin) {
        equippedDiceSkin = skin;
        Storage.saveValue("equippedDiceSkin", skin);
    }

    public static int getLosses() {
        return losses;
    }

     public static int getStreak(){
        return streak;
    }

    public static int getSnakes() {
        return snakes;
    }

    public static int getLadders() {
        return ladders;
    }

    public static void addKill(){
        kills++;
        Storage.saveValue("kills", kills+"");
    }
    public static void addDeath(){
        deaths++;
        Storage.saveValue("deaths", deaths+"");
    }

    public static void addLadder(){
        ladders++;
        Storage.saveValue("ladders", ladders+"");
    }

    public static void addSnakeBite(){
        snakes++;
        Storage.saveValue("snakes", snakes+"");
    }

    public static int getStreakSnL() {
        return streakSnL;
    }

    public static int getWinsSnL() {
        return winsSnL;
    }

    public static int getLossesSnL() {
        return lossesSnL;
    }

    public static String getCountry() {
        return country;
    }

    public static void setCountry(String c){
        country = c;
        Storage.saveValue("country", country);
    }

    /**
     * The pending name and avatar live only in memory and are never written to Storage here;
     * resetPendingProperties clears both.
     */
    public static void setPendingPlayerName(String name){
        pendingPlayerName = name;
    }

    public static void setPendingPlayerAvatar(String avatar){
        pendingPlayerAvatar = avatar;
    }

    public static String getPendingPlayerName(){
        return pendingPlayerName;
    }

    public static String getPendingPlayerAvatar(){
        return pendingPlayerAvatar;
    }

    public static void resetPendingProperties(){
        pendingPlayerName = null;
        pendingPlayerAvatar = null;
    }

    /**
     * Starts a skin trial: remembers the old skin for saveEditedBoardSkin and changes the skin in
     * memory only, without saving it.
     */
    public static void setEquippedBoardSkin(String skin) {
        skinTrialAvailable = true;
        previousBoardSkin = getEquippedBoardSkin();
        equippedBoardSkin = skin;
    }

    public static String getEquippedBoardSkin() {
        return equippedBoardSkin;
    }

    public static boolean isSkinTrialAvailable() {
        return skinTrialAvailable;
    }

    /**
     * Keeps the trial skin by saving it and clearing the trial flag. The exception is "fort",
     * which runs saveFreeSkinData and sets the flag back to true.
     */
    public static void saveTriedSkinData(String skin){
        skinTrialAvailable = false;
        equippedBoardSkin = skin;
        if(skin.equals("fort")) {
            saveFreeSkinData();
        }
        Storage.saveValue("equippedBoardSkin", skin);
    }

    /**
     * Both flags change in memory only; the two marker keys are written, but load() does not read
     * them back.
     */
    public static void saveFreeSkinData(){
        skinTrialAvailable = true;
        freeSkinAvailable = true;
        Storage.saveValue("triedSkinOnce", "true");
        Storage.saveValue("hasEquippedFreeSkinOnce", "true");
    }

    /**
     * Undoes a trial started by setEquippedBoardSkin by restoring the remembered skin in memory,
     * so Storage keeps its saved equippedBoardSkin. Does nothing when no skin is remembered.
     */
    public static void saveEditedBoardSkin(){
        if(previousBoardSkin != null) {
            skinTrialAvailable = true;
            equippedBoardSkin = previousBoardSkin;
            previousBoardSkin = null;
            Storage.saveValue("triedSkinOnce", "true");
        }
    }

    /** Ludo games finished, won or lost. */
    public static int getLudoGamesPlayed() {
        return wins + losses;
    }

    /** Snakes and Ladders games finished, won or lost. */
    public static int getSnakeGamesPlayed() {
        return winsSnL + lossesSnL;
    }

    /**
     * Drops the rank JSON, which only load() reads; the stats, name pools and rank thresholds
     * stay, as load() runs once per process.
     */
    public static void deallocate() {
        playerRankJson = null;
    }

    public static int getMaxDefaultCoins() {
        return 20;
    }

    /**
     * Reports freeSkinAvailable, which load() and saveFreeSkinData both set to true.
     */
    public static boolean hasUsedFreeSkin() {
        return freeSkinAvailable;
    }
}
