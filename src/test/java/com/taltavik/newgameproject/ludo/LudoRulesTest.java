/*
 * Unit tests for Ludo rule pieces that need no render loop: how a luck profile parses its streak
 * ranges, how profiles are looked up by name, how game-mode setters switch the top-level mode, and
 * how a win count turns into a rank. Each test first gives Gdx a headless file backend and builds
 * a GameGDX so bundled JSON can be read. The settings, rank data and profile list are static, so
 * each test sets the values it asserts on.
 */
package com.taltavik.newgameproject.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.platform.DesktopPlatformUtilities;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LoadResources;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class LudoRulesTest {

    @Before
    public void setUp() {
        // Resource reads go through Gdx.files, so headless file access is installed before GameGDX
        // is built or anything loads.
        Gdx.files = new HeadlessFiles();
        new GameGDX(new DesktopPlatformUtilities());
    }

    /** "a-b" rolls a to b inclusive (both ends reached); a single value is fixed. */
    @Test
    public void luckStreakRangeParsing() throws Exception {
        LuckProfile p = new LuckProfile("t", new JSONObject(
                "{\"probability1\":\"30\",\"streak1\":\"2-4\",\"probability2\":\"-20\",\"streak2\":\"3\"}"));
        // Indexed by the rolled value; the range assertion runs before the store, so a value
        // outside 2-4 fails there rather than overrunning the array.
        boolean[] seen = new boolean[6];
        // 300 rolls give each of 2, 3 and 4 many chances to appear; the test fails if any of them
        // never does.
        for (int i = 0; i < 300; i++) {
            int v = p.ranges[0].roll();
            assertTrue(v >= 2 && v <= 4);
            seen[v] = true;
            // "3" has no dash, so the second range is fixed and every roll returns 3.
            assertEquals(3, p.ranges[1].roll());
        }
        assertTrue(seen[2] && seen[3] && seen[4]);
        // getProbability reports probability1 (30), not the -20 of the second entry.
        assertEquals(30, p.getProbability());
    }

    @Test
    public void settingASubModeSetsItsGameMode() {
        // Each sub-mode setter also changes the top-level mode, so after each call the mode is
        // that of the last setter used.
        GameModeSettings.setPassNPlayGameMode(GameModeSettings.PassNPlayGameModes.classic);
        assertEquals(GameModeSettings.GameModes.passAndPlay, GameModeSettings.getGameMode());
        GameModeSettings.setVsComputerGameMode(GameModeSettings.vsComputerGameModes.quick);
        assertEquals(GameModeSettings.GameModes.vsComputer, GameModeSettings.getGameMode());
        assertEquals(GameModeSettings.vsComputerGameModes.quick, GameModeSettings.getVsComputerGameMode());
        GameModeSettings.setPvpGameMode(GameModeSettings.PvpGameModes.classic);
        assertEquals(GameModeSettings.GameModes.pvp, GameModeSettings.getGameMode());
        GameModeSettings.setSnakesNLadderGameMode(GameModeSettings.SnakesNLadderGameModes.vsComputer);
        assertEquals(GameModeSettings.GameModes.snakesNLadder, GameModeSettings.getGameMode());
    }

    /** 51 Ludo wins (408 points) pass the top threshold of playerRank.json (400): rank 10. */
    @Test
    public void topRankIsReached() throws Exception {
        JSONObject ranks = new JSONObject(LoadResources.readText("jsonFiles/ludo/playerRank.json"));
        // The JSON keys are taken as consecutive numbers starting at 1, with rank i's threshold
        // stored under i.
        for (int i = 1; i <= ranks.length(); i++) {
            PlayerDataLudoGame.rankThresholds.put(i, ranks.getInt("" + i));
        }
        // 408 points for 51 wins is 8 points a win, which clears the top threshold of 400.
        PlayerDataLudoGame.wins = 51;
        PlayerDataLudoGame.updateRankIndex();
        assertEquals(10, PlayerDataLudoGame.currentRankIndex);
    }

    /** The bundled profiles load; a name looks up a fresh profile, an unknown name gives null. */
    @Test
    public void luckProfileByName() {
        // A null argument loads the bundled profiles.
        LuckProfileManager.loadProfiles(null);
        LuckProfile p = LuckProfileManager.findLuckProfile("playerSuperLucky");
        assertNotNull(p);
        assertEquals("playerSuperLucky", p.name);
        // Each lookup builds a distinct object, so the two results are never the same reference.
        assertTrue(p != LuckProfileManager.findLuckProfile("playerSuperLucky"));
        assertNull(LuckProfileManager.findLuckProfile("noSuchProfile"));
        // A null name returns null rather than throwing.
        assertNull(LuckProfileManager.findLuckProfile(null));
    }
}
