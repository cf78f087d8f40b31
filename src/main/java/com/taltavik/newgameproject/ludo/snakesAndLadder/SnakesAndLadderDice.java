/*
 * Drives the Snakes and Ladders die. It builds up to four Spine skins up front and swaps between
 * them each update according to game mode and whose turn it is. On a tap it chooses the roll
 * value, either from a player's forced-six countdown or from the tiles within six steps ahead,
 * steered by player.nextDiceValue toward a snake or a ladder. The result is stored as the view's
 * pendingMove and the matching face animation plays; when that animation completes, the view's
 * performTurnAction runs. update keeps the die pinned to parentBone and re-enables it whenever it
 * moves to another bone.
 */
package com.taltavik.newgameproject.ludo.snakesAndLadder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ludo.Dice;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SnakesAndLadderDice extends GameObject {
    /**
     * enabled gates taps; rolling is true from roll until the face animation completes, and blocks
     * the re-enable in update.
     */
    public boolean enabled = true, rolling = false;
    /**
     * Bone seen in the previous update, compared with parentBone to detect a move to another bone.
     */
    public Object lastParentBone;
    /**
     * In pvp with random skins, forcedValue holds the index of the player who gets the random pvp
     * skin, and -1 otherwise; rollResult holds the current roll's face and is set to -999 after
     * the roll completes.
     */
    public int forcedValue = -1, rollResult;
    public SkeletonAnimation passAndPlayAnimation;
    public CollisionSpine passAndPlayCollision;

    /**
     * Per-role skins with their hit shapes; selectAnimationForMode points animation and collision
     * at one of these pairs.
     */
    public SkeletonAnimation defaultAnimation, computerAnimation, pvpAnimation;
    public CollisionSpine defaultCollision, computerCollision, pvpCollision;

    public static final int defaultAnimationId = PlatformService.hashString("default");

    public SnakesAndLadderDice() {
        super(-1);
        //dice skin for pass n play
        if (PlayerDataLudoGame.getPendingPlayerName() != null) {
            // diceScale from scaleConfig sets the size of every skin.
            SkeletonResources sr = new SkeletonResources("Images/GameObjects/dice/" + PlayerDataLudoGame.getPendingPlayerName(), Float.parseFloat((String) BitmapCacher.scaleConfig.get("diceScale")));
            passAndPlayAnimation = new SkeletonAnimation(this, sr);
            passAndPlayAnimation.setAnimation(defaultAnimationId, false, -1);
            passAndPlayCollision = new CollisionSpine(passAndPlayAnimation.spineSkeleton.skeleton);
        }

        //player's dice skin
        SkeletonResources sr = new SkeletonResources("Images/GameObjects/dice/" + PlayerDataLudoGame.getEquippedDiceSkin(), Float.parseFloat((String) BitmapCacher.scaleConfig.get("diceScale")));
        defaultAnimation = new SkeletonAnimation(this, sr);
        defaultAnimation.setAnimation(defaultAnimationId, false, -1);
        defaultCollision = new CollisionSpine(defaultAnimation.spineSkeleton.skeleton);

        //dice skin for computer n mpvp
        if (GameModeSettings.getGameMode() != GameModeSettings.GameModes.passAndPlay) {
            sr = new SkeletonResources("Images/GameObjects/dice/default", Float.parseFloat((String) BitmapCacher.scaleConfig.get("diceScale")));
            computerAnimation = new SkeletonAnimation(this, sr);
            computerAnimation.setAnimation(defaultAnimationId, false, -1);
            computerCollision = new CollisionSpine(computerAnimation.spineSkeleton.skeleton);
        }

        // pvp dice skin
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp && Dice.enableRandomSkins) {

            String fileNames[] = new String[]{"casino", "woodenBox", "jackpot", "candyDice", "balloonPop", "TNT", "crystalBall", "genie", "dart"};

            // randomIntBelow(9) matches the nine names listed.
            SkeletonResources sr1 = new SkeletonResources("Images/GameObjects/dice/" + fileNames[PlatformService.randomIntBelow(9)], Float.parseFloat((String) BitmapCacher.scaleConfig.get("diceScale")));

            pvpAnimation = new SkeletonAnimation(this, sr1);
            pvpAnimation.setAnimation(defaultAnimationId, false, -1);
            pvpCollision = new CollisionSpine(pvpAnimation.spineSkeleton.skeleton);

            SnakesAndLaddersGamePlayView gameView = SnakesAndLaddersGamePlayView.instance;
            int localPlayerIndex = gameView.players.indexOf(gameView.localPlayer);
            ArrayList players = new ArrayList();
            for (int i = 0; i < SnakesAndLaddersGamePlayView.instance.getPlayerCount(); i++) {
                players.add(i);
            }
            // Entries equal their indices, so this drops the local player's index whether remove
            // works by position or by value; the pvp skin then goes to one of the other players at
            // random.
            players.remove(localPlayerIndex);

            forcedValue = (int) players.get(PlatformService.randomIntBelow(players.size()));
        }

        // The active pair starts as its own copy built from sr; selectAnimationForMode replaces it
        // on the first reset or update.
        animation = new SkeletonAnimation(this, sr);
        animation.setAnimation(defaultAnimationId, false, -1);
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
    }

    /**
     * Modes other than the three checked leave the active pair unchanged. Local turns use the
     * pass-and-play skin when it exists, and the equipped one otherwise.
     */
    private void selectAnimationForMode() {
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp && Dice.enableRandomSkins) {
            // The pvp-skin player is matched by index against forcedValue.
            if (SnakesAndLaddersGamePlayView.instance.currentPlayerIndex == forcedValue) {
                animation = pvpAnimation;
                collision = pvpCollision;
            } else if (SnakesAndLaddersGamePlayView.instance.localPlayer != null && SnakesAndLaddersGamePlayView.instance.localPlayer.equals(SnakesAndLaddersGamePlayView.instance.players.get(SnakesAndLaddersGamePlayView.instance.currentPlayerIndex))) {
                if(passAndPlayAnimation!=null){
                    animation = passAndPlayAnimation;
                    collision = passAndPlayCollision;
                }else {
                    animation = defaultAnimation;
                    collision = defaultCollision;
                }
            } else {
                // Every other player in this mode gets the pair built from the default skin.
                animation = computerAnimation;
                collision = computerCollision;
            }
        } else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.passNPlay) {
            if(passAndPlayAnimation!=null){
                animation = passAndPlayAnimation;
                collision = passAndPlayCollision;
            }else {
                animation = defaultAnimation;
                collision = defaultCollision;
            }

        } else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
            if (((SnakesAndLadderPlayer) SnakesAndLaddersGamePlayView.instance.players.get(SnakesAndLaddersGamePlayView.instance.currentPlayerIndex)).isLocalPlayer) {
                if(passAndPlayAnimation!=null){
                    animation = passAndPlayAnimation;
                    collision = passAndPlayCollision;
                }else {
                    animation = defaultAnimation;
                    collision = defaultCollision;
                }
            } else {
                animation = computerAnimation;
                collision = computerCollision;
            }
        }

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRolling() {
        return rolling;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns true only when the tap lands inside the active skin's collision while enabled, after
     * starting a roll.
     */
    public boolean onTap(float x, float y) {
        if (collision.isInside(x, y)) {
            if (enabled) {
                roll();
                return true;
            }
        }

        return false;
    }

    public void roll() {
        SnakesAndLadderPlayer player = (SnakesAndLadderPlayer) SnakesAndLaddersGamePlayView.instance.players.get(SnakesAndLaddersGamePlayView.instance.currentPlayerIndex);
        player.setTurnOver(false);
        SnakesAndLaddersGamePlayView.instance.removeTurnVfx();
        // Disabling at once ignores taps until update re-enables the die on a new bone.
        enabled = false;
        rolling = true;
        int forcedRoll = player.diceNumber;
        // A diceNumber other than -1 is a countdown to a forced six, with moveCount counting
        // rolls: with diceNumber 3, the first two rolls are random and the third is 6.
        if (forcedRoll != -1) {

            player.moveCount++;
            if (player.moveCount == forcedRoll) {
                player.moveCount = 0;
                player.diceNumber = -1;
                rollResult = 6;
            } else {
                rollResult = PlatformService.randomIntInRange(1, 7);
            }


            // Any six, forced or random, ends the countdown, so an early random six cancels the
            // forced one.
            if (rollResult == 6) {
                player.moveCount = 0;
                player.diceNumber = -1;
            }
        } else {

            // Index i of aheadTiles is the tile reached by rolling i + 1, so the lists below hold
            // die faces, not tile numbers; near the end of the board fewer than six tiles may come
            // back.
            ArrayList aheadTiles = SnakesAndLaddersGamePlayView.instance.getTilesAheadClamped(player.token.currentTile, 6);

            ArrayList downAheadTiles = new ArrayList();
            ArrayList upAheadTiles = new ArrayList();
            ArrayList tilesAhead = new ArrayList();

            ArrayList allTiles = new ArrayList(new Integer[]{1, 2, 3, 4, 5, 6});


            for (int i = 0; i < aheadTiles.size(); i++) {
                if (((SnakesAndLadderTile) aheadTiles.get(i)).bone.toString().contains("down")) {
                    // A snake whose bite count for this tile has reached getDieOutcome for it is
                    // not offered as a snake face, and allTiles.remove is called with that face;
                    // below the limit, the face joins downAheadTiles.
                    if (player.token.snakeBiteCounts[((SnakesAndLadderTile) aheadTiles.get(i)).number - 1] >= SnakesAndLaddersGamePlayView.instance.getDieOutcome(((SnakesAndLadderTile) aheadTiles.get(i)).number - 1)) {
                        allTiles.remove(i + 1);
                    } else {
                        downAheadTiles.add(i + 1);
                    }

                } else if (((SnakesAndLadderTile) aheadTiles.get(i)).bone.toString().contains("up") || ((SnakesAndLadderTile) aheadTiles.get(i)).number == 100) {
                    upAheadTiles.add(i + 1);
                } else {
                    tilesAhead.add(i + 1);
                }
            }

            // nextDiceValue decides whether this roll seeks a snake, a ladder or neither.
            int rollDiceValue = player.nextDiceValue();

            // Example: on tile 10 with tile 13 a snake under its bite limit, downAheadTiles is [3]
            // and a snakeSlot roll gives 3. With no snake ahead a plain face is used, and failing
            // that the whole pool.
            if (rollDiceValue == SnakesAndLadderPlayer.snakeSlot) {

                if (downAheadTiles.size() > 0) {
                    rollResult = (int) downAheadTiles.get(PlatformService.randomIntBelow(downAheadTiles.size()));
                } else if (tilesAhead.size() > 0) {
                    rollResult = (int) tilesAhead.get(PlatformService.randomIntBelow(tilesAhead.size()));
                } else {
                    rollResult = (int) allTiles.get(PlatformService.randomIntBelow(allTiles.size()));
                }

            } else if (rollDiceValue == SnakesAndLadderPlayer.ladderSlot) {
                if (upAheadTiles.size() > 0) {
                    rollResult = (int) upAheadTiles.get(PlatformService.randomIntBelow(upAheadTiles.size()));
                } else if (tilesAhead.size() > 0) {
                    rollResult = (int) tilesAhead.get(PlatformService.randomIntBelow(tilesAhead.size()));
                } else {
                    rollResult = (int) allTiles.get(PlatformService.randomIntBelow(allTiles.size()));
                }
            } else {
                rollResult = (int) allTiles.get(PlatformService.randomIntBelow(allTiles.size()));
            }

        }

        // The view takes its move from pendingMove once the roll animation completes.
        SnakesAndLaddersGamePlayView.instance.pendingMove = rollResult;

        // Face animations are named by the number, so a roll of 4 plays "4".
        animation.setAnimation(PlatformService.hashString(rollResult + ""), true, 1);
    }

    @Override
    public void animationStateComplete(int point) {
        // Clearing rolling before performTurnAction lets the next update re-enable the die if the
        // turn moved it to another bone; -999 then marks that no roll is in progress.
        rolling = false;
        SnakesAndLaddersGamePlayView.instance.performTurnAction();
        rollResult = -999;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraLastPosition) {
        SpineSkeleton.render(polygonSpriteBatch, animation.spineSkeleton.skeleton);
        // The active collision shape is painted along with the skin.
        collision.paint(polygonSpriteBatch, cameraLastPosition);
    }

    @Override
    public void reset() {
        rolling = false;
        enabled = true;
        animation.setAnimation(defaultAnimationId, false, -1);
        // With the pass-and-play pair dropped, later selections give local turns the equipped
        // skin.
        passAndPlayCollision = null;
        passAndPlayAnimation = null;
        selectAnimationForMode();
    }

    @Override
    public void update() {
        // lastParentBone starts as null, so the first update also resets the dice. Moving to
        // another bone re-enables it.
        // A roll started for the new turn before this update plays on: its end performs the turn.
        if (!parentBone.equals(lastParentBone) && !rolling) {
            animation.setAnimation(defaultAnimationId, false, -1);
            setEnabled(true);
        }
        // Runs every frame so the skin and hit shape follow the current player.
        selectAnimationForMode();
        // The root bone's scale copies parentBone's world X scale.
        animation.spineSkeleton.skeleton.getRootBone().setScale(parentBone.getWorldScaleX());
        this.position.x = parentBone.getWorldX();
        this.position.y = parentBone.getWorldY();
        animation.update();
        collision.update();
        lastParentBone = parentBone;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String event) {

    }

    @Override
    public void delayedUpdate() {

    }

}
