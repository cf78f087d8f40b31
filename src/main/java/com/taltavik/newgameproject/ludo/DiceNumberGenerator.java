/*
 * Produces the dice number for each turn and keeps the per-game roll state. nextDiceNumber tries
 * four sources in order and returns from the first that applies: the player's luck profile, the
 * fixed tutorial sequences, the six counter that forces a 6 after a set number of rolls, and
 * finally a random draw from a weighted pool. resetRollSettings, which the Dice constructor calls,
 * starts a game's state by choosing the sequences, rewinding their positions and seeding every
 * player's six counter.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class DiceNumberGenerator {
    public static RandomRange shortRange = new RandomRange(1, 3);
    /**
     * Range for the first forced six of a game, drawn by resetRollSettings.
     */
    public static RandomRange initialSixInterval = new RandomRange(1, 4);
    public static RandomRange longRange = new RandomRange(3, 8);
    /**
     * Range for each later forced six, drawn after every 6 that comes from the counter or the
     * weighted pool.
     */
    public static RandomRange sixInterval = new RandomRange(3, 5);

    /**
     * Fixed tutorial roll sequences, one set for humans and one for everyone else; one sequence
     * from each set is chosen per game and read front to back.
     */
    public static final int[][] sequencesForPlayer = {
        {6, 2, 1, 6, 1, 6, 2, 6, 3, 2, 2, 2, 4, 6, 2, 1, 3, 5, 6, 6, 5, 3, 6, 2, 5, 5, 6, 6, 2, 6,
            4, 5, 2, 6, 3, 6, 6, 1, 5, 3, 6, 2, 6, 6, 1, 5, 3, 6, 2, 5, 6, 1, 6, 6, 5, 6, 5
        },
        {6, 2, 3, 6, 1, 2, 3, 2, 6, 6, 2, 5, 1, 6, 2, 3, 4, 5, 6, 6, 2, 5, 1, 5, 4, 6, 6, 4, 5, 5,
            6, 2, 3, 4, 6, 6, 4, 6, 6, 4, 5, 6, 6, 3, 5, 6, 4
        }
    };
    public static final int[][] sequencesForOpponent = {
        {1, 2, 2, 6, 1, 1, 6, 2, 1, 2, 4, 6, 1, 2, 4, 3, 2, 6, 1, 3, 2, 1, 2, 6, 3, 1, 1, 4, 6, 1,
            5, 4, 6, 1, 2, 4, 3, 2, 6, 1, 3, 1, 2, 6, 3, 1, 1, 4, 6
        },
        {1, 3, 2, 3, 4, 1, 6, 1, 2, 1, 1, 2, 6, 1, 1, 6, 2, 1, 2, 1, 6, 3, 2, 6, 1, 2, 1, 4, 6, 3,
            1, 2, 3, 1, 6, 1, 3, 2, 1, 3, 2, 6, 2, 3, 1, 1, 4, 6
        }
    };

    public static int playerSequenceIndex = 0;
    public static int opponentSequenceIndex = 0;
    public static int playerSequencePos = 0;
    public static int opponentSequencePos = 0;
    public static boolean scriptedRolls;

    public static int nextDiceNumber(LudoPlayer player) {
        int luck;

        Integer dice;
        // True when the local player has luck turned off (the quick-match flag is used in a quick
        // match). Luck is then skipped, and the final draw is uniform over 1 to 6 in every mode.
        boolean forTesting =LudoGamePlayView.instance != null && LudoGamePlayView.instance.localPlayer != null && (LudoGamePlayView.isQuickMatch() ? LudoGamePlayView.instance.localPlayer.isLuckDisabledInQuickMatch() : LudoGamePlayView.instance.localPlayer.isLuckDisabled()) ;
        LuckProfile luckProfile = player.luckProfile;

        // Positive luck favours the player's favourable rolls, negative luck avoids them
        if (luckProfile != null && !forTesting) {
            luck = luckProfile.getProbability();
            if (luck > 0) {
                // With luck 30, a draw from randomIntBelow(101) at or under 30 returns one of the
                // player's favourable rolls; an empty favourable list falls through to the later
                // sources.
                if (PlatformService.randomIntBelow(101) <= luck) {
                    if (player.favourableRolls.size() > 0) {
                        player.luckProfile.advanceStreak();
                        return (Integer) player.favourableRolls.get(PlatformService.randomIntBelow(player.favourableRolls.size()));
                    }
                }
            } else if (luck < 0 && player.favourableRolls.size() > 0) {
                if (PlatformService.randomIntBelow(101) <= -luck) {
                    // Negative luck picks from the faces left after the favourable ones are taken
                    // out; with favourable rolls {6, 5}, it returns 1 to 4.
                    ArrayList<Integer> values = new ArrayList(new Integer[]{1, 2, 3, 4, 5, 6});
                    for (int i = 0; i < player.favourableRolls.size(); i++) {
                        values.remove((Integer) player.favourableRolls.get(i));
                    }
                    player.luckProfile.advanceStreak();
                    return values.get(PlatformService.randomIntBelow(values.size()));
                }
            }
        } else {
            Debug.print("No Luck profile found...");
        }

        // Rolls returned by luck skip the six counter entirely, so neither turnsTaken nor
        // nextSixAt moves on those rolls.
        if (scriptedRolls) {
            boolean playerIsHuman = player.isHuman;
            // Humans read the player sequence and everyone else reads the opponent sequence. Once
            // a sequence runs out, that side falls through to the counter and the pool.
            if (playerIsHuman && playerSequencePos < sequencesForPlayer[playerSequenceIndex].length) {
                dice = sequencesForPlayer[playerSequenceIndex][playerSequencePos];
                playerSequencePos++;
                return dice;
            }

            if (!playerIsHuman && opponentSequencePos < sequencesForOpponent[opponentSequenceIndex].length) {
                dice = sequencesForOpponent[opponentSequenceIndex][opponentSequencePos];
                opponentSequencePos++;
                return dice;
            }
        }

        if (player.nextSixAt != -1) {
            // turnsTaken counts up before the check, so nextSixAt 3 makes the third roll reaching
            // this step a 6, after which the counter is reseeded from sixInterval.
            player.turnsTaken++;
            if (player.turnsTaken == player.nextSixAt) {
                resetSixCounter(player);
                return 6;
            }
        }

        if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.passAndPlay || forTesting) {
            Integer[] possibleRolls= {1, 2, 3, 4, 5, 6};
            dice = possibleRolls[PlatformService.randomIntBelow(possibleRolls.length)];
        } else {
            Integer[] possibleRolls;
            if (player.isHuman) {

                // Human pool of nine entries, with 4 twice and 5 three times; one entry in nine is
                // a 6.
                possibleRolls = new Integer[]{1, 2, 3, 4, 4, 5, 5, 5, 6};
            } else {
                // Computer pool of eleven entries weighted toward 1 to 3, with a single 6.
                possibleRolls = new Integer[]{1, 1, 2, 2, 2, 3, 3, 3, 4, 5, 6};
            }

            dice = possibleRolls[PlatformService.randomIntBelow(possibleRolls.length)];
        }

        // A natural 6 also restarts the counter, so forced sixes are spaced from the last six of
        // either kind.
        if (dice == 6) {
            resetSixCounter(player);
        }
        return dice;
    }

    public static void resetRollSettings() {
        // Scripted rolls are used only while the tutorial is not complete.
        scriptedRolls = !TutorialManagerLudoGame.tutorialComplete;
        playerSequenceIndex = PlatformService.randomIntBelow(sequencesForPlayer.length);
        opponentSequenceIndex = PlatformService.randomIntBelow(sequencesForOpponent.length);
        playerSequencePos = 0;
        opponentSequencePos = 0;

        for (int i = 0; i < LudoGamePlayView.instance.players.size(); i++) {
            LudoPlayer player = (LudoPlayer) LudoGamePlayView.instance.players.get(i);
            player.turnsTaken = 0;
            player.nextSixAt = initialSixInterval.nextValue();
        }
    }

    public static void resetSixCounter(LudoPlayer player) {
        player.turnsTaken = 0;
        player.nextSixAt = sixInterval.nextValue();
    }
}
