/*
 * Loads the rank table from the internal file jsonFiles/ranks.json into a static array. Ranks are
 * numbered from 1 in file order, and every lookup subtracts 1 to index the array. loadRanks or
 * parseRanks must run before any getter, getRankCount or applyRankRewards, because until then
 * ranks is null. A rank number outside 1 to the rank count throws ArrayIndexOutOfBoundsException.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayerRankInfo {
    public static Rank[] ranks;

    public static void clearRanks() {
        ranks = null;
    }

    /**
     * Hands each rank's unlock list to InformationCenter. Failures are caught per rank so that one
     * bad entry does not stop the rest.
     */
    public static void applyRankRewards() {
        for (int i = 0; i < ranks.length; i++) {
            try {
                Rank rankData = ranks[i];
                InformationCenter.setRankUnlocks(rankData.unlocks, rankData.rankNumber);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    public static int getRankCount() {
        return ranks.length;
    }

    public static String getRankName(int rankNumber) {
        return ranks[rankNumber - 1].name;
    }

    public static DictionaryKeyValue getRankRewards(int rankNumber) {
        return ranks[rankNumber - 1].rewards;
    }

    public static String[] getRankUnlocks(int rankNumber) {
        return ranks[rankNumber - 1].unlocks;
    }

    public static float getRankXp(int rankNumber) {
        return ranks[rankNumber - 1].xp;
    }

    public static void loadRanks() {
        JsonValue rootJson = new JsonReader().parse(Gdx.files.internal("jsonFiles/ranks.json"));
        parseRanks(rootJson);
    }

    /**
     * The rank array is taken as the first child of the root value. Name and XP are required, and
     * a missing one throws NullPointerException. Rewards and Unlocks are optional and become an
     * empty dictionary or an empty array.
     */
    public static void parseRanks(JsonValue json) {
        JsonValue rankArray = json.child();

        int rankCount = rankArray.size;
        ranks = new Rank[rankCount];

        for (int i = 0; i < rankCount; i++) {
            JsonValue rank = rankArray.get(i);

            String name = rank.get("Name").asString().trim();
            float xp = Float.parseFloat(rank.get("XP").asString().trim());

            JsonValue rewardJson = rank.get("Rewards");
            DictionaryKeyValue rewards = new DictionaryKeyValue();
            if (rewardJson != null) {
                parseRewards(rewardJson, rewards);
            }

            JsonValue itemJson = rank.get("Unlocks");
            int itemCount = itemJson == null ? 0 : itemJson.size;
            String[] items = new String[itemCount];

            if (itemJson != null) {
                parseUnlocks(itemJson, items);
            }

            // The rank number is the 1-based position, not a value from the file.
            ranks[i] = new Rank(i + 1, xp, name, rewards, items);
        }
    }

    /**
     * Each child's key becomes the reward code and its string value the count, the pair that
     * PlayerProfile.giveReward expects.
     */
    public static void parseRewards(JsonValue json, DictionaryKeyValue rewards) {
        for (int j = 0; j < json.size; j++) {
            JsonValue reward = json.get(j);
            rewards.put(reward.name, reward.asString());
        }
    }

    public static void parseUnlocks(JsonValue json, String[] items) {
        for (int j = 0; j < json.size; j++) {
            items[j] = json.get(j).asString();
        }
    }

    public static class Rank {
        public int rankNumber;
        public float xp;
        public String name;
        public DictionaryKeyValue rewards;
        public String[] unlocks;

        public Rank(int rankNumber, float xp, String name, DictionaryKeyValue rewards, String[] items) {
            this.rankNumber = rankNumber;
            this.xp = xp;
            this.name = name;
            this.rewards = rewards;
            this.unlocks = items;
        }

        @Override
        public String toString() {
            return rankNumber + " " + name + " " + xp;
        }
    }
}
