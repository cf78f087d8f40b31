/*
 * Runs the vs-computer setup screen: a Spine skeleton whose current animation encodes the chosen
 * player count (2, 4, 5 or 6), tap boxes for count, seat, back and play, and a hand skeleton used
 * as a tutorial hint. Taps in pointerReleased switch animations or write VsComputerGameSettings
 * directly. update then reads the count back from the animation, pushes any change into the
 * settings and redraws the tick and count attachments. Completed non-looping animations drive
 * navigation: the entry animation hands over to its idle loop, back calls showScreen(null, false),
 * and play sets classic mode and pushes view 500.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.TutorialManagerLudoGame;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.VsComputerGameSettings;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenVsComputer extends Screen {
    /**
     * Animations are compared as hashed names, so each constant must hash the exact animation name
     * used in the skeleton data for the currentAnimation and timelineID checks to match.
     */
    public static final int enter2P = PlatformService.hashString("2P_enter"), idle2P =  PlatformService.hashString("2P_idle"), exit2P = PlatformService.hashString("2P_exit"), idle4P= PlatformService.hashString("4P_idle"),
                            idle5P = PlatformService.hashString("5P_idle"), idle6P= PlatformService.hashString("6P_idle"), backPress = PlatformService.hashString("backPress"), playPress =   PlatformService.hashString("playPress"),
                            playOneTokenOutPress = PlatformService.hashString("play_oneTokenOutPress");
    public static int blankId =  PlatformService.hashString("blank");
    public enum playerCount {_2p,_4p,_5p,_6p}
    /**
     * previousPlayerCount holds the count seen on the last update; currentPlayerCount is
     * recomputed each update and compared with it to detect a change.
     */
    public playerCount previousPlayerCount = playerCount._2p,currentPlayerCount = previousPlayerCount;
    public SpineSkeleton mainSkeleton;
    public CollisionSpine collision;
    public Bone player2Bone;
    public final SpineSkeleton tutorialSkeleton;

    public ScreenVsComputer(int screenId, GameView gameView) {
        super(screenId, gameView);
        name = "ScreenVsComputerGameSettings";
        // The skeleton scale is the string entry vsComputerScale in BitmapCacher.scaleConfig,
        // parsed as a float; a missing or non-numeric entry makes the constructor throw.
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/vsComputer_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("vsComputerScale")));
        mainSkeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(mainSkeleton.skeleton);
        initBones();
        BitmapCacher.loadHandSkeleton();
        tutorialSkeleton = new SpineSkeleton(this, BitmapCacher.handSkeleton);
        // The hand starts on the blank animation; update switches it to the idle hint when the
        // tutorial condition holds.
        tutorialSkeleton.setAnimation(blankId, true);
    }

    private void initBones(){
        player2Bone = mainSkeleton.skeleton.findBone("2P");
    }

    private void applyPlayerCountSettings(){
        // Settings are written only when the count changed since the last update, so a seat chosen
        // by tapping is not overwritten every frame.
        if(currentPlayerCount == previousPlayerCount) return;
        if(currentPlayerCount == playerCount._2p)
            VsComputerGameSettings.setPlayerCount(2);
        else if(currentPlayerCount == playerCount._4p)
            VsComputerGameSettings.setPlayerCount(4);
        else if(currentPlayerCount == playerCount._5p){
            // Choosing 5 or 6 players also puts the selected seat back to 1; choosing 2 or 4
            // leaves the seat unchanged.
            VsComputerGameSettings.setPlayerCount(5);
            VsComputerGameSettings.setSelectedPlayer(1);
        }else if(currentPlayerCount == playerCount._6p){
            VsComputerGameSettings.setPlayerCount(6);
            VsComputerGameSettings.setSelectedPlayer(1);
        }

    }
    @Override
    public void keyPressed(int ms) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch pbg) {

    }

    @Override
    public void paint(PolygonSpriteBatch pbg) {
        Bitmap.drawBitmap(pbg, BitmapCacher.backgroundBitmap, (GameManager.worldWidth / 2.0f) - (BitmapCacher.backgroundBitmap.getWidth()/2), (GameManager.worldHeight / 2) - (BitmapCacher.backgroundBitmap.getHeight()/2));
        SpineSkeleton.render(pbg, mainSkeleton.skeleton);
        SpineSkeleton.render(pbg, tutorialSkeleton.skeleton);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int timelineID) {
        // backPress and playPress are started non-looping in pointerReleased, so these branches
        // fire once, when the press animation ends.
        if (timelineID == enter2P) {mainSkeleton.setAnimation(idle2P, true);}
        else if (timelineID == backPress) {gameView.showScreen(null, false);}
        else if(timelineID == playPress) {GameModeSettings.setVsComputerGameMode(GameModeSettings.vsComputerGameModes.classic); Game.pushView(500);}
    }

    @Override
    public void onUserSelection(int message, int param, String[] extraInfo) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onEnter() {
        // Each entry resets the settings and restarts on the 2-player entry animation; the two
        // updateFrame calls advance it before the first paint.
        VsComputerGameSettings.reset();
        GameModeSettings.setVsComputerGameMode(GameModeSettings.vsComputerGameModes.classic);
        mainSkeleton.setAnimation(enter2P, false);
        mainSkeleton.updateFrame();
        mainSkeleton.updateFrame();
    }

    public final playerCount currentPlayerCount(){
        // Example: while 4P_idle plays the result is _4p; during backPress or playPress no branch
        // matches, so the last count seen is kept and no settings change is triggered.
        if(mainSkeleton.currentAnimation == enter2P || mainSkeleton.currentAnimation == idle2P) return playerCount._2p;
        else if(mainSkeleton.currentAnimation == idle4P) return playerCount._4p;
        else if(mainSkeleton.currentAnimation == idle5P) return playerCount._5p;
        else if(mainSkeleton.currentAnimation == idle6P) return playerCount._6p;
        return previousPlayerCount;
    }
    @Override
    public void update() {
        currentPlayerCount = currentPlayerCount();
        applyPlayerCountSettings();
        mainSkeleton.skeleton.setPosition(GameManager.worldWidth / 2.0f, GameManager.worldHeight / 2.0f);
        mainSkeleton.updateFrame();
        collision.update();
        // The hand follows the world position of the 2P bone, read after mainSkeleton.updateFrame
        // in this same update.
        tutorialSkeleton.skeleton.setPosition(player2Bone.getWorldX(), player2Bone.getWorldY());
        // The hint loops only for a player with no wins and no losses whose settings hold a count
        // other than 2; each animation is set only when not already current, so a loop is not
        // restarted every frame.
        if ((PlayerDataLudoGame.getWins() == 0) && (PlayerDataLudoGame.getLosses()==0) && (VsComputerGameSettings.getPlayerCount() != 2)) {
            if (tutorialSkeleton.currentAnimation != TutorialManagerLudoGame.idleAnim)
                tutorialSkeleton.setAnimation(TutorialManagerLudoGame.idleAnim, true);
        }
        else if (tutorialSkeleton.currentAnimation != TutorialManagerLudoGame.blankAnim)
            tutorialSkeleton.setAnimation(TutorialManagerLudoGame.blankAnim, true);

        tutorialSkeleton.updateFrame();

        previousPlayerCount = currentPlayerCount;
        // Shows the tick of the selected player and the label of the chosen player count.
        for(int i = 0; i < 6; i++) {
            // Example: count 4 with seat 2 shows P2Tick and the 4P label and clears the other
            // ticks and count labels; a count slot such as 1P is touched only if findSlot finds it
            // in the skeleton.
            if(i + 1 == VsComputerGameSettings.getSelectedPlayer()) mainSkeleton.skeleton.setAttachment("P" +VsComputerGameSettings.getSelectedPlayer()+ "Tick", "P" +VsComputerGameSettings.getSelectedPlayer()+ "Tick");
            else mainSkeleton.skeleton.setAttachment("P" + (i + 1) +"Tick", null);
            if(mainSkeleton.skeleton.findSlot((i+1) + "P") != null){
                if(i + 1 == VsComputerGameSettings.getPlayerCount()) mainSkeleton.skeleton.setAttachment(VsComputerGameSettings.getPlayerCount()+ "P", VsComputerGameSettings.getPlayerCount() + "P");
                else mainSkeleton.skeleton.setAttachment((i + 1)+"P", null);
            }
        }
    }

    public void loadResources() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void pointerPressed(int pointerId, int ix, int iy) {

    }

    @Override
    public void pointerReleased(int pointerId, int ix, int iy) {
        String s = collision.getCollidedBoxName(ix,iy);
        // Count boxes switch to the matching idle loop, which update turns into the player count
        // on its next pass; the guard keeps a tap on the current count from restarting its loop.
        switch (s){
            case "2P_box":
                Game.playClickSound();
                if(mainSkeleton.currentAnimation != idle2P)  mainSkeleton.setAnimation(idle2P, true);
                break;
            case "4P_box":
                Game.playClickSound();
                if(mainSkeleton.currentAnimation != idle4P)  mainSkeleton.setAnimation(idle4P, true);
                break;
            case "5P_box":
                Game.playClickSound();
                if(mainSkeleton.currentAnimation != idle5P)  mainSkeleton.setAnimation(idle5P, true);
                break;
            case "6P_box":
                Game.playClickSound();
                if(mainSkeleton.currentAnimation != idle6P)  mainSkeleton.setAnimation(idle6P, true);
                break;
            case "back_box":
                // Back and play use non-looping animations, so their completion callback performs
                // the navigation.
                if(mainSkeleton.currentAnimation != backPress)  mainSkeleton.setAnimation(backPress, false);
                break;
            case "play_box":
                if(mainSkeleton.currentAnimation != playPress)  mainSkeleton.setAnimation(playPress, false);
                break;
        }
        // Seat boxes write the selected seat straight into VsComputerGameSettings; play_box is
        // matched in both switches, and the currentAnimation guard is what stops the press from
        // being set a second time.
        switch (s){
            case "P1_box":
                Game.playClickSound();
                VsComputerGameSettings.setSelectedPlayer(1);
                break;
            case "P2_box":
                Game.playClickSound();
                VsComputerGameSettings.setSelectedPlayer(2);
                break;
            case "P3_box":
                Game.playClickSound();
                VsComputerGameSettings.setSelectedPlayer(3);
                break;
            case "P4_box":
                Game.playClickSound();
                VsComputerGameSettings.setSelectedPlayer(4);
                break;
            case "P5_box":
                Game.playClickSound();
                VsComputerGameSettings.setSelectedPlayer(5);
                break;
            case "P6_box":
                Game.playClickSound();
                VsComputerGameSettings.setSelectedPlayer(6);
                break;
            case "play_box":
                if(mainSkeleton.currentAnimation != playPress)  mainSkeleton.setAnimation(playPress, false);
                break;
        }
    }

    @Override
    public void pointerDragged(int pointerId, int ix, int iy) {}

    @Override
    public void onResize(int width, int height) {

    }

    @Override
    public void keyReleased(int gameState) {

    }
}
