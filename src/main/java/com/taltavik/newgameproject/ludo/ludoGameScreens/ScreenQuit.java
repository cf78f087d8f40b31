/*
 * Shows a quit confirmation as a Spine skeleton over gameplay or another view, with music and
 * sound toggles. onEnter picks one of three animation sets (default, Watch or PnP) from the host
 * view, its game mode and currentMode, which the caller sets through setMode before showing the
 * screen. Each answer tap plays a press animation, and animationStateCompleteOfSkeleton acts when
 * it finishes. A yes press ends or leaves the game in a way chosen by view and mode, while a no
 * press closes the screen. onExit resumes sounds and resets the mode for the next showing.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ExtensionManager;

public class ScreenQuit extends Screen {

    public int enterAnim = PlatformService.hashString("enter");
    public int exitAnim = PlatformService.hashString("exit");
    public int idleAnim = PlatformService.hashString("idle");
    public int yesPressAnim = PlatformService.hashString("yesPress");
    public int noPressAnim = PlatformService.hashString("noPress");
    // In pvp games any mode other than defaultMode uses the "Watch" animations
    public int watchMode = 1;
    public int defaultMode = 2;
    /**
     * Read by onEnter to choose animations and by the yes-press handling to choose the outcome;
     * onExit sets it back to defaultMode.
     */
    public int currentMode = defaultMode;


    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    public ScreenQuit(int id, GameView gameView) {
        super(id, gameView);
        name = "ScreenQuit";
        SkeletonResources skeletonResources;


        skeletonResources = new SkeletonResources("Images/GUI/quitScreen_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("quitScreenScale")));

        this.skeleton = new SpineSkeleton(this, skeletonResources);
        this.collision = new CollisionSpine(this.skeleton.skeleton);

        // Centered once here; update never repositions it.
        this.skeleton.skeleton.setPosition(GameManager.worldWidth / 2.0f, GameManager.worldHeight / 2.0f);
        // This uses the default animation names; onEnter replaces the ids and restarts enter on
        // every showing.
        skeleton.setAnimation(enterAnim, false);
    }


    @Override
    public void onPause() {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // Each check tests a distinct name, so at most one branch runs. Yes and leave share the
        // yes-press animation, and no and watch share the no-press one.
        String str = collision.getCollidedBoxName(x, y);
        if (str.equals("yes_box")||str.equals("leave_box")) {
            // Repeated taps do not restart a press that is already playing, so its completion
            // action runs once.
            if (skeleton.currentAnimation != yesPressAnim) {
                skeleton.setAnimation(yesPressAnim, false);
            }
        }
        if (str.equals("no_box")||str.equals("watch_box")) {
            if (skeleton.currentAnimation != noPressAnim) {
                skeleton.setAnimation(noPressAnim, false);
            }
        }
        if(str.equals("music_box")) {
            // After the setting is flipped, music is suspended only when the equipped board skin
            // is "default"; with other skins only the setting changes here.
            ExtensionManager.requestAudioFocus2(null);
            Game.playClickSound();
            PlayerProfile.setMusicEnabled(!PlayerProfile.isMusicEnabled());
            if (PlayerDataLudoGame.getEquippedBoardSkin().equals("default"))
                MusicManager.suspendMusic();
        }
        if(str.equals("sound_box")) {
            Game.playClickSound();
            PlayerProfile.setSfxEnabled(!PlayerProfile.isSfxEnabled());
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
        // The attachments mirror the stored settings every frame, showing the pressed art while
        // music or sound is off, so the toggles match the settings however they were changed.
        if(!PlayerProfile.isMusicEnabled())
            skeleton.skeleton.setAttachment("music","musicPressed");
        else
            skeleton.skeleton.setAttachment("music","music");
        if(!PlayerProfile.isSfxEnabled())
            skeleton.skeleton.setAttachment("sound","soundPressed");
        else
            skeleton.skeleton.setAttachment("sound","sound");
    }

    @Override
    public void onUserSelection(int requestCode, int resultCode, String[] results) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animation) {
        // Example outcomes for a yes press: in Ludo, mode 2 (defaultMode) calls retryWithCoins and
        // mode 1 calls finishWithWinner. In Snakes and Ladders, mode 2 calls finishPvpSession and
        // any other mode calls showLevelClearAd. Any other host pushes view 508.
        if (animation == enterAnim) {
            skeleton.setAnimation(idleAnim, true);
        } else if (animation == yesPressAnim) {
            if (gameView instanceof LudoGamePlayView) {

                if (currentMode == defaultMode) {
                    ((LudoGamePlayView) gameView).retryWithCoins();
                } else {
                    ((LudoGamePlayView) gameView).finishWithWinner();
                }
            } else if (gameView instanceof SnakesAndLaddersGamePlayView) {
                if (currentMode == defaultMode) {
                    ((SnakesAndLaddersGamePlayView) gameView).finishPvpSession();
                } else {
                    ((SnakesAndLaddersGamePlayView) gameView).showLevelClearAd();
                }
            } else {
                Game.pushView(508);
            }
        } else {
            // Every other completed animation, including the no press, closes the screen.
            gameView.showScreen(null, false);
        }
    }


    @Override
    public void onEnter() {
        // Pvp games use the default or Watch set depending on currentMode. Every other case,
        // including menus and non-pvp games, uses the PnP set and pauses all sounds, which onExit
        // resumes.
        if ((gameView instanceof LudoGamePlayView && GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) || (gameView instanceof SnakesAndLaddersGamePlayView && (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp))) {

            if (currentMode == defaultMode) {
                enterAnim = PlatformService.hashString("enter");
                exitAnim = PlatformService.hashString("exit");
                idleAnim = PlatformService.hashString("idle");
                yesPressAnim = PlatformService.hashString("yesPress");
                noPressAnim = PlatformService.hashString("noPress");
            } else {
                enterAnim = PlatformService.hashString("enterWatch");
                exitAnim = PlatformService.hashString("exitWatch");
                idleAnim = PlatformService.hashString("idleWatch");
                yesPressAnim = PlatformService.hashString("yesPress");
                noPressAnim = PlatformService.hashString("noPress");
            }
        } else {
            SoundManager.pauseAll();
            enterAnim = PlatformService.hashString("enterPnP");
            exitAnim = PlatformService.hashString("exitPnP");
            idleAnim = PlatformService.hashString("idlePnP");
            yesPressAnim = PlatformService.hashString("yesPress");
            noPressAnim = PlatformService.hashString("noPress");
        }
        skeleton.setAnimation(enterAnim, false);
    }

    /**
     * Call this before the screen is shown, since onEnter reads the mode to choose animations and
     * the yes-press handling reads it again.
     */
    public void setMode(int mode) {
        currentMode = mode;
    }

    @Override
    public void onExit() {
        // Sounds are resumed on close, and the mode is reset so the next showing starts in default
        // mode.
        SoundManager.resumeAll();
        currentMode = defaultMode;

    }

    @Override
    public void onResize(int width, int height) {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {

        if (gameView instanceof LudoGamePlayView) {
            ((LudoGamePlayView) gameView).paintGame(polygonSpriteBatch);
        } else if (gameView instanceof SnakesAndLaddersGamePlayView) {
            ((SnakesAndLaddersGamePlayView) gameView).paintBoard(polygonSpriteBatch);
        }

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);
    }

    @Override
    public void deallocate() {

    }
}
