/*
 * Pause menu drawn as a Spine skeleton over the gameplay map, with resume, restart, quit and
 * sound, music and vibration hit boxes. A pointer release only records an action code in
 * pendingAction and starts an animation. onAnimEvent, called with that animation's id, resumes
 * play, flips a setting or opens a Yes/No dialog. Dialog answers reach onUserSelection, which
 * restarts directly, sets exitConfirmed, or records a code. While exitConfirmed is true, update
 * stops animating and calls handlePendingAction each frame. Static fields outlive any one instance
 * and are cleared through releaseResources and clearStaticState.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.newgameproject.menu.ButtonSelector;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenPauseRestart;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.ExtensionManager;

public class ScreenPause extends Screen {
    public ButtonSelector buttonSelector;

    /**
     * Shared by all instances: init sets it to null without deallocating it, and
     * finishPauseTransition does nothing while it is null.
     */
    public static ScreenPauseRestart restartScreen = null;
    /**
     * When true, init plays skipIntroAnim instead of idleAnim; onExit and clearStaticState reset
     * it to false.
     */
    public static boolean skipIntroAnim = false;
    public static String pendingState = null;
    public static Gun pendingGun = null;
    public boolean isDeallocating = false;
    /**
     * Codes read by handlePendingAction: 1 quits to a menu view, 2 resumes, 3 restarts and 6
     * pushes view 517. A declined dialog sets -999, which matches no branch.
     */
    public int pendingAction;
    public boolean hasPendingAction;
    public Slot animSlot;
    public Attachment savedAttachment, defaultAttachment;
    public CollisionSpine collision;
    public Bone savedBone;
    public Bone savedBoneAlt;
    public Bone rootBone;
    public SpineSkeleton skeleton;
    public boolean restartRequested;
    public boolean exitRequested;
    public GameFont font;
    public boolean exitConfirmed;
    /**
     * Counts handlePendingAction calls for quit and restart. It is post-incremented, so calls
     * seeing 0 and 1 return and the third call acts.
     */
    public int exitWaitCount;
    public GUIObject addCoinsButton;
    public boolean buttonsLocked;

    public ScreenPause(int id, GameView view) {
        super(id, view); this.name = "ScreenPause";
        this.init();
    }

    /**
     * The null checks let this run when nothing is pending; both statics end up null.
     */
    public static void releaseResources() {
        if (pendingGun != null) pendingGun.releaseResources();
        pendingGun = null;
        if (restartScreen != null) restartScreen.deallocate();
        restartScreen = null;
    }

    /**
     * Drops the references without calling releaseResources or deallocate on them, unlike
     * releaseResources.
     */
    public static void clearStaticState() {
        pendingState = null;
        skipIntroAnim = false;
        pendingGun = null;
    }

    /**
     * In bonus mode the index comes from the selected area, otherwise from the current level's id;
     * finishPauseTransition passes it to applyCashBonus.
     */
    public static int getLevelIndex() {
        if (LevelInfo.currentGameMode.bonusMode) {
            return AreaInfo.selectedArea.levelIndex;
        } else {
            return LevelInfo.getCurrentLevel().getId();
        }
    }

    /**
     * Runs only while a restart screen exists. It clears the current view's sub-views, applies the
     * cash bonus, then replays the intro on ViewGameplay.pauseScreen, which the cast requires to
     * be a ScreenPause.
     */
    public static void finishPauseTransition() {
        if (restartScreen == null) return;
        GameManager.currentView.getSubViews().clear();
        PlayerProfile.applyCashBonus(getLevelIndex());
        ((ScreenPause) (ViewGameplay.pauseScreen)).skeleton.setAnimation(Constants.pauseAnimConstants.introAnim, 1);
    }

    /**
     * Resume path: input mapping is disabled, the pending screen is cleared, controllers are
     * reset, sounds and music resume.
     */
    public static void onExitAnimComplete() {
        // Reached from the resume animation event, from handlePendingAction with code 2, and
        // through onCountdownTick's resume animation.
        InputToGameMapper.setEnabled(false);
        ViewGameplay.setPendingScreen(null);
        ControllerManager.reset();
        Debug.print("--------------------on exit Anim complete");
        SoundManager.resumeAll();
        MusicManager.resumeMusic();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // The debug coin button is tested first; a hit adds 500 coins and the release never
        // reaches the skeleton boxes.
        if (addCoinsButton != null && addCoinsButton.containsPoint(x, y)) {
            ScoreManager.addTotalCoins(500);
            return;
        }

        String hitName = collision.getCollidedBoxName(x, y);

        // Each of the three action boxes clears the same three flags, records its code (2 resume,
        // 3 restart, 1 quit) and plays its animation. The real work follows in onAnimEvent.
        if (hitName.equals("resume_box")) {
            restartRequested = false;
            buttonsLocked = false;
            hasPendingAction = false;
            pendingAction = 2;
            skeleton.setAnimation(Constants.pauseAnimConstants.resumeAnim, 1);
        } else if (hitName.equals("restart_box")) {
            restartRequested = false;
            buttonsLocked = false;
            hasPendingAction = false;
            pendingAction = 3;
            skeleton.setAnimation(Constants.pauseAnimConstants.restartAnim, 1);
        } else if (hitName.equals("exit_box")) {
            restartRequested = false;
            buttonsLocked = false;
            hasPendingAction = false;
            pendingAction = 1;
            skeleton.setAnimation(Constants.pauseAnimConstants.quitAnim, 1);
        } else if (hitName.equals("sound_box")) {
            // Toggle boxes pick the animation from the current setting: the "On" animation while
            // enabled, the "Off" one while disabled. The setting itself flips in onAnimEvent.
            if (PlayerProfile.isSfxEnabled()) {
                skeleton.setAnimation(Constants.pauseAnimConstants.soundOnAnim, 1);
            } else {
                skeleton.setAnimation(Constants.pauseAnimConstants.soundOffAnim, 1);
            }
        } else if (hitName.equals("music_box")) {
            if (PlayerProfile.isMusicEnabled()) {
                skeleton.setAnimation(Constants.pauseAnimConstants.musicOnAnim, 1);
            } else {
                skeleton.setAnimation(Constants.pauseAnimConstants.musicOffAnim, 1);
            }
        } else if (hitName.equals("vibration_box")) {
            if (PlayerProfile.vibrationEnabled) {
                skeleton.setAnimation(Constants.pauseAnimConstants.vibrationOnAnim, 1);
            } else {
                skeleton.setAnimation(Constants.pauseAnimConstants.vibrationOffAnim, 1);
            }
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void update() {
        if (buttonSelector != null) buttonSelector.update();
        // Once a quit is confirmed, skeleton, collision and label updates stop and only
        // handlePendingAction runs each frame, so the menu freezes during the wait count.
        if (exitConfirmed) {
            handlePendingAction();
            return;
        }
        // The skeleton is recentred every frame, so a change in world size is followed.
        skeleton.skeleton.setX(GameManager.worldWidth / 2);
        skeleton.skeleton.setY(GameManager.worldHeight / 2);
        collision.update();
        skeleton.updateFrame();
        // Labels are rewritten every frame from PlayerProfile, so settings changed elsewhere show
        // up without a tap.
        updateSoundLabel();
        updateMusicLabel();
        updateVibrationLabel();
        if (Game.isDebugSkipAds && buttonSelector != null) buttonSelector.selectButton("pcBound");
    }


    public void onText(String msg) {
    }

    @Override
    public void onUserSelection(int dialogID, int buttonID, String[] checkboxText) {
        // Dialog ids match those given to createCheckboxDialog in onAnimEvent, 1 for quit and 3
        // for restart, where button 0 is "Yes". Id 2006 sets code 6 and replays the intro.
        if (dialogID == 2006) {
            pendingAction = 6;
            skeleton.setAnimation(Constants.pauseAnimConstants.introAnim, 1);
        } else if (dialogID == 1) {
            if (buttonID == 0) {
                exitConfirmed = true;
            } else {
                // A declined quit leaves exitConfirmed false, so handlePendingAction is not
                // reached from update.
                pendingAction = -999;
            }
        } else if (dialogID == 3) {
            if (buttonID == 0) {
                // A confirmed restart runs at once here, without the wait count used by code 3 in
                // handlePendingAction: lives are refilled if none are left, the checkpoint is
                // dropped and gameplay quits.
                if (PlayerProfile.getLives() <= 0) PlayerProfile.resetLivesFromLevel();
                ViewGameplay.checkpointInfo = null;
                ViewGameplay.quitGame(false);
                if (!PlayerProfile.dataLoaded) PlayerProfile.resetProfile();
                CustomBulletManager.getInstance().dispose();
            } else {
                pendingAction = -999;
            }
        } else if (dialogID == 4) {
            if (buttonID == 0) {
                // The primary gadget is bought only when not already held; otherwise an OK dialog
                // reports the maximum allowed.
                if (!InformationCenter.hasItem(StoreConstants.Gadgets.PRIMARY_GADGET))
                    ShopManagerV2.purchase(StoreConstants.Gadgets.PRIMARY_GADGET + "InGame", 100, 0);
                else
                    PlatformService.showOkDialogChecked("Sorry.", "Maximum " + InformationCenter.getMaxAllowed(StoreConstants.Gadgets.PRIMARY_GADGET + "InGame") + " " + InformationCenter.getMaxLabel(StoreConstants.Gadgets.PRIMARY_GADGET + "InGame") + " allowed.");
            }
        } else if (dialogID == 5) {
            if (buttonID == 0) {
                ShopManagerV2.purchase(StoreConstants.Gadgets.SECONDARY_GADGET, 100, 1);
            }
        }
    }

    public final void handlePendingAction() {
        int action = pendingAction;

        // Resume needs no wait and runs the same path as the resume animation event.
        if (action == 2) {
            onExitAnimComplete();
            return;
        }

        if (action == 3) {
            // Restart mirrors the confirmed-restart branch of onUserSelection, except that bullets
            // are not disposed here.
            if (exitWaitCount++ < 2) return;
            if (PlayerProfile.getLives() <= 0) PlayerProfile.resetLivesFromLevel();
            ViewGameplay.checkpointInfo = null;
            ViewGameplay.quitGame(false);
            if (!PlayerProfile.dataLoaded) PlayerProfile.resetProfile();
            return;
        }

        if (action == 1) {
            if (exitWaitCount++ < 2) return;
            ViewGameplay.checkpointInfo = null;
            if (PlayerProfile.getLives() <= 0) PlayerProfile.resetLivesFromLevel();
            if (!PlayerProfile.dataLoaded) PlayerProfile.resetProfile();
            Game.isStoreOpen = false;

            // Quit goes to view 532, after resetting meta-loop state, when the meta loop is shown,
            // and otherwise to view 505.
            if (MetaLoopJsonInfo.showMetaLoop) {
                ViewMetaLoop.resetStates();
                Game.pushView(532);
            } else {
                Game.pushView(505);
            }
            CustomBulletManager.getInstance().dispose();
            return;
        }
        // Code 6 closes the store flag, pushes view 517 and pops one entry from the stack of
        // entered views.
        if (action == 6) {
            Game.isStoreOpen = false;
            Game.pushView(517);
            StackOfViewsEntered.popView();
        }
    }

    public void updateMusicLabel() {
        if (PlayerProfile.isMusicEnabled()) skeleton.skeleton.setAttachment("music", "MUSIC");
        else skeleton.skeleton.setAttachment("music", "MUSIC_off");
    }

    /**
     * Returns the skeleton to idle after each toggle or dialog animation, and on entering the
     * screen.
     */
    public final void resetPauseAnim() {
        skeleton.setAnimation(Constants.pauseAnimConstants.idleAnim, -1);
    }

    public void updateSoundLabel() {
        if (PlayerProfile.isSfxEnabled()) skeleton.skeleton.setAttachment("sound", "SOUND");
        else skeleton.skeleton.setAttachment("sound", "SOUND_off");
    }

    public void updateVibrationLabel() {
        if (PlayerProfile.vibrationEnabled) skeleton.skeleton.setAttachment("vibration", "VIBRATION");
        else skeleton.skeleton.setAttachment("vibration", "VIBRATION_off");
    }

    /**
     * isDeallocating blocks re-entry if a disposal calls back into release, and is cleared
     * afterwards. Because the fields are nulled, a later call skips the disposals.
     */
    public void release() {
        if (isDeallocating) return;
        isDeallocating = true; // Entering deallocation safeguard block
        rootBone = null;
        animSlot = null;
        savedAttachment = null;
        defaultAttachment = null;
        if (collision != null) collision.deallocate();
        collision = null;
        savedBone = null;
        savedBoneAlt = null;
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        isDeallocating = false; // Exiting deallocation safeguard block
    }

    @Override
    public void deallocate() {
        // Owned parts are released first, then the shared restart screen is deallocated, then the
        // generic Deallocator runs on this object.
        release();
        if (restartScreen != null) restartScreen.deallocate();
        Deallocator.deallocate(this, null, false);
    }

    /**
     * Called with the id of a finished pause animation. Quit and restart open a Yes/No dialog with
     * no preselected first box and return to idle. Toggles flip the setting, refresh the label,
     * stop that audio channel and return to idle. The music toggle also requests audio focus
     * first.
     */
    public void onAnimEvent(int id) {
        if (id == Constants.pauseAnimConstants.resumeAnim) {
            onExitAnimComplete();
        } else if (id == Constants.pauseAnimConstants.quitAnim) {
            PlatformService.createCheckboxDialog(1, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"}, null, new boolean[]{false, true});
            resetPauseAnim();
        } else if (id == Constants.pauseAnimConstants.restartAnim) {
            PlatformService.createCheckboxDialog(3, "Restart?", "All your unsaved progress will be lost. Do you wish to restart?", new String[]{"Yes", "No"}, null, new boolean[]{false, true});
            resetPauseAnim();
        } else if (id == Constants.pauseAnimConstants.musicOnAnim || id == Constants.pauseAnimConstants.musicOffAnim) {
            ExtensionManager.requestAudioFocus2(null);
            PlayerProfile.setMusicEnabled(!PlayerProfile.isMusicEnabled());
            updateMusicLabel();
            MusicManager.suspendMusic();
            resetPauseAnim();
        } else if (id == Constants.pauseAnimConstants.soundOnAnim || id == Constants.pauseAnimConstants.soundOffAnim) {
            PlayerProfile.setSfxEnabled(!PlayerProfile.isSfxEnabled());
            updateSoundLabel();
            SoundManager.stopAll();
            resetPauseAnim();
        } else if (id == Constants.pauseAnimConstants.vibrationOnAnim || id == Constants.pauseAnimConstants.vibrationOffAnim) {
            PlayerProfile.vibrationEnabled = !PlayerProfile.vibrationEnabled;
            updateVibrationLabel();
            resetPauseAnim();
        }
    }

    @Override
    public void onEnter() {
        // Music stays paused until onExitAnimComplete resumes it. isStoreOpen stays true while the
        // menu is up and is cleared in onExit.
        MusicManager.pauseMusic();
        resetPauseAnim();
        Game.isStoreOpen = true;
    }

    @Override
    public void onExit() {
        Game.isStoreOpen = false;
        restartRequested = false;
        exitRequested = false;
        skipIntroAnim = false;
    }

    @Override
    public void pointerMoved(int x, int y) {
    }

    @Override
    public void init() {
        // Pause assets are loaded before the skeleton is built from the cached pauseSkeleton. The
        // constructor calls init, so everything assigned here is set on creation.
        BitmapCacher.loadPauseScreen();
        skeleton = new SpineSkeleton(this, BitmapCacher.pauseSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        if (font == null) font = Game.buttonFont;
        restartScreen = null;
        if (!skipIntroAnim) {
            skeleton.setAnimation(Constants.pauseAnimConstants.idleAnim, 1);
        } else {
            skeleton.setAnimation(Constants.pauseAnimConstants.skipIntroAnim, 1);
        }
        addCoinsButton = null;
        // The coin button appears only in debug mode or when Game.isRewardGranted is true. It is
        // sized to the "Add Coins" text plus 10 units of padding and placed at 35% and 5% of the
        // world size.
        if (Debug.debugMode || Game.isRewardGranted)
            addCoinsButton = GUIObject.fromText(567, "Add Coins", (int) (GameManager.worldWidth * 0.35f), (int) (GameManager.worldHeight * 0.05f), Bitmap.defaultFont.getStringWidth("Add Coins") + 10, Bitmap.defaultFont.getHeight() + 10);
    }

    @Override
    public void keyPressed(int keycode) {
        // Key code 122 is swallowed before reaching the selector.
        if (keycode == 122) {
            return;
        }

        if (buttonSelector != null) {
            buttonSelector.keyPressed(keycode);
            // Key 118 on a selected button replays a pointer event at that button's position, so
            // keys and pointers share the same hit boxes. The release path in keyReleased is the
            // one that acts.
            if ((keycode == 118) && buttonSelector.getSelectedButton() != null) {
                pointerPressed(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void keyReleased(int keycode) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(keycode);
            if ((keycode == 118) && buttonSelector.getSelectedButton() != null) {
                pointerReleased(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    public void onPointerDragged(int x, int y) {
        if (buttonSelector != null) {
            buttonSelector.pointerMoved(x, y);
        }
    }

    public void onCountdownTick() {
        // Unless the "countdown" animation is playing, this starts a resume exactly as the resume
        // box does.
        if (skeleton.currentAnimation != PlatformService.hashString("countdown")) {
            restartRequested = false;
            buttonsLocked = false;
            hasPendingAction = false;
            pendingAction = 2;
            skeleton.setAnimation(Constants.pauseAnimConstants.resumeAnim, 1);
        }
    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {
        // The gameplay map is drawn as the background, so the paused game stays visible under the
        // dim layer.
        ViewGameplay.getInstance().drawMap(polygonSpriteBatch);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        HUDManager.playerInfo.paintCoins(polygonSpriteBatch);
        // The black fill extends 500 units past every edge, covering the world for any offset.
        Bitmap.fillRect(polygonSpriteBatch, -500, -500, GameManager.worldWidth + 1000, GameManager.worldHeight + 1000, 0, 0, 0, 200);
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);

        String levelName = LevelInfo.getCurrentLevel().getName();
        // A level flagged dirty is shown as "Bonus Level" instead of its name.
        if (LevelInfo.getCurrentLevel().dirty) {
            levelName = "Bonus Level";
        }

        Bone missionNameBone = skeleton.skeleton.findBone("missionName");
        // Text is centred on the missionName bone by subtracting half its width and height, scaled
        // by the bone's world X scale. For example, a 200-wide name at scale 0.5 starts 50 units
        // left of the bone.
        Game.hudFont.draw(polygonSpriteBatch, levelName, missionNameBone.getWorldX() - (Game.hudFont.getStringWidth(levelName) / 2f) * missionNameBone.getWorldScaleX(), missionNameBone.getWorldY() - (Game.hudFont.getHeight() / 2f) * missionNameBone.getWorldScaleX(), missionNameBone.getWorldScaleX());

        if (addCoinsButton != null) addCoinsButton.draw(polygonSpriteBatch);
    }
}
