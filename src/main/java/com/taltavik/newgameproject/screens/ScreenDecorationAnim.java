/*
 * Shows an objective dialog skeleton over the dimmed gameplay map while the gameplay view keeps
 * running its logic underneath. init picks an objective prefix and duration for levels without
 * sub-orders (time, amount or customer), derives four animation ids from that prefix and attaches
 * the HUD to a bone; otherwise the prefix stays DONT_CARE. onEnter plays the open animation when
 * the skeleton has it, or clears the gameplay view's pending screen at once. From there, animation
 * messages, the timer and taps on named collision boxes move the dialog through idle, pressed and
 * exit, and the exit message clears the pending screen again.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenDecorationAnim extends Screen {
    public SpineSkeleton decoSkeleton, overlaySkeleton;
    public CollisionSpine collision;
    /**
     * Hashes of "<prefix>_open", "_idle", "_pressed" and "_exit", assigned in init only when an
     * objective prefix was chosen, otherwise left at 0.
     */
    public int idleAnimId, pressedAnimId, openAnimId, exitAnimId;
    public boolean dontCare, started;
    /**
     * Built from the second part of the objective config, e.g. "time-3" gives a timer of 3; when
     * it fires, update switches to the exit animation.
     */
    public Timer timer;
    public String[] objectiveConfig;
    public Bone infoBone, characterBone;
    /**
     * Timer of length 1, started when onMessage moves from open to idle.
     */
    public Timer delayTimer = new Timer(1);

    public ScreenDecorationAnim(int id, GameView gameView) {
        super(id, gameView);
        // The constructor runs init itself, so skeleton, collision and objective setup are all
        // done at construction, before onEnter.
        this.init();
    }

    @Override
    public void onEnter() {
        if (!objectiveConfig[0].equals("DONT_CARE")) {

            //Check if there is open animation defined for the objective type
            String openAnimationString = PlatformService.getStringByHash(openAnimId);
            // The id is only a hash, so the name is recovered from it and compared with each
            // animation name in the skeleton data.
            Array<Animation> animations = decoSkeleton.skeleton.getData().getAnimations();
            boolean existsForCurrentObjective = false;

            for (int i = 0; i < animations.size; i++) {
                if (animations.get(i).getName().equals(openAnimationString)) {
                    existsForCurrentObjective = true;
                    break;
                }
            }
            // Without the open animation the dialog could never reach idle, so the missing name is
            // reported and control goes straight back to gameplay.
            if (!existsForCurrentObjective) {
                //Go to gameplay immediately
                PlatformService.showOkDialogChecked("Animation Missing", "Animation " + PlatformService.getStringByHash(openAnimId) + " is missing.");
                resetGameplayView();

            } else {
                objectiveConfig[0].equals("thief");
                decoSkeleton.setAnimation(openAnimId, false);
                timer.start();
            }
        } else {
            resetGameplayView();
        }
        // Advances the skeleton two frames at once, as init also does after its setup steps.
        decoSkeleton.updateFrame();
        decoSkeleton.updateFrame();
    }

    @Override
    public void onExit() {

    }

    @Override
    public void animationEventOfSkeleton(int eventID, float param, String param2) {
        super.animationEventOfSkeleton(eventID, param, param2);
        // On event 19 the HUD bone attached in init for sub-order levels is released again, with
        // the same objective-to-bone mapping.
        if(eventID == 19){
            switch (LevelInfo.getCurrentLevel().getObjective()){
                case time:
                    HUDManager.setFollowBone(HUDManager.timeBone, false);
                    break;

                case amount:
                case customer:
                    HUDManager.setFollowBone(HUDManager.infoBone, false);
                    break;
            }
        }
    }

    /**
     * Dispatches on the animation id passed in: open leads to looping idle, pressed queues exit,
     * and exit hands control back to gameplay.
     */
    public void onMessage(int eventID) {
        if (eventID == openAnimId) {
            decoSkeleton.setAnimation(idleAnimId, true);
            delayTimer.start();

        } else if (eventID == exitAnimId) {
            resetGameplayView();
        } else if (eventID == pressedAnimId){
            decoSkeleton.queueAnimation(exitAnimId, 1);
        }
    }

    /**
     * Acts only when the owning view is a ViewGameplay; with any other view this does nothing.
     */
    public final void resetGameplayView() {
        if (gameView instanceof ViewGameplay) {
            ViewGameplay.setPendingScreen(null);
        }

    }

    @Override
    public void onPause() {
        // Pausing jumps to the exit animation, whose message then returns to gameplay.
        decoSkeleton.setAnimation(exitAnimId, false);

    }

    @Override
    public void onResume() {

    }

    @Override
    public void init() {
        decoSkeleton = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\decoAnimScreen\\", 0.65f));
        decoSkeleton.skeleton.setPosition(GameManager.worldWidth * 0.5f, GameManager.worldHeight * 0.5f);
        infoBone = decoSkeleton.skeleton.findBone("info");
        decoSkeleton.updateFrame();
        decoSkeleton.updateFrame();
        collision = new CollisionSpine(decoSkeleton.skeleton);

        // DONT_CARE stays only when the level has sub-orders or its objective is none of the three
        // cases below.
        String objective = "DONT_CARE";
        objectiveConfig = objective.split("-");

        if(!LevelInfo.getCurrentLevel().hasSubOrders()) {
            Level.Objective currentObjective = LevelInfo.getCurrentLevel().getObjective();
            switch (currentObjective) {
                case time:
                    // Each string splits on "-" into prefix and duration, e.g. "amount-1.5" gives
                    // {"amount", "1.5"}.
                    objectiveConfig = "time-3".split("-");
                    break;
                case amount:
                    objectiveConfig = "amount-1.5".split("-");
                    break;
                case customer:
                    objectiveConfig = "customer-1.5".split("-");
                    break;
            }
            // A single-objective level makes the HUD follow this dialog's own info bone; sub-order
            // levels use the HUD's time or info bone instead.
            HUDManager.setFollowBone(infoBone, true);
        } else {
            switch (LevelInfo.getCurrentLevel().getObjective()){
                case time:
                    HUDManager.setFollowBone(HUDManager.timeBone, true);
                    break;

                case amount:
                case customer:
                    HUDManager.setFollowBone(HUDManager.infoBone, true);
                    break;
            }
        }
        if (!objectiveConfig[0].equals("DONT_CARE")) {
            String animPrefix = objectiveConfig[0];
            openAnimId = PlatformService.hashString(animPrefix + "_open");
            idleAnimId = PlatformService.hashString(animPrefix + "_idle");
            pressedAnimId = PlatformService.hashString(animPrefix + "_pressed");
            exitAnimId = PlatformService.hashString(animPrefix + "_exit");

            timer = new Timer(Float.parseFloat(objectiveConfig[1]));
        } else {
            dontCare = true;
        }

        characterBone = decoSkeleton.skeleton.findBone("character");

        started = false;
        decoSkeleton.updateFrame();
        decoSkeleton.updateFrame();
    }

    @Override
    public void update() {
        if (timer.tick()) {
            // Stopping the timer once it fires keeps the exit animation from being set again on
            // later frames.
            timer.stop();
            decoSkeleton.setAnimation(exitAnimId, false);
        }
        decoSkeleton.updateFrame();
        collision.update();
        // Gameplay logic keeps advancing behind the dialog.
        if (gameView instanceof ViewGameplay) ((ViewGameplay) gameView).updateGameLogic();
        
    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {
        if (gameView instanceof ViewGameplay) ((ViewGameplay) gameView).drawMap(polygonSpriteBatch);

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

        // Black at alpha 170, 1.4 times the world size and shifted by 0.2 of it, so it covers the
        // whole world with a margin on every side.
        Bitmap.drawRect(polygonSpriteBatch, -GameManager.worldWidth * 0.2f, -GameManager.worldHeight * 0.2f, GameManager.worldWidth * 1.4f, GameManager.worldHeight * 1.4f, 0, 0, 0, 170);
        SpineSkeleton.render(polygonSpriteBatch, decoSkeleton.skeleton);

        if (overlaySkeleton != null) {
            SpineSkeleton.render(polygonSpriteBatch, overlaySkeleton.skeleton);
        }

         HUDManager.drawObjectiveValue(polygonSpriteBatch, infoBone);

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void pointerPressed(int x, int y, int id) {

    }

    @Override
    public void pointerDragged(int x, int y, int id) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        String hit = collision.getCollidedBoxName(x, y);

        // closeBox always starts exit; okBox starts pressed only while idle is playing, so taps
        // during open or exit are ignored.
        if (hit.equals("closeBox")) {
                decoSkeleton.setAnimation(exitAnimId, false);
        } else if (hit.equals("okBox")) {
            if(decoSkeleton.currentAnimation == idleAnimId) {
                decoSkeleton.setAnimation(pressedAnimId, false);
            }

        }
    }

    public void onTextInput(String s) {

    }

    public void onSwipe(int deltaX, int deltaY) {

    }

    @Override
    public void onUserSelection(int requestCode, int responseType, String[] inputText) {

    }
}
