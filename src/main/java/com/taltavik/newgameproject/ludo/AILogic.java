/*
 * Picks a Ludo move for a computer player. A weight matrix loaded from a JSON AI profile supplies
 * named weights, some of them per token phase. chooseMove gives each selectable token a base score
 * from a cascade of cases for its target tile, then adjusts it for threats, staying on a blocked
 * tile and nearby human enemies. It then moves the highest-scoring token. The board helpers assume
 * 13 tiles per player segment, with start tiles at offset 1 and safe spots at offset 9, and read
 * board state from LudoGamePlayView.instance.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AILogic {

    public LudoPlayer player;
    public AIMatrix matrix;
    public String profileName;

    public AILogic(LudoPlayer player, String aiProfile) {
        this.player = player;

        // A null profile loads hard.json under the name "testAI". On a missing file or a read or
        // parse failure the error is printed and the hard.json weights are used instead.
        try {
            if(aiProfile != null) {
                profileName = aiProfile;
                matrix = new AIMatrix(new JSONObject(LoadResources.readText("jsonFiles/aiProfiles/" + aiProfile + ".json")));
            } else {
                profileName = "testAI";
                matrix = loadDefaultMatrix();
            }

        } catch (IOException | JSONException | NullPointerException e) {
            e.printStackTrace();
            matrix = loadDefaultMatrix();
        }

    }

    /**
     * The constructor does not catch failures here, so an unreadable hard.json makes construction
     * fail with IllegalStateException.
     */
    private static AIMatrix loadDefaultMatrix() {
        try {
            return new AIMatrix(new JSONObject(LoadResources.readText("jsonFiles/aiProfiles/hard.json")));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Default AI profile could not be loaded", e);
        }
    }

    /**
     * With a six, asks computePath for a 5-tile path toward the target. It returns true once a
     * tile on that path is blocked, or when no token within unsafeRange is capturable at the
     * path's last tile; a null or empty path gives false. For any other roll the move is safe when
     * the token's current tile and the target are both unblocked, or when isHome is set. A token
     * with no tile depends on isHome alone.
     */
    public final boolean isSafeMove(int dice, LudoToken token, LudoTile targetTile, boolean isHome) {
        if (dice == 6) {
            ArrayList<LudoTile> path = LudoGamePlayView.instance.computePath(player, targetTile, 5);

            if (path == null) return false;

            boolean foundSafePosition = false;
            int i = 0;
            for (i = 0; i < path.size(); i++) {
                foundSafePosition = path.get(i).isBlocked() || LudoGamePlayView.instance.findCapturableTokens(token, path.get(path.size() - 1), (int) matrix.getValue("unsafeRange"), -1).size() == 0;
                if (foundSafePosition) {
                    break;
                }
            }
            return foundSafePosition;
        } else {
            boolean canGoHome = false;
            if (token.tile == null) {
                canGoHome = false;
            } else {
                canGoHome = !token.tile.isBlocked() && !targetTile.isBlocked();
            }
            return canGoHome || isHome;
        }
    }

    public final boolean isOnStartTile(LudoToken token) {
        for (int i = 0; i < LudoGamePlayView.instance.getPlayerCount(); i++) {
            // Start tiles sit at index i * 13 + 1 for each player i, so four players give 1, 14,
            // 27 and 40.
            if (token.tile != null) if (token.tile.index == i * 13 + 1) return true;
        }
        return false;
    }

    public final boolean isOnSafeSpot(LudoToken token) {
        for (int i = 0; i < LudoGamePlayView.instance.getPlayerCount(); i++) {
            // Safe spots sit at i * 13 + 9, which gives 9, 22, 35 and 48 with four players.
            if (token.tile != null) if (token.tile.index == i * 13 + 9) return true;
        }
        return false;
    }

    public final boolean isThreatened(LudoTile tile) {
        for (int i = 0; i < LudoGamePlayView.instance.getPlayerCount(); i++) {
            // A tile is threatened when it lies within the five tiles from another unfinished
            // player's start, where player index i has id i + 1. Tile 16 falls in 14 to 18 for i =
            // 1, so it is threatened unless this player has id 2 or player 2 has finished.
            if (tile.index >= i * 13 + 1 && tile.index < i * 13 + 6 && i + 1 != player.playerId && !((LudoPlayer) LudoGamePlayView.instance.players.get(i)).isFinished()) {
                return true;
            }
        }
        return false;
    }

    public void chooseMove(int diceRoll) {
        ArrayList<LudoToken> tokens = player.tokens;

        ArrayList<LudoToken> selectableTokens = new ArrayList<>();
        for(int i = 0; i < tokens.size(); i++) {
            if(tokens.get(i).isSelectable()) {
                selectableTokens.add(tokens.get(i));
            }
        }

        DictionaryKeyValue<LudoToken, Float> scores = new DictionaryKeyValue<>();

        // Stays true until some token falls through to a plain move; not reset per token
        boolean noPlainMove = true;
        for (int i = 0; i < selectableTokens.size(); i++) {
            LudoToken token = selectableTokens.get(i);
            // The target is the last tile of the token's current path.
            LudoTile targetTile = (LudoTile) token.getPath().get(token.getPath().size() - 1);
            int capturableCount = LudoGamePlayView.instance.findCapturableTokens(token, targetTile, (int) matrix.getValue("unsafeRange"), -1).size();
            float score;
            // The first matching case sets the base score. Only the final plain-move case adds the
            // attack and capture terms.
            if (targetTile.canPlace(player.playerId)) {
                score = matrix.getPhaseValue("kill", token.info.getPhase());
            } else if (targetTile.index == (token.player.playerId - 1) * 13 + 1) {
                score = matrix.getValue("start");
            } else if (targetTile.isBlocked() && token.info.vulnerable && capturableCount > 0) {
                score = matrix.getPhaseValue("save", token.info.getPhase());
            } else if (targetTile.highlighted) {
                score = matrix.getValue("finish");
            } else {
                score = matrix.getPhaseValue("move", token.info.getPhase());

                // Each enemy within attackRange adds 4 minus its progress level, and each capturer
                // within unsafeRange subtracts 4 minus this token's level. Enemies at levels 1 and
                // 3 add 3 + 1 = 4, and one capturer against a level-2 token removes 2.
                ArrayList<LudoToken> enemyTokens = LudoGamePlayView.instance.findCapturableTokens(token, targetTile, (int) matrix.getValue("attackRange"), 1);
                int enemyScore = 0;
                for (int j = 0; j < enemyTokens.size(); j++) {
                    enemyScore += (4 - (enemyTokens.get(j).info.getProgressLevel()));
                }

                score += enemyScore;
                score -= (capturableCount * (4 - token.info.getProgressLevel()));
                noPlainMove = false;
            }

            boolean safeMove = isSafeMove(diceRoll, token, targetTile, noPlainMove);

            // A risky move needs both a safe move and a roll under the phase's riskPercent. Such a
            // move is exempt from the threat and stay penalties below.
            boolean isRiskyMove = PlatformService.randomIntInRange(0,101) < (int) matrix.getPhaseValue("riskPercent",token.info.getPhase()) && safeMove;

            if (isThreatened(targetTile) && !isRiskyMove) {
                // The penalty is half of 4 minus progress, so a level-0 token loses 2.
                score -= (4 - token.info.getProgressLevel()) * 0.5f;
            }

            // Applies only while no plain move has been seen and the token sits on a blocked tile.
            // Each token capturable near the target then costs one phase stay weight.
            if (noPlainMove && token.tile != null && token.tile.isBlocked() && !isRiskyMove) {
                ArrayList<LudoToken> othersOnTile = LudoGamePlayView.instance.findCapturableTokens(token, targetTile, (int) matrix.getValue("unsafeRange"), -1);
                int scoreDec = 0;
                for (int j = 0; j < othersOnTile.size(); j++) {
                    scoreDec += matrix.getPhaseValue("stay", token.info.getPhase());
                }
                score -= scoreDec;
            }

            if (token.tile != null) {
                if (isOnSafeSpot(token) || isOnStartTile(token)) {
                    // Recovers the board segment from the start or safe offset. For example, safe
                    // tile 22 gives (22 - 9) / 13 = 1.
                    int tileIndex = token.tile.index - (isOnSafeSpot(token) ? 9 : 1);
                    tileIndex = tileIndex / 13;

                    ArrayList<LudoToken> enemiesNearby = LudoGamePlayView.instance.findCapturableTokens(token, token.tile, (int) matrix.getValue("fieldRange"), -1);
                    boolean fieldScoreInc = false;
                    for (int j = 0; j < enemiesNearby.size(); j++) {
                        // The segment plus 3 for a safe spot, or plus 2 for a start tile, gives
                        // the player id to check, and values above 4 wrap by boardPlayerCount.
                        // Segment 1 on a safe spot gives 4, which does not wrap.
                        int playerIndex = tileIndex + (isOnSafeSpot(token) ? 3 : 2);
                        if(playerIndex > 4) playerIndex = playerIndex % LudoGamePlayView.instance.boardPlayerCount;
                        if (enemiesNearby.get(j).player.playerId == playerIndex && enemiesNearby.get(j).player.isHuman) {
                            fieldScoreInc = true;
                        }
                    }

                    // A nearby capturable token of that human player costs the field weight once,
                    // however many tokens match.
                    if (fieldScoreInc)
                        score -= matrix.getValue("field");
                }
            }

            scores.put(token, score);
        }

        Object[] tokenIndexes = scores.keys();
        float max = Float.NEGATIVE_INFINITY;
        LudoToken finalToken = null;

        // Strict greater-than keeps the first key reached among equal scores. With no selectable
        // tokens, finalToken stays null and nothing moves.
        for (int i = 0; i < tokenIndexes.length; i++) {
            if (scores.get((LudoToken) tokenIndexes[i]) > max) {
                max = scores.get((LudoToken) tokenIndexes[i]);
                finalToken = (LudoToken) tokenIndexes[i];
            }
        }

        if (finalToken != null) {
            finalToken.moveToTarget();
        } else {
            Debug.print("Final token null");
        }
    }
}
