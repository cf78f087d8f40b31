/*
 * Shows a blocking panel for either a lost connection or a notice, chosen by the static
 * connectionState before the screen is entered. In the disconnected state, a 30-second countdown
 * is drawn, and update checks connectivity whenever exitCheckTimer ticks true. A restored
 * connection plays the exit animation, which resumes sounds and closes the screen; if the
 * countdown expires, the home press animation plays instead. Button presses and timeouts only
 * start animations, and animationStateCompleteOfSkeleton performs the navigation, where ok and
 * home both push view 508.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class ScreenNoInternet extends Screen {
    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    /**
     * Thirty-second countdown, started in onEnter only for the disconnected state; when its tick
     * reports true, the screen heads home.
     */
    public Timer disconnectTimer;
    /**
     * Paces the connectivity checks; it is started once, in the constructor.
     */
    public Timer exitCheckTimer;
    public Bone timerBone;

    public GameFont font;

    //Events
    public static final int eventDisconnectedEnter = PlatformService.hashString("disconnected_enter");
    public static final int eventDisconnectedIdle = PlatformService.hashString("disconnected_idle");
    public static final int eventDisconnectedExit = PlatformService.hashString("disconnected_exit");

    public static final int eventNoticeEnter = PlatformService.hashString("notice_enter");
    public static final int eventNoticeIdle = PlatformService.hashString("notice_idle");
    public static final int eventNoticeExit = PlatformService.hashString("notice_exit");

    public static final int eventOkPress = PlatformService.hashString("okPress");
    public static final int eventHomePress = PlatformService.hashString("homePress");

    /**
     * Static, so every instance shares the state and it persists between visits; onEnter reads it
     * to choose the panel, so set it before the screen is entered.
     */
    public static int connectionState = 1;
    public static int stateDisconnected = 1;
    public static int stateNotice= 2;

    public ScreenNoInternet(int id, GameView view) {
        super(id, view);
        this.name = "ScreenNoInternet";

        //Init Skeleton
        SkeletonResources resources = new SkeletonResources("Images/GUI/internetDisconnect_skeleton",  Float.parseFloat((String) BitmapCacher.scaleConfig.get("quitScreenScale")));
        skeleton = new SpineSkeleton(this, resources);
        collision = new CollisionSpine(skeleton.skeleton);

        //Position it at center
        skeleton.skeleton.setPosition(GameManager.worldWidth /2f,GameManager.worldHeight/2f);
        // The enter animation is set here, and again in onEnter for the disconnected state.
        skeleton.setAnimation(eventDisconnectedEnter, false);

        timerBone = skeleton.skeleton.findBone("timer");

        try {
            font = new GameFont("fonts/ludo/greenFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        disconnectTimer = new Timer(30.0f);
        exitCheckTimer = new Timer(2.0f);
        exitCheckTimer.start();
    }

    @Override
    public void onExit() {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        String name = collision.getCollidedBoxName(x,y);
        switch (name){
            case "home_box":
                // The same box acts as home while disconnected and as ok for a notice, and both
                // presses end in view 508; the currentAnimation check stops repeated taps from
                // restarting the press.
                if (connectionState == stateDisconnected) {
                    if (skeleton.currentAnimation != eventHomePress) {
                        skeleton.setAnimation(eventHomePress, false);
                    }
                } else {
                    if (skeleton.currentAnimation != eventOkPress) {
                        skeleton.setAnimation(eventOkPress, false);
                    }
                }
                break;
        }
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void update() {

        // Only the disconnected state has a timeout and connectivity checks; a notice stays until
        // the ok press.
        if (connectionState == stateDisconnected) {
            if (disconnectTimer.tick()) {
                // Stopping the timer makes expiry fire once, and the home press is not restarted
                // if it is already playing.
                disconnectTimer.stop();
                //go to home
                if(skeleton.currentAnimation != eventHomePress)skeleton.setAnimation(eventHomePress, false);
            }

            if (exitCheckTimer.tick()) {
                // isConnected is queried only when exitCheckTimer ticks true, not every frame.
                if (GameGDX.instance.platformUtilities.isConnected()) {
                    if(skeleton.currentAnimation != eventDisconnectedExit)skeleton.setAnimation(eventDisconnectedExit, false);
                }
            }
        }

        skeleton.updateFrame();
        collision.update();
    }

    @Override
    public void animationStateCompleteOfSkeleton(int stateId) {
        // Each enter animation hands over to a looping idle animation.
        if (stateId == eventDisconnectedEnter) {
            skeleton.setAnimation(eventDisconnectedIdle, true);
        } else if (stateId == eventNoticeEnter) {
            skeleton.setAnimation(eventNoticeIdle, true);
        }  else if (stateId == eventOkPress || stateId == eventHomePress) {
            Game.pushView(508);
        } else if (stateId == eventDisconnectedExit) {
            // Sounds paused in onEnter are resumed only on this path; this class does not resume
            // them on the view 508 path.
            SoundManager.resumeAll();
            gameView.showScreen(null, false);
        }
    }

    /**
     * Instance setter for a static field, so it changes the state for every instance.
     */
    public void setConnectionState(int _connectionState) {
        connectionState = _connectionState;
    }

    @Override
    public void onEnter() {
        // Sounds are paused on every entry, whatever the state.
        SoundManager.pauseAll();

        if(connectionState == stateDisconnected){
            disconnectTimer.start();
            skeleton.setAnimation(eventDisconnectedEnter, false);
        }else if(connectionState == stateNotice){
            skeleton.setAnimation(eventNoticeEnter, false);
        }
    }

    @Override
    public void onResume() {

    }

    public void keyPressed(int keyCode, int gameAction) {

    }

    public void onStop() {

    }

    public void keyReleased(int keyCode) {

    }

    public void keyRepeated(int keyCode) {

    }

    public void onRefresh() {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        //Draw Background
        Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.backgroundBitmap, GameManager.worldWidth / 2f - BitmapCacher.backgroundBitmap.getWidth() / 2f, GameManager.worldHeight / 2f - BitmapCacher.backgroundBitmap.getHeight() / 2f);
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);

        // The countdown text is drawn only in the disconnected state, and shows 0 once the timer
        // is stopped.
        if(connectionState == stateDisconnected) {
            if(disconnectTimer.isRunning()){
                font.draw(polygonSpriteBatch, disconnectTimer.getRemainingSeconds() + "", timerBone.getWorldX(), timerBone.getWorldY(), timerBone.getWorldScaleX());
            }else{
                font.draw(polygonSpriteBatch, 0 + "", timerBone.getWorldX(), timerBone.getWorldY(), timerBone.getWorldScaleX());
            }
        }
    }

    @Override
    public void deallocate() {

    }
}
