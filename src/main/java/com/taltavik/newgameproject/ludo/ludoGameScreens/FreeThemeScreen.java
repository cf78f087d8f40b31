/*
 * Shows a centred popup offering the fort board theme as a free trial, drawn over the current game
 * board with a countdown to LudoMenuView.freeOfferEndTime. onEnter picks one of two enter, idle
 * and exit animation sets, depending on whether a skin trial is available. Taps on back_box or
 * try_box are matched by collision box name when released. The try press's completion equips the
 * fort skin and plays exit. Exit's completion closes the screen, and update also closes it once
 * the offer has expired.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class FreeThemeScreen extends Screen {

    public Bone timerBone;
    public CollisionSpine collision;
    public SpineSkeleton skeleton;
    public FreeThemeScreen(int id, GameView gameView) {
        super(id, gameView);
        name = "ScreenFreeTheme";
        SkeletonResources skeletonData = new SkeletonResources("Images/GUI/freeThemePopup_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("freeThemePopupScale")));
        skeleton = new SpineSkeleton(this, skeletonData);
        collision = new CollisionSpine(skeleton.skeleton);

        // The skeleton is placed at the world centre once here. Its bones, including timerBone,
        // then move with it.
        skeleton.skeleton.setPosition(GameManager.worldWidth / 2f, GameManager.worldHeight / 2f);
        timerBone = skeleton.skeleton.findBone("timer");

        try {
            font = new GameFont("fonts/ludo/blueFont/fonts");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static final int tryPressAnimation = PlatformService.hashString("tryPress");
    public int enterAnimation;
    public int idleAnimation;
    public int exitAnimation;

    @Override
    public void onPause() {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // Taps are resolved on release by the name of the skeleton bounding box under the point.
        // Boxes other than the two below are ignored.
        String s = collision.getCollidedBoxName(x,y);
        if(s.equals("back_box")){
            Game.playClickSound();
            skeleton.setAnimation(exitAnimation,false);
        }else if(s.equals("try_box")){
            // Trying only plays the press animation here. The skin is equipped when that animation
            // completes.
            skeleton.setAnimation(tryPressAnimation,false);
        }
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void update() {
        // An expired offer closes the popup only when it is hosted by the menu or one of the two
        // gameplay views. Under any other GameView it stays open.
        if(LudoMenuView.isFreeOfferExpired()){
            GameView c = gameView;
            if (c instanceof LudoMenuView) {
                gameView.showScreen(null,false);
            } else if (c instanceof LudoGamePlayView) {
                gameView.showScreen(null,false);
            } else if (c instanceof SnakesAndLaddersGamePlayView) {
                gameView.showScreen(null,false);
            }
        }
        // The theme slot is set to the fort attachment every frame, so it shows that artwork
        // whatever the animations key into it.
        skeleton.skeleton.setAttachment("theme", "fort");
        skeleton.updateFrame();
        collision.update();
    }

    @Override
    public void onUserSelection(int dialogId, int buttonIndex, String[] strings) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animation) {
        // Completing the try press equips fort, resets exitAnimation to "exit" and plays it. The
        // checks below do not match tryPress, so that exit's later completion closes the screen.
        if (animation == tryPressAnimation) {
            PlayerDataLudoGame.setEquippedBoardSkin("fort");
            SoundManager.playSoundSimple(153, false);
            exitAnimation = PlatformService.hashString("exit");
            skeleton.setAnimation(exitAnimation, false);
        }
        if(animation == enterAnimation){
            skeleton.setAnimation(idleAnimation,false);
        }else if(animation == exitAnimation){
            gameView.showScreen(null, false);
        }

    }

    @Override
    public void onEnter() {
        // The animation set without the "_try" suffix is chosen when a skin trial is available.
        // The "_try" variants are used otherwise.
        if (PlayerDataLudoGame.isSkinTrialAvailable()) {
            enterAnimation = PlatformService.hashString("enter");
            idleAnimation = PlatformService.hashString("idle");
            exitAnimation = PlatformService.hashString("exit");
        } else {
            enterAnimation = PlatformService.hashString("enter_try");
            idleAnimation = PlatformService.hashString("idle_try");
            exitAnimation = PlatformService.hashString("exit_try");
        }

        skeleton.setAnimation(enterAnimation, false);
    }

    public void hide() {

    }

    @Override
    public void pointerMoved(int x, int y) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch pbatch) {
        // The game board underneath is repainted first, so the popup appears over the live board
        // rather than a blank background.
        GameView c = gameView;
        if (c instanceof LudoGamePlayView) {
            LudoGamePlayView.instance.paintGame(pbatch);
        } else if (c instanceof SnakesAndLaddersGamePlayView) {
            SnakesAndLaddersGamePlayView.instance.paintBoard(pbatch);
        }
    }
    public GameFont font;
    @Override
    public void paint(PolygonSpriteBatch pbatch) {
        SpineSkeleton.render(pbatch,skeleton.skeleton);

        // The remaining time is the offer end minus the current clock in milliseconds. It goes
        // negative once the offer passes, which update uses to close the popup.
        long offerTime = LudoMenuView.freeOfferEndTime - System.currentTimeMillis();

        font.drawCenteredScaled(pbatch, ""+ Time.formatDuration(offerTime),timerBone.getWorldX(),timerBone.getWorldY(),timerBone.getWorldScaleX());
    }

    @Override
    public void deallocate() {

    }
}
