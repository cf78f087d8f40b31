/*
 * Drives the in-game HUD for both the Ludo and the Snakes and Ladders play views from static
 * state: one Spine skeleton, its collision boxes, a score bone and a tap-hint bitmap. init must
 * run before draw, onTouch, playIdle or updateMode, because they all use the fields it fills. Each
 * frame, draw renders the skeleton and then, depending on the current view and game mode, the PvP
 * prize and the tap hint. A touch on the exit box plays the exit animation, and when it completes
 * the listener opens the active view's quit flow and resumes the stored idle loop.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLadderPlayer;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A new instance exists only to serve as the skeleton's animation listener; all state lives in
 * static fields shared by every caller.
 */
public class HudManagerLudoGame implements AnimationEventListener {

    public static SpineSkeleton skeleton;
    public static CollisionSpine collision;

    public static void init() {
        // The scale is read from the "hudScale" config entry, which is cast to String before
        // parsing, so it must be stored as a string.
        skeleton = new SpineSkeleton(new HudManagerLudoGame(), new SkeletonResources("Images/GUI/hud_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("hudScale"))));
        // Starts in the pass-and-play idle loop; currentAnimId is both what onTouch checks and
        // what the skeleton returns to after the exit animation.
        currentAnimId = idlePassAnimId;
        skeleton.setAnimation(currentAnimId, true);
        // Collision boxes come from the same skeleton, so the box names tested in onTouch are that
        // skeleton's names.
        collision = new CollisionSpine(skeleton.skeleton);
        scoreBone = skeleton.skeleton.findBone("score");
        tapBitmap = new Bitmap("Images/GUI/gameplay/tapAnyWhere.png");
    }

    /**
     * Returns the attachment name for the "mode" slot, or null when the game is not PvP or the
     * view is neither game view.
     */
    public static String getPvpModeName(){
        if(GameManager.currentView instanceof LudoGamePlayView){
            if(GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp){
                return GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.quick? "quick":"classic";
            }
        }else if(GameManager.currentView instanceof SnakesAndLaddersGamePlayView){
            if(GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp){
                return "classic";
            }
        }
        return null;
    }

    /**
     * Requires init to have run, since the skeleton, scoreBone and tapBitmap are all dereferenced
     * here.
     */
    public static void draw(PolygonSpriteBatch spriteBatch) {
        SpineSkeleton.render(spriteBatch, skeleton.skeleton);

        if(GameManager.currentView instanceof LudoGamePlayView){

            if(GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp){
                String text = PvpGameSettings.getPrizeAmount() + "";
                // The prize text uses the score bone's world position and scale, so it follows the
                // skeleton wherever updateMode places it.
                Game.colorSelectionFont.drawCenteredScaled(spriteBatch, Utility.formatCountNoDecimal(text), scoreBone.getWorldX(), scoreBone.getWorldY(), scoreBone.getWorldScaleX());
            }

            LudoPlayer localPlayer = LudoGamePlayView.instance.localPlayer;
            if(localPlayer != null && localPlayer.isAiControlled()){
                // Centred on worldWidth/2, e.g. worldWidth 800 and width 200 give x = 300; its
                // bottom edge sits currentOffset above worldHeight.
                Bitmap.drawBitmap(spriteBatch,tapBitmap, GameManager.worldWidth/2.0f - tapBitmap.getWidth()/2.0f, GameManager.worldHeight - tapBitmap.getHeight() - GameGDX.currentOffset);
            }
        }
        else if(GameManager.currentView instanceof SnakesAndLaddersGamePlayView){

            if(GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp){
                String text = PvpGameSettings.getPrizeAmount() + "";
                Game.colorSelectionFont.drawCenteredScaled(spriteBatch, Utility.formatCountNoDecimal(text), scoreBone.getWorldX(), scoreBone.getWorldY(), scoreBone.getWorldScaleX());
            }

            SnakesAndLadderPlayer localPlayer = SnakesAndLaddersGamePlayView.instance.localPlayer;
            // In Snakes and Ladders the hint appears once the local player's turn is over, rather
            // than when the player is AI controlled.
            if(localPlayer != null && localPlayer.isTurnOver()){
                Bitmap.drawBitmap(spriteBatch,tapBitmap, GameManager.worldWidth/2.0f - tapBitmap.getWidth()/2.0f, GameManager.worldHeight - tapBitmap.getHeight() - GameGDX.currentOffset);
            }

        }
    }

    public static void onTouch(float nx, float ny) {
        String name = collision.getCollidedBoxName(nx, ny);
        // Only start the exit animation while the current idle animation is playing
        if (name.equals("exit_box") && skeleton.currentAnimation == currentAnimId) {
            // Played once rather than looped; animationStateCompleteOfSkeleton reacts when an
            // animation with this id ends.
            skeleton.setAnimation(exitAnimId, false);
        }
    }

    /**
     * Holds -1 until init runs, and then whichever idle loop was last chosen by init or playIdle.
     */
    public static int currentAnimId = -1;
    /**
     * Animation ids are name hashes, so they are compared with the ids the skeleton reports in its
     * callbacks.
     */
    public static final int idleAnimId = PlatformService.hashString("idle");
    public static final int idlePassAnimId = PlatformService.hashString("idle_passNPlay");
    public static final int exitAnimId = PlatformService.hashString("exitPress");
    public static Bone scoreBone;
    public static Bitmap tapBitmap;

    /**
     * Changing the stored idle also changes which animation onTouch accepts for an exit press and
     * which loop resumes after the exit animation.
     */
    public static void playIdle() {
        currentAnimId = idleAnimId;
        skeleton.setAnimation(currentAnimId, true);
    }

    /**
     * Call this after the game mode, world width or offset changes; it centres the skeleton
     * horizontally and places it 65 units above currentOffset.
     */
    public static void updateMode(){
        String mode = getPvpModeName();
        skeleton.skeleton.setAttachment("mode", mode);
        skeleton.skeleton.setPosition(GameManager.worldWidth / 2.0f, GameGDX.currentOffset + 65);
        // The frame is updated before the collision boxes, so the boxes are taken from the new
        // pose and position.
        skeleton.updateFrame();
        collision.update();
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        if (animId == exitAnimId) {
            // The Ludo view is chosen when its instance exists; otherwise the Snakes and Ladders
            // view's instance is used.
            if(LudoGamePlayView.instance != null){
                // A null currentScreen means no other screen is open, so quit is requested only
                // when nothing is already shown over the board.
                if(LudoGamePlayView.currentScreen == null){
                    LudoGamePlayView.instance.onQuitRequested();
                }
            }else{
                if(SnakesAndLaddersGamePlayView.currentScreen == null){
                    SnakesAndLaddersGamePlayView.instance.showQuitScreen();
                }
            }
            // Restarts the stored idle loop, which makes onTouch's idle check pass again for the
            // next exit press.
            skeleton.setAnimation(currentAnimId, true);
        }
    }
}
