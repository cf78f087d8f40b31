/*
 * A per-player Spine icon at the player's home bone that shows the player's rank, auto-play or
 * exit state. Each update places the icon at its anchor bone, then picks a state from the player's
 * capture and finish status and the game mode. The matching enter animation is started only if
 * that state is not already playing, and the completion callback chains it into idle. A rank
 * enters at the screen centre and moves to the anchor after its enter completes. Once the rank
 * idle has completed maxIdleLoops times, the icon can advance the turn and open the quit or winner
 * screen.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenWinner;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GamePlayStatusIcon extends Entity {
    public static final int blankAnimation = PlatformService.hashString("blank");
    public Bone anchor;
    public Bone homeAnchor;
    public Bone autoAnchor;
    /**
     * This is the start point of a rank fly-in. It is non-null only while the move is in progress
     * and is cleared once progress passes 1.
     */
    public Point target;
    public float moveProgress;
    /**
     * This is set when a non-auto enter animation completes, and the fly-in waits for it.
     */
    public boolean arrived;

    /**
     * idleLoops counts completed rank idle plays; with maxIdleLoops at 1, the first completion
     * triggers the turn handling.
     */
    public int idleLoops = 0;
    public int maxIdleLoops = 1;
    public LudoPlayer player;

    public GamePlayStatusIcon(LudoPlayer player, Bone anchor,Bone autoAnchor) {
        BitmapCacher.loadBoardWinIcon();
        animation = new SkeletonAnimation(this, BitmapCacher.boardWinIconSkeleton);
        animation.setAnimation(blankAnimation,false,-1);
        this.anchor = anchor;
        this.player = player;
        this.homeAnchor = anchor;
        this.autoAnchor = autoAnchor;
    }

    @Override
    public void reset() {
        // playHome runs first so the icon is blank before the move state is cleared and the anchor
        // is set back to home.
        playHome();
        animation.update();

        target = null;
        moveProgress = 0f;
        arrived = false;
        idleLoops = 0;
        anchor = homeAnchor;
    }

    @Override
    public void update() {
        if (target != null) {
            if (arrived) {
                // Progress grows only after arrival, so the icon holds at target for the whole
                // enter animation and then reaches the anchor about 30 updates later.
                moveProgress += 1f / 30f;
            }

            // The lerp starts at target and ends at the anchor, so a progress of 0 places the icon
            // at the screen centre.
            float lerpedX = LudoUtils.lerp(target.x, anchor.getWorldX(), moveProgress);
            float lerpedY = LudoUtils.lerp(target.y, anchor.getWorldY(), moveProgress);
            position.set(lerpedX, lerpedY);

            if (moveProgress > 1) {
                target = null;
                moveProgress = 1;
            }
        } else {
            position.set(anchor.getWorldX(), anchor.getWorldY());
        }

        this.animation.update();
        // For a human player, capturing all pieces hides the undo button and shows the rank.
        // Otherwise the rank shows as soon as any piece is captured in quick pvp or quick
        // vsComputer mode. An AI-controlled human shows the auto icon, and any other case shows
        // blank.
        if (player.isHuman) {
            if(player.allCaptured()){
                if(LudoGamePlayView.instance != null && LudoGamePlayView.instance.undoButton != null)
                    LudoGamePlayView.instance.undoButton.hide = true;

                showRank(player.getSelectedIndex());
            }
            else{
                if(player.anyCaptured() && GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp && GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.quick){
                    showRank(player.getSelectedIndex());
                }
                else if (player.anyCaptured() && GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer && GameModeSettings.getVsComputerGameMode() == GameModeSettings.vsComputerGameModes.quick){
                    showRank(player.getSelectedIndex());
                }
                else if (player.anyCaptured() && player.allCaptured()) {
                    showRank(player.getSelectedIndex());
                }
                else if(player.isAiControlled())
                    playAuto();
                else
                    playHome();
            }
        } else {
            // Other players use the same quick-mode rank checks, show the exit icon once finished,
            // and otherwise show blank.
            if(player.anyCaptured() && GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp && GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.quick){
                showRank(player.getSelectedIndex());
            }
            else if (player.anyCaptured() && GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer && GameModeSettings.getVsComputerGameMode() == GameModeSettings.vsComputerGameModes.quick){
                showRank(player.getSelectedIndex());
            }
            else if (player.anyCaptured() && player.allCaptured()) {
                showRank(player.getSelectedIndex());
            }
            else if(player.isFinished())
                playPlayerExit();
            else
                playHome();
        }
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.render(polygonSpriteBatch, animation.spineSkeleton.skeleton);
        // In debug mode the icon draws its luck probability, current animation name, arrival flag
        // and move progress near the anchor.
        if (Debug.debugMode) {
            if(player.luckProfile != null){
                Bitmap.drawString(polygonSpriteBatch,""+player.luckProfile.getProbability(),anchor.getWorldX() - 50, anchor.getWorldY()-100,255,255,255,255);
            }
            Bitmap.drawString(polygonSpriteBatch,""+PlatformService.getStringByHash(animation.currentAnimation),anchor.getWorldX(), anchor.getWorldY(),255,255,255,255);
            Bitmap.drawString(polygonSpriteBatch,""+arrived,anchor.getWorldX(), anchor.getWorldY() - 200,255,255,255,255);
            Bitmap.drawString(polygonSpriteBatch,""+moveProgress,anchor.getWorldX(), anchor.getWorldY() - 150,255,255,255,255);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point parentOffset) { }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // An animation event with track index 200 notifies the winner screen.
        if (trackIndex == 200) {
            ScreenWinner.onWinnerEvent();
        }
        System.out.println("Data int " + trackIndex);
    }

    @Override
    public void animationEventOfSkeleton(int eventIndex, float time, String data) {
        super.animationEventOfSkeleton(eventIndex, time, data);
    }

    @Override
    public void animationStateComplete(int eventIndex) { }

    public int enterAnim;
    public int idleAnim;


    @Override
    public void animationStateCompleteOfSkeleton(int eventIndex) {
        if (eventIndex == enterAnim && eventIndex != PlatformService.hashString("auto_enter")) {
            arrived = true;
            animation.setAnimation(idleAnim, false, 1);
        } else if (eventIndex == idleAnim && idleAnim != PlatformService.hashString("auto_idle") && idleAnim != PlatformService.hashString("playerExit_idle")) {

            idleLoops++;

            if (idleLoops < maxIdleLoops) {
                animation.setAnimation(idleAnim, true, 1);
            } else {
                if (!LudoGamePlayView.instance.checkGameOver()) {
                    if (LudoGamePlayView.instance.isCurrentPlayer(this.player)) {
                        player.turnForfeited = false;
                        LudoGamePlayView.instance.advanceTurn(false);
                        if (player.equals(LudoGamePlayView.instance.localPlayer)) {
                            if (LudoGamePlayView.currentScreen == null || LudoGamePlayView.currentScreen.id != 441) {
                                LudoGamePlayView.instance.quitScreen.setMode(LudoGamePlayView.instance.quitScreen.watchMode);
                                LudoGamePlayView.instance.showScreen(LudoGamePlayView.instance.quitScreen, false);
                            }
                        } else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer && player.isHuman)
                            LudoGamePlayView.instance.showScreen(LudoGamePlayView.instance.winnerScreen, false);
                    }
                }

                animation.setAnimation(idleAnim, true, -1);

            }
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationIndex) { }

    /**
     * Moves the icon to the auto anchor and starts auto_enter, unless an auto animation is already
     * playing.
     */
    public void playAuto() {
        anchor = autoAnchor;
        enterAnim = PlatformService.hashString("auto_enter");
        idleAnim = PlatformService.hashString("auto_idle");
        if (animation.currentAnimation != enterAnim && animation.currentAnimation != idleAnim) {
            animation.setAnimation(enterAnim, false, 1);
        }
    }

    /**
     * This runs on every update where no other state applies, and it resets the animation to blank
     * each time.
     */
    public final void playHome() {
        anchor = homeAnchor;
        animation.setAnimation(blankAnimation, false, -1);
    }

    public void playPlayerExit() {
        anchor = homeAnchor;
        enterAnim = PlatformService.hashString("playerExit_enter");
        idleAnim = PlatformService.hashString("playerExit_idle");

        if (animation.currentAnimation != enterAnim && animation.currentAnimation != idleAnim) {
            animation.setAnimation(enterAnim, false, 1);
        }
    }
    /**
     * A negative place is ignored. Animation names join the place and the suffix; for example,
     * place 2 gives "2enter" and "2idle".
     */
    public void showRank(int place) {
        if(place < 0) return;
        anchor = homeAnchor;
        enterAnim = PlatformService.hashString(place + "enter");
        idleAnim = PlatformService.hashString(place + "idle");

        //if not already playing the enter or idle animation
        if (animation.currentAnimation != enterAnim && animation.currentAnimation != idleAnim) {
            // A fly-in from the centre starts only when the rank animation begins, so repeated
            // calls on later updates leave the move alone.
            target = new Point(GameManager.worldWidth / 2.0F, GameManager.worldHeight / 2.0F);
            animation.setAnimation(enterAnim, false, 1);
        }
    }


    @Override
    public void resetEntity() { }


    @Override
    public void delayedUpdate() { }


}
