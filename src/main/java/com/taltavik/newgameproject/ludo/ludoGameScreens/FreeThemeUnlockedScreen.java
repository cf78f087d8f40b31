/*
 * Shows the popup that follows unlocking the fort theme, in two stages driven by animation
 * completions. After open_enter and a looping open_idle, tapping open_box or equip_box records
 * fort as a tried skin, plays a sound and runs openPress. openPress's completion loops equip_idle.
 * A tap there runs equipPress, whose completion closes the screen, as backPress does from
 * back_box. update forces the theme slot to the fort attachment each frame, and paintBackground
 * draws the current board underneath.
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
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class FreeThemeUnlockedScreen extends Screen {
    public Bone timerBone;
    public CollisionSpine collision;
    public SpineSkeleton skeleton;
    public FreeThemeUnlockedScreen(int id, GameView gameView) {
        super(id, gameView);
        name = "ScreenFreeThemeUnlocked";
        SkeletonResources skeletonData = new SkeletonResources("Images/GUI/freeThemeUnlocked_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("freeThemePopupScale")));
        skeleton = new SpineSkeleton(this, skeletonData);
        collision = new CollisionSpine(skeleton.skeleton);

        skeleton.skeleton.setPosition(GameManager.worldWidth / 2f, GameManager.worldHeight / 2f);
        timerBone = skeleton.skeleton.findBone("timer");

        try {
            font = new GameFont("fonts/ludo/blueFont/fonts");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * These fixed animation ids mark the stages of the popup. onEnter fills in the per-entry
     * enter, idle and back ids.
     */
    public static final int openPressAnimation = PlatformService.hashString("openPress");
    public static final int equipIdleAnimation = PlatformService.hashString("equip_idle");
    public static final int equipPressAnimation = PlatformService.hashString("equipPress");
    public int enterAnimation;
    public int idleAnimation;
    public int backAnimation;

    @Override
    public void onPause() {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        String s = collision.getCollidedBoxName(x,y);
        // Back can be pressed at any stage. The backPress completion closes the screen.
        if(s.equals("back_box")){
            skeleton.setAnimation(backAnimation,false);
        }else if(s.equals("open_box")){
            // During the equip stage a tap only starts equipPress and returns, so the tried-skin
            // data is not saved a second time.
            if(skeleton.currentAnimation == equipIdleAnimation && skeleton.currentAnimation != equipPressAnimation) {
                skeleton.setAnimation(equipPressAnimation, false);
                return;
            }
            // Prevents repeated unlocks and sounds while openPress or equipPress is still playing.
            if (skeleton.currentAnimation != openPressAnimation && skeleton.currentAnimation != equipPressAnimation) {
                PlayerDataLudoGame.saveTriedSkinData("fort");
                SoundManager.playSoundSimple(153, false);
                skeleton.setAnimation(openPressAnimation, false);
            }
        }else if(s.equals("equip_box")){
            // Same handling as open_box: equip_box taps step through the same stages with the same
            // guards.
            if(skeleton.currentAnimation == equipIdleAnimation && skeleton.currentAnimation != equipPressAnimation) {
                skeleton.setAnimation(equipPressAnimation, false);
                return;
            }

            if (skeleton.currentAnimation != openPressAnimation && skeleton.currentAnimation != equipPressAnimation) {
                PlayerDataLudoGame.saveTriedSkinData("fort");
                SoundManager.playSoundSimple(153, false);
                skeleton.setAnimation(openPressAnimation, false);
            }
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
        skeleton.updateFrame();
        collision.update();
        // The attachment is set after updateFrame each frame, so the fort theme overrides whatever
        // the current animation put in that slot.
        skeleton.skeleton.setAttachment("theme", "fort");
    }

    @Override
    public void onUserSelection(int dialogId, int buttonIndex, String[] strings) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animation) {
       // Completions chain the stages: enter leads to a looping idle, openPress to a looping
       // equip_idle, and backPress or equipPress close the screen.
       if(animation == enterAnimation){
            skeleton.setAnimation(idleAnimation,true);
        }else if(animation == backAnimation){
            gameView.showScreen(null, false);
        }else if(animation == openPressAnimation){
           skeleton.setAnimation(equipIdleAnimation,true);
       }else if(animation == equipPressAnimation){
           gameView.showScreen(null, false);
       }
    }

    @Override
    public void onEnter() {
        enterAnimation = PlatformService.hashString("open_enter");
        idleAnimation = PlatformService.hashString("open_idle");

        backAnimation = PlatformService.hashString("backPress");
        skeleton.setAnimation(enterAnimation, false);
        // The skeleton is posed for the enter animation immediately, instead of waiting for the
        // next update call.
        skeleton.updateFrame();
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

    /**
     * The underlying game board is painted first, for the Ludo and snakes-and-ladders gameplay
     * views only.
     */
    @Override
    public void paintBackground(PolygonSpriteBatch pbatch) {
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
        // Only the skeleton is drawn. timerBone and font are prepared in the constructor but paint
        // draws no text with them.
        SpineSkeleton.render(pbatch,skeleton.skeleton);

        int idleAnim = LudoMenuView.idleAnimation;
        System.currentTimeMillis();
    }

    @Override
    public void deallocate() {

    }
}
