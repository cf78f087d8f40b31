/*
 * Shows a finished player's rank badge as a Spine animation that first plays at the screen centre
 * and then glides onto the player's board bone. Each update follows the bone, and once
 * player.token.finished holds, showState picks the rank's enter and idle animations. When enter
 * completes it sets enterFinished, which starts the glide and queues idle. When idle has played
 * loopLimit times, the completion callback hands the turn on through SnakesAndLaddersGamePlayView
 * and may open the quit or winner screen. reset returns the badge to the blank animation and
 * clears the glide state so it can be reused.
 */
package com.taltavik.newgameproject.ludo.snakesAndLadder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ludo.LudoUtils;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenWinner;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GamePlayStatusIconSnakesAndLadder extends Entity {

    /**
     * Hash of the empty badge animation, played at construction and on reset so nothing shows
     * until showState runs.
     */
    public static final int blankAnimationId = PlatformService.hashString("blank");
    public int enterAnimationId, idleAnimationId;
    /**
     * loopCount counts completed idle plays; when it reaches loopLimit (one by default) the turn
     * hand-off in animationStateCompleteOfSkeleton runs.
     */
    public int loopCount = 0, loopLimit = 1;
    public Bone parentBone;
    public SnakesAndLadderPlayer player;
    /**
     * Start point of the glide, set to the screen centre by showState; null means the icon sits on
     * parentBone.
     */
    public Point targetPoint;
    /**
     * Glide fraction from targetPoint toward the bone, advanced only after the enter animation
     * finishes.
     */
    public float moveProgress;
    public boolean enterFinished;

    public GamePlayStatusIconSnakesAndLadder(SnakesAndLadderPlayer player, Bone parentBone) {
        // The shared win-icon skeleton is loaded before this entity's animation is built from it.
        BitmapCacher.loadBoardWinIcon();
        animation = new SkeletonAnimation(this, BitmapCacher.boardWinIconSkeleton);
        animation.setAnimation(blankAnimationId, false, -1);
        this.parentBone = parentBone;
        this.player = player;
    }

    private void playBlankAnimation() {
        animation.setAnimation(blankAnimationId, false, -1);
    }

    public void drawIcon(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.render(polygonSpriteBatch, animation.spineSkeleton.skeleton);
        if (Debug.debugMode) {
            if (player.messageProfile != null)
                Bitmap.drawString(polygonSpriteBatch, player.messageProfile.profileName + "", (float) parentBone.getWorldX() - 50, (float) parentBone.getWorldY() - 100, 255, 255, 255, 255);
        }
    }

    public void showState(int rank) {
        if (rank < 0) {
            return;
        }
        // Animation names are the rank followed by "enter" or "idle", so rank 2 plays "2enter" and
        // then "2idle".
        enterAnimationId = PlatformService.hashString(rank + "" + "enter");
        idleAnimationId = PlatformService.hashString(rank + "" + "idle");
        // update calls this every frame once the token finishes; this check keeps the enter
        // animation from restarting while enter or idle is already playing.
        if (animation.currentAnimation != enterAnimationId && animation.currentAnimation != idleAnimationId) {
            targetPoint = new Point(GameManager.worldWidth / 2.0F, GameManager.worldHeight / 2.0F);
            animation.setAnimation(enterAnimationId, false, 1);
        }
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String event) {
        // Events on track 200 trigger the winner screen's event handler.
        if (trackIndex == 200) {

            ScreenWinner.onWinnerEvent();
        }
        System.out.println("Data int " + trackIndex);
    }

    @Override
    public void animationEventOfSkeleton(int id, float loopCount, String eventStr) {
        super.animationEventOfSkeleton(id, loopCount, eventStr);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {
        // Once enter is done, setting enterFinished starts the glide in update, and the rank's
        // idle animation follows.
        if (id == enterAnimationId) {
            enterFinished = true;
            animation.setAnimation(idleAnimationId, false, 1);
        } else if (id == idleAnimationId && idleAnimationId != PlatformService.hashString("auto_idle")) {
            loopCount++;
            if (loopCount < loopLimit) {
                animation.setAnimation(idleAnimationId, true, 1);
            } else {
                // Only the player whose turn it still is, in a game not yet over, passes the turn
                // on, with player.canMove forwarded to nextTurn.
                if (!SnakesAndLaddersGamePlayView.instance.checkGameOver() && SnakesAndLaddersGamePlayView.instance.isCurrentPlayer(player)) {
                    SnakesAndLaddersGamePlayView.instance.nextTurn(player.canMove);
                    if (player.equals(SnakesAndLaddersGamePlayView.instance.localPlayer)) {
                        // The local player is shown the quit screen in watch mode unless screen
                        // 441 is already current.
                        if (SnakesAndLaddersGamePlayView.currentScreen == null || SnakesAndLaddersGamePlayView.currentScreen.id != 441) {
                            SnakesAndLaddersGamePlayView.instance.quitScreen.setMode(SnakesAndLaddersGamePlayView.instance.quitScreen.watchMode);
                            SnakesAndLaddersGamePlayView.instance.showScreen(SnakesAndLaddersGamePlayView.instance.quitScreen, false);
                        }
                    } else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer && player.isLocalPlayer) {
                        SnakesAndLaddersGamePlayView.instance.showScreen(SnakesAndLaddersGamePlayView.instance.winnerScreen, false);
                    }
                }

                // After the hand-off, idle is replayed with -1 in place of 1.
                animation.setAnimation(idleAnimationId, true, -1);
            }
        }
    }

    @Override
    public void reset() {
        playBlankAnimation();
        // Updating right away applies the blank pose now rather than on the next update.
        animation.update();
        loopCount = 0;
        targetPoint = null;
        moveProgress = 0;
        enterFinished = false;
    }

    @Override
    public void update() {
        if (targetPoint != null) {
            if (enterFinished) {
                // At 1/30 per update the glide takes about 31 updates; while enter plays,
                // moveProgress stays 0 and the icon holds at the screen centre.
                moveProgress += 1.0f / 30;
            }
            float x = LudoUtils.lerp(targetPoint.x, (float) parentBone.getWorldX(), moveProgress);
            float y = LudoUtils.lerp(targetPoint.y, (float) parentBone.getWorldY(), moveProgress);

            position.set(x, y);
            // Past 1 the glide ends: clamping and clearing targetPoint makes later updates follow
            // the bone directly.
            if (moveProgress > 1) {
                targetPoint = null;
                moveProgress = 1;
            }
        } else {
            position.set((float) parentBone.getWorldX(), (float) parentBone.getWorldY());
        }
        animation.update();
        // Runs every frame once the token finishes; showState ignores negative ranks and restarts
        // nothing already playing.
        if (player.token.finished) {
            showState(player.getRank());
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int point, int frame) {

    }

    @Override
    public void animationStateComplete(int point) {

    }


    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraLastPosition) {

    }

}
