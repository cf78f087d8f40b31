/*
 * Tests how matchmaking picks an opponent tier from remote JSON, keyed either by the player's win
 * streak or by the PvP entry amount. TIER builds one tier that holds a single opponent pool for
 * each of 2, 4, 5 and 6 players, and tier() fills all four with the same name. A key "a|b" covers
 * a to b inclusive and a single number covers one value. info() reads the expected
 * per-player-count entry straight from the loaded table, so assertSame checks that the picker
 * returns that very object.
 */
package com.taltavik.newgameproject.matchmaking;

import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.platform.DesktopPlatformUtilities;
import com.taltavik.platform.GameGDX;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class MatchMakingTierTest {
    private static final String TIER = "{\"2_players\":{\"opponents\":{\"1\":{\"pool\":[\"%s\"],\"playerLuckPool\":[\"playerNormal\"]}}},"
            + "\"4_players\":{\"opponents\":{\"1\":{\"pool\":[\"%s\"],\"playerLuckPool\":[\"playerNormal\"]}}},"
            + "\"5_players\":{\"opponents\":{\"1\":{\"pool\":[\"%s\"],\"playerLuckPool\":[\"playerNormal\"]}}},"
            + "\"6_players\":{\"opponents\":{\"1\":{\"pool\":[\"%s\"],\"playerLuckPool\":[\"playerNormal\"]}}}}";

    private static String tier(String opponent) {
        return String.format(TIER, opponent, opponent, opponent, opponent);
    }

    @Before
    public void setUp() {
        Gdx.files = new HeadlessFiles();
        new GameGDX(new DesktopPlatformUtilities());
    }

    /** Remote tiers by win streak: a range key covers each streak, streaks past the ends clamp,
     *  a streak in a gap falls back to the bundled tiers. */
    @Test
    public void streakTierSelection() throws Exception {
        // reset drops remote tiers left from earlier; loadDefaults loads the bundled tiers that a
        // gap in the streak keys falls back to.
        MatchMakingLogic.reset();
        MatchMakingLogic.loadDefaults();
        MatchMakingLogic.loadRemote(new JSONObject("{\"winStreak_1|3\":" + tier("low_AIUnlucky")
                + ",\"winStreak_6\":" + tier("hard_AIUnlucky") + "}"));
        // Each pair is {streak, key of the expected table entry}: 2 and 3 are inside 1|3, which is
        // stored under 1; 0 is below the lowest key and clamps to 1; 40 is past 6 and clamps to 6.
        int[][] cases = {{2, 1}, {0, 1}, {3, 1}, {6, 6}, {40, 6}};
        for (int[] c : cases) {
            PlayerDataLudoGame.streak = c[0];
            assertSame("streak " + c[0], info(MatchMakingLogic.remoteStreakInfos, c[1], 4), MatchMakingLogic.pickRemoteInfo(4));
        }
        // 4 lies between the ranges 1-3 and 6, so the pick for 2 players is the bundled default.
        PlayerDataLudoGame.streak = 4;
        assertSame(MatchMakingLogic.pickDefaultInfo(2), MatchMakingLogic.pickRemoteInfo(2));
        // Clears the remote tiers so later tests do not pick from them.
        MatchMakingLogic.reset();
    }

    /** Entry-amount tiers: the amount picks its tier, amounts outside the keys clamp. */
    @Test
    public void entryAmountTierSelection() throws Exception {
        MatchMakingEntryAmountLogic.loadRemote(new JSONObject("{\"100|200\":" + tier("a") + ",\"500\":" + tier("b") + "}"));
        // 150 is inside 100|200; 10 clamps up to 100 and 9000 clamps down to 500.
        int[][] cases = {{150, 100}, {10, 100}, {500, 500}, {9000, 500}};
        for (int[] c : cases) {
            PvpGameSettings.setEntryConfig(c[0], 0);
            assertSame("amount " + c[0], info(MatchMakingEntryAmountLogic.remoteEntryInfos, c[1], 2),
                    MatchMakingEntryAmountLogic.pickRemoteInfo(2));
        }
        // The remote entry table is static, so it is emptied for later tests.
        MatchMakingEntryAmountLogic.remoteEntryInfos = null;
    }

    /**
     * An entry is either a streak tier or an entry-amount tier, and both keep their
     * per-player-count infos under infosByPlayerCount.
     */
    private static Object info(com.taltavik.platform.DictionaryKeyValue table, int key, int players) {
        Object tierInfo = table.get(key);
        if (tierInfo instanceof MatchMakingStreakInfo) {
            return ((MatchMakingStreakInfo) tierInfo).infosByPlayerCount.get(players);
        }
        return ((MatchMakingStreakEntryAmountIInfo) tierInfo).infosByPlayerCount.get(players);
    }
}
