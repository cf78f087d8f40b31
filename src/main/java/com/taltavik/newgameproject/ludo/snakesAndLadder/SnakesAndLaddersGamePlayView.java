/*
 * Runs a snakes-and-ladders match on a Spine board skeleton. loadBoardData builds the die tables,
 * 100 linked tiles, per-player bones, players and dice, and createScreens makes the overlay
 * screens. Screens change only through the static queueScreen request, which is applied at the
 * start of the next frame. Each frame onFrameStart updates objects, dice, undo button, skeleton
 * and players, ranks players by tile index and checks connectivity. Painting and touches go to the
 * active screen when one is up and to the board otherwise, while nextTurn, checkGameOver and the
 * ad methods move the match between turns and result screens.
 */
package com.taltavik.newgameproject.ludo.snakesAndLadder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BoneData;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.AboveGUIEntitiy;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ludo.AIMessageProfileManager;
import com.taltavik.newgameproject.ludo.HudManagerLudoGame;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.TemplateMessage;
import com.taltavik.newgameproject.ludo.UndoButtonSnakeAndLadder;
import com.taltavik.newgameproject.ludo.VFXConstants;
import com.taltavik.newgameproject.ludo.ludoGameScreens.FreeThemeScreen;
import com.taltavik.newgameproject.ludo.ludoGameScreens.FreeThemeUnlockedScreen;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenLoadingLudoGame;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenLoser;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenPlayerStats;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenQuit;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenRematch;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenWinner;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.PassNPlayGameSettings;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.settings.VsComputerGameSettings;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenNoInternet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Also acts as the animation listener of its own board skeleton, so the completion of any board
 * animation lands in animationStateCompleteOfSkeleton.
 */
public class SnakesAndLaddersGamePlayView extends GameView implements AnimationEventListener {
    //screen Management
    //===================================================
    public static SnakesAndLadderToken currentToken;
    /**
     * True from queueScreen until the next applyQueuedScreen; while it is set, nextScreen may be
     * null, which means a return to the bare board.
     */
    public static boolean screenPending;
    public static Screen nextScreen;
    public static Screen currentScreen;
    public static ScreenNoInternet noInternetScreen;
    /**
     * Looping idle animations of the board skeleton: boardAnimId2 is used when more than two
     * players play and boardAnimId otherwise, both at load, at restart and after each completed
     * animation.
     */
    public static final int boardAnimId = PlatformService.hashString("board");
    public static final int boardAnimId2 = PlatformService.hashString("board2");
    /**
     * Number in the board skeleton path; loadBoardData uses it and then advances it, stopping at
     * 3, so successive loads use boards 1, 2, 3, 3 and so on until resetStatics(true) puts it back
     * to 1.
     */
    public static int boardIndex = 1;
    public static SnakesAndLaddersGamePlayView instance;
    public VFX turnVfx;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public ArrayList tiles;
    public ArrayList players;
    public ArrayList sortedPlayers;
    /**
     * Maps the player number as a string ("1" to playerCount) to that player's named bones:
     * avatar, dice, gift, coins, name, country and avatar2.
     */
    public DictionaryKeyValue playerBoneMap;
    /**
     * Tokens registered through addToken for the next paint; paintBoard sorts, draws and then
     * clears it, so a token shows only if it is added again before each paint.
     */
    public ArrayList tokens;
    public UndoButtonSnakeAndLadder undoButton;
    public SnakesAndLadderDice dice;
    /**
     * Index into players, not a playerIndex; players are numbered from 1, so the entry at index i
     * has playerIndex i+1 until finishPvpSession re-sorts the list.
     */
    public int currentPlayerIndex;
    public int playerCount = 4;
    public Bitmap backgroundBitmap;
    public Bitmap backgroundGuiBitmap;
    public SnakesAndLadderPlayer localPlayer;

    /**
     * Started at load and at restart; its first tick in onFrameStart places the turn arrow, plays
     * a sound and stops the timer.
     */
    public Timer turnTimer = new Timer(1.0F);

    public GameFont nameFont;
    /**
     * Opcode matched in onUserSelection; a selection with this opcode and error code 0 ends the
     * pvp session.
     */
    public int messageId = 1010;

    /**
     * Per-player bone arrays indexed by playerIndex - 1 and sized to playerCount in loadBoardData.
     */
    public Bone[] diceBones;
    public Bone[] arrowBones;
    public Bone[] messageBones;
    public Bone[] emojiBones;
    public Bone[] vfxBones;
    public Bone undoBone;

    public Bone chatBone;


    //Die tables used for Outcome Generation
    //================================================
    public String[] humanRanges = {
            "1-10:1",
            "10-30:1",
            "30-60:1",
            "60-80:0",
            "80-100:0",
            "90-100:1"
    };
    /**
     * Each entry reads "min-max:value" over positions 1 to 100. loadBoardData expands these into
     * cpuDieTable, where positions 1-59 get 1, 60-79 get 2 and 80-100 get 3, because each entry
     * starts at the previous entry's max and overwrites that shared cell.
     */
    public String[] computerRanges = {
            "1-10:1",
            "10-30:1",
            "30-60:1",
            "60-80:2",
            "80-100:3"
    };

    /**
     * Every position maps to 1, so defaultDieTable holds 1 in all 100 cells.
     */
    public String[] passNPlayRanges = {
            "1-10:1",
            "10-30:1",
            "30-60:1",
            "60-80:1",
            "80-100:1"
    };
    /**
     * Filled by loadBoardData and indexed 0 to 99 by getDieOutcome. From humanRanges the result is
     * 1 for positions 1-59, 0 for 60-89 and 1 for 90-100, because the last entry "90-100:1" starts
     * below the previous max and overwrites cells already set to 0.
     */
    public int[] humanDieTable;
    public int[] cpuDieTable;
    public int[] defaultDieTable;
    /**
     * Set when the local player taps the dice and cleared by nextTurn and restartGame; while it is
     * set, further dice taps are ignored.
     */
    public boolean turnInProgress;
    /**
     * Index into players of the player who opened the match; restartGame starts again from it.
     */
    public int startingPlayer;

    //Network Management
    public Timer pauseTimer = new Timer(2.0F);
    //Screen Management
    public ScreenWinner winnerScreen;
    public ScreenLoser loserScreen;
    public ScreenRematch rematchScreen;
    public ScreenQuit quitScreen;
    public ScreenPlayerStats playerStatsScreen;
    public com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenNoInternet noInternetLudoScreen;
    public FreeThemeScreen freeThemeScreen;
    public FreeThemeUnlockedScreen freeThemeUnlockedScreen;
    /**
     * -999 marks no pending move. nextTurn puts it back after every turn, and performTurnAction
     * and resumeTurnIfCurrent pass its current value to moveToken.
     */
    public int pendingMove = -999;

    /**
     * Entities are drawn after the board pieces and, while a screen is up, only their level-clear
     * balloon effects. Late objects are drawn right after the board skeleton, and again above the
     * screen backdrop when a screen is up.
     */
    public ArrayList entities;
    public ArrayList lateObjects;


    /**
     * Opens on the loading screen (id 400), applied at once rather than at the next frame. Board
     * data and the other screens are not built here, so players, skeleton and dice stay null until
     * loadBoardData and createScreens run.
     */
    public SnakesAndLaddersGamePlayView() {
        super("SnakesAndLadderGamePlayView");
        viewId = 533;
        instance = this;
        entities = new ArrayList();
        lateObjects = new ArrayList();
        queueScreen(new ScreenLoadingLudoGame(400, this));
        applyQueuedScreen();
        // Only pvp and vsComputer run the two-second connectivity check in onFrameStart.
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp || GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
            pauseTimer.start();
        }
        // Counts sessions in storage: the stored string, 0 when absent, is parsed, raised by one
        // and written back, and Game.loadSessionCounts then rereads the counts.
        Storage.saveValue("total_sessions_of_snl_played", "" + (1 + Integer.parseInt(Storage.getValue("total_sessions_of_snl_played", "" + 0))));
        Game.loadSessionCounts();
    }

    /**
     * Records the token whose jump waits for the board animation to end;
     * animationStateCompleteOfSkeleton moves it and clears this field.
     */
    public static void setCurrentToken(SnakesAndLadderToken token) {
        currentToken = token;
    }

    /**
     * Entities update first, then late objects; an object asking to be removed gets onDestroy and
     * leaves its list in the same pass.
     */
    private void updateGameObjects() {
        //update objects in game
        for (int i = 0; i < entities.size(); i++) {
            GameObject gameObject = (GameObject) entities.get(i);
            gameObject.update();
            if (gameObject.shouldRemove()) {
                gameObject.onDestroy();
                entities.removeAt(i);
                // Stepping back after removeAt keeps the element that slid into slot i from being
                // skipped.
                i--;
            }
        }

        for (int i = 0; i < lateObjects.size(); i++) {
            GameObject gameObject = (GameObject) lateObjects.get(i);
            gameObject.update();
            if (gameObject.shouldRemove()) {
                gameObject.onDestroy();
                lateObjects.removeAt(i);
                i--;
            }
        }
    }

    /**
     * Logs the gameplay-screen view event. Any exception while building or sending it is caught
     * and only printed, so it never interrupts a screen change.
     */
    private static void sendGameViewAnalytics() {
        try {
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue eventParams = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
            eventParams.put("ScreenName", "gameplayScreen");
            AnalyticsManager.logEvent("game_view_screen", eventParams, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Only records the request; the switch happens in applyQueuedScreen at the start of the next
     * frame, so a later call in the same frame replaces an earlier one. Passing null asks for a
     * return to the board.
     */
    public static void queueScreen(Screen _instance) {
        screenPending = true;
        nextScreen = _instance;
    }

    /**
     * Nothing happens unless a request is pending. Otherwise the old screen exits, and the new one
     * is initialised and entered; with no new screen the board comes back and the gameplay view
     * event is logged.
     */
    private static void applyQueuedScreen() {
        if (screenPending) {
            if (currentScreen != null) {
                currentScreen.onExit();
            }
            if (nextScreen != null) {
                nextScreen.init();
                nextScreen.onEnter();
            } else {
                sendGameViewAnalytics();
            }
            currentScreen = nextScreen;
            nextScreen = null;
            screenPending = false;
        }
    }

    /**
     * Drops the static instance and screen state. boardIndex is kept unless asked, which lets the
     * boolean constructor advance to the next board.
     */
    public static void resetStatics(boolean resetBoardIndex) {
        instance = null;
        screenPending = false;
        currentScreen = nextScreen = null;
        if (resetBoardIndex)
            boardIndex = 1;
    }

    /**
     * Draws coin counts only in pvp. The local player's balance comes from PlayerWallet (currency
     * 1) and each opponent's from its aiData; each count is formatted and drawn at the player's
     * coins bone with that bone's scale and rotation.
     */
    private void paintPlayerCoins(PolygonSpriteBatch batch) {
        for (int i = 0; i < players.size(); i++) {
            SnakesAndLadderPlayer player = (SnakesAndLadderPlayer) players.get(i);
            DictionaryKeyValue<String, Bone> bones = (DictionaryKeyValue<String, Bone>) playerBoneMap.get("" + player.playerIndex);
            if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                if (player.isLocalPlayer) {
                    String text = "" + (int) PlayerWallet.getBalance(1);
                    Bone coinBone = bones.get("coins");
                    nameFont.drawRotated("~" + Utility.formatCountString(text), batch, coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getWorldScaleX(), 0, 0, coinBone.getWorldRotationX());
                } else {
                    String text = "" + player.aiData.getCoins();
                    Bone coinBone = bones.get("coins");
                    nameFont.drawRotated("~" + Utility.formatCountString(text), batch, coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getWorldScaleX(), 0, 0, coinBone.getWorldRotationX());
                }
            }
        }
    }

    /**
     * In pvp, draws the chat icon at the chat bone once a local player exists, then a coin panel
     * under each player's coins bone. paintBoard calls this before paintPlayerCoins so the numbers
     * land on the panels.
     */
    private void paintPvpCoinIcons(PolygonSpriteBatch batch) {
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp){

            if(localPlayer!= null){
                Bone bone = chatBone;
                // The bitmap is centred on the bone by subtracting half its width and height from
                // the bone's world position.
                Bitmap.drawBitmap(batch, BitmapCacher.chatBitmap,
                        bone.getWorldX() - (BitmapCacher.chatBitmap.getWidth() / 2.0F),
                        bone.getWorldY() - (BitmapCacher.chatBitmap.getHeight() / 2.0F),
                        (BitmapCacher.chatBitmap.getWidth() / 2.0F),
                        (BitmapCacher.chatBitmap.getHeight() / 2.0F),
                        0,
                        bone.getWorldScaleX(),
                        bone.getWorldScaleY()
                );
            }

            for (int i = 0; i < playerCount; i++) {
                SnakesAndLadderPlayer player = (SnakesAndLadderPlayer) players.get(i);
                DictionaryKeyValue<String, Bone> bones = (DictionaryKeyValue<String, Bone>) playerBoneMap.get("" + player.playerIndex);
                Bone bone = bones.get("coins");
                Bitmap.drawBitmap(batch, BitmapCacher.coinPanelBitmap,
                        bone.getWorldX() - (BitmapCacher.coinPanelBitmap.getWidth() / 2.0F),
                        bone.getWorldY() - (BitmapCacher.coinPanelBitmap.getHeight() / 2.0F),
                        (BitmapCacher.coinPanelBitmap.getWidth() / 2.0F),
                        (BitmapCacher.coinPanelBitmap.getHeight() / 2.0F),
                        0,
                        bone.getWorldScaleX(),
                        bone.getWorldScaleY()
                );
            }
        }
    }

    private void paintLateObjects(PolygonSpriteBatch polygonSpriteBatch) {
        for (int j = 0; j < lateObjects.size(); j++) {
            GameObject gameObject = (GameObject) lateObjects.get(j);
            gameObject.paint(polygonSpriteBatch, Point.ZERO);
        }
    }

    /**
     * With a screen up, only level-clear balloon animations are drawn, so they appear over the
     * screen when paintGui calls this after the screen; otherwise every entity is drawn.
     */
    private void paintEntities(PolygonSpriteBatch polygonSpriteBatch) {
        for (int j = 0; j < entities.size(); j++) {
            GameObject gameObject = (GameObject) entities.get(j);
            if (currentScreen != null) {
                int anim = gameObject.animation.currentAnimation;
                //Level clear balloons to be shown over other screens
                if (anim == VFX.LEVEL_CLEAR_BALOON_START || anim == VFX.LEVEL_CLEAR_BALOON_LOOP) {
                    gameObject.paint(polygonSpriteBatch, Point.ZERO);
                }
            } else {
                gameObject.paint(polygonSpriteBatch, Point.ZERO);
            }
        }
    }

    /**
     * Runs only on the local player's turn. The previous arrow is marked for removal, and a new
     * turn-arrow effect is created at that player's arrow bone with its position, rotation and
     * scale, parented to AboveGUIEntitiy.
     */
    private void spawnTurnVfx() {
        // update turn vfx on running player
        if (((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).isLocalPlayer) {
            if (turnVfx != null) {
                turnVfx.setRemove(true);
            }
            Bone bone = arrowBones[((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).playerIndex - 1];
            turnVfx = VFX.createVFX(VFXConstants.TURN_ARROW, bone.getWorldX(), (bone.getWorldY()), false, -1, bone.getWorldRotationX(), bone.getWorldScaleX(), AboveGUIEntitiy.getInstance());

        }
    }

    /**
     * Reads the chosen mode and sets playerCount from that mode's settings. Only pvp also sets up
     * the HUD, takes the entry fee from the wallet, logs it as a currency sink and creates the
     * undo button, so undoButton stays null in the other modes and each use of it checks for null.
     */
    private void configureGameMode() {
        GameModeSettings.SnakesNLadderGameModes mode = GameModeSettings.getSnakesNLadderGameMode();
        if (mode == GameModeSettings.SnakesNLadderGameModes.pvp) {
            HudManagerLudoGame.init();
            PlayerWallet.spend(PvpGameSettings.getEntryAmount(), 1);
            undoButton = new UndoButtonSnakeAndLadder();
            this.playerCount = PvpGameSettings.getPlayerCount();
            ScoreManager.logCurrencySink("SnakesAndLadder", PvpGameSettings.getEntryAmount(), "pvp", "invalid");
        } else if (mode == GameModeSettings.SnakesNLadderGameModes.passNPlay) {
            this.playerCount = PassNPlayGameSettings.getPlayerCount();
        } else if (mode == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
            this.playerCount = VsComputerGameSettings.getPlayerCount();
        }
    }

    public void startDiceRoll() {
        dice.roll();
    }

    @Override
    public void onExit() {
    }

    public void playSkeletonAnimation(String animName) {
        skeleton.playAnimation(animName, false);
    }

    /**
     * While a screen is active, only its background is drawn and the board is skipped; the screen
     * itself is drawn in paintGui.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float deltaTime) {
        if (currentScreen != null) {
            currentScreen.paintBackground(polygonSpriteBatch);
            return;
        }
        paintBoard(polygonSpriteBatch);
    }

    public void showLoserScreen() {
        queueScreen(loserScreen);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    /**
     * Ignored while any screen is up. In pvp, a player whose token has finished gets the quit
     * screen in watch mode; everyone else gets the default mode.
     */
    public void showQuitScreen() {
        if (currentScreen != null) {
            return;
        }
        SoundManager.resumeAll();
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
            if (localPlayer.token.finished) {
                quitScreen.setMode(quitScreen.watchMode);
                queueScreen(quitScreen);
            } else {
                quitScreen.setMode(quitScreen.defaultMode);
                queueScreen(quitScreen);
            }
        } else {
            quitScreen.setMode(quitScreen.defaultMode);
            queueScreen(quitScreen);
        }

    }

    /**
     * Draws the HUD only over the bare board. Local player messages are always drawn here, while
     * other players' messages are drawn in paintBoard. With a screen up, a backdrop goes first,
     * then late objects, the screen, and finally balloon entities on top.
     */
    @Override
    public void paintGui(PolygonSpriteBatch polygonSpriteBatch) {

        if (currentScreen == null) {
            HudManagerLudoGame.draw(polygonSpriteBatch);
        }
        if (localPlayer != null)
            localPlayer.paintMessages(polygonSpriteBatch);
        if (currentScreen != null) {
            // The rematch screen (id 438) gets the GUI background bitmap, centred using the size
            // of backgroundBitmap. Every other screen gets a dark translucent fill that reaches
            // 500 units past each world edge.
            if (currentScreen.id == 438) {
                Bitmap.drawBitmap(polygonSpriteBatch, backgroundGuiBitmap,
                        (GameManager.worldWidth / 2f) - (backgroundBitmap.getWidth() / 2f),
                        (GameManager.worldHeight / 2f) - (backgroundBitmap.getHeight() / 2f),
                        (backgroundBitmap.getWidth() / 2f),
                        (backgroundBitmap.getHeight() / 2f),
                        0,
                        1,
                        1);
            } else {
                Bitmap.fillRect(polygonSpriteBatch, -500, -500, GameManager.worldWidth + 1000, GameManager.worldHeight + 1000, 0, 0, 0, 200);
            }

            paintLateObjects(polygonSpriteBatch);
            currentScreen.paint(polygonSpriteBatch);
            paintEntities(polygonSpriteBatch);
        }
    }

    /**
     * Tries the "start" ad, caching "middle" and "end" behind it, then the "middle" ad; both need
     * enough games played and ads enabled. When an ad is shown, Game.afterAdAction is set to 52
     * and the loser screen is not queued here; without an ad the loser screen is queued at once.
     */
    public void showGameOverAd() {
        // Show AD
        if (Game.hasPlayedEnoughGamesForAds() && (!Game.adsDisabled) && AdManager.isAdAvailable("start")) {
            System.out.println("<<AdFlow>> Set Game over >>  showing start...downloading middle and end..SNL");
            Game.afterAdAction = 52;
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
        } else if (Game.hasPlayedEnoughGamesForAds() && (!Game.adsDisabled) && AdManager.isAdAvailable("middle")) {
            System.out.println("<<AdFlow>> Set Game over>>  showing middle...SNL");
            Game.afterAdAction = 52;
            AdManager.showAd("middle");
        } else {
            System.out.println("<<AdFlow>> Set Game over>>  no cached ad available..SNL");
            showLoserScreen();
        }
    }

    @Override
    public void onPause() {

        Debug.print("");

        // The pause time in milliseconds is saved so onResume can measure how long the game was
        // away.
        Storage.saveValue("startTimePause_SNL", "" + System.currentTimeMillis());// store the pause time
    }

    public void showWinnerScreen() {
        queueScreen(winnerScreen);
    }

    @Override
    public void onPointerDragged(int i, int i1, int i2) {

    }

    /**
     * Winner results are prepared before any ad so they are ready whichever path follows. The ad
     * chain mirrors showGameOverAd with afterAdAction 53, and without an ad the winner screen is
     * queued at once.
     */
    public void showLevelClearAd() {
        winnerScreen.prepareResults();
        // Show AD
        if (Game.hasPlayedEnoughGamesForAds() && (!Game.adsDisabled) && AdManager.isAdAvailable("start")) {
            System.out.println("<<AdFlow>> Set Level Clear >>  showing start...downloading middle and end..SNL");
            Game.afterAdAction = 53;
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
        } else if (Game.hasPlayedEnoughGamesForAds() && (!Game.adsDisabled) && AdManager.isAdAvailable("middle")) {
            System.out.println("<<AdFlow>> Set Level Clear>>  showing middle...SNL");
            Game.afterAdAction = 53;
            AdManager.showAd("middle");
        } else {
            System.out.println("<<AdFlow>> Set Level Clear>>  no cached ad available..SNL");
            showWinnerScreen();
        }

    }

    /**
     * An active screen receives the press and the board ignores it. Otherwise the touch passes to
     * the local player, then in pvp to the chat, gift and profile boxes of the board collision,
     * then to the HUD, the dice and the undo button, in that order.
     */
    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
        if (currentScreen != null) {
            currentScreen.pointerPressed(pointerId, x, y);
        } else {
            if (localPlayer != null) {
                // When either message panel is in its idle animation, the touch goes only to the
                // local player and stops there. Otherwise it also reaches the rest of the board
                // after the turn-over flag is cleared.
                if (localPlayer.templateMessage.skeleton.currentAnimation == TemplateMessage.idleAnim) {
                    localPlayer.handleTouch(x, y);
                    return;
                } else if (localPlayer.emojiMessage.skeleton.currentAnimation == TemplateMessage.idleAnim) {
                    localPlayer.handleTouch(x, y);
                    return;
                } else {
                    localPlayer.handleTouch(x, y);
                }
                localPlayer.setTurnOver(false);
            }
            if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                String button = collision.getCollidedBoxName(x, y);

                // chat box tapped
                if (button.equals("chat_box") && localPlayer != null) {
                    Game.playClickSound();
                    localPlayer.showTemplate();
                }
                // gift box tapped: send an emoji to that player
                else if (button.contains("gift")) {
                    // No new emoji is sent while the previous one is still animating.
                    if (!localPlayer.emojiMessage.isAnimating()) {
                        Game.playClickSound();

                        // Box names carry the target player number: for "P3_gift_box", lowercasing
                        // gives "p3_gift_box", and removing "p", "gift_box" and "_" leaves "3".
                        int playerIndex = Integer.parseInt(button.toLowerCase().replace("p", "").replace("gift_box", "").replace("_", ""));
                        SnakesAndLadderPlayer player = null;
                        // Searches by playerIndex rather than list position, since the two need
                        // not match after the players list is re-sorted.
                        for (int j = 0; j < players.size(); j++) {
                            SnakesAndLadderPlayer pl = (SnakesAndLadderPlayer) players.get(j);
                            if (pl.playerIndex == playerIndex) {
                                player = (SnakesAndLadderPlayer) players.get(j);
                            }
                        }
                        if (player != null) {
                            localPlayer.sendEmoji(player);
                        }
                    }

                }
                //Show Player Profile
                else if (button.contains("_box") && button.contains("P")) {
                    // Tested after the gift case because gift box names also contain "_box".
                    // "P2_box" becomes "2", and a name that does not parse is caught and only
                    // printed. The local player opens stats with no aiData, others with their own.
                    try {
                        int playerIndex = Integer.parseInt(button.replace("P", "").replace("_box", ""));
                        for (int j = 0; j < players.size(); j++) {
                            if (((SnakesAndLadderPlayer) players.get(j)).playerIndex == playerIndex) {
                                Game.playClickSound();
                                if (((SnakesAndLadderPlayer) players.get(j)).isLocalPlayer)
                                    playerStatsScreen.setAiData(null);
                                else
                                    playerStatsScreen.setAiData(((SnakesAndLadderPlayer) players.get(j)).aiData);

                                queueScreen(playerStatsScreen);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            HudManagerLudoGame.onTouch(x, y);
            // Dice taps count only between turns and only on the local player's turn; a successful
            // tap marks the turn as in progress until nextTurn clears it.
            if (!turnInProgress) {
                if (!((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).isLocalPlayer) return;
                //Rolling The Dice
                if (dice.onTap(x, y)) {
                    turnInProgress = true;
                    Debug.print("Turn in progress " + currentPlayerIndex + " " + dice.parentBone.toString());
                }
            }

            if (undoButton != null) {
                undoButton.onTap(x, y);
            }

        }
    }

    /**
     * resolveMatchOutcome runs before the ad. The chain mirrors showGameOverAd with afterAdAction
     * 55, but the "middle" branch caches "start", where the "start" branch caches "middle" and
     * "end".
     */
    public void showRematchAd() {
        rematchScreen.resolveMatchOutcome();
        // Show AD
        if (Game.hasPlayedEnoughGamesForAds() && (!Game.adsDisabled) && AdManager.isAdAvailable("start")) {
            System.out.println("<<AdFlow>> Set Rematch >>  showing start...downloading middle and end..SNL");
            Game.afterAdAction = 55;
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
        } else if (Game.hasPlayedEnoughGamesForAds() && (!Game.adsDisabled) && AdManager.isAdAvailable("middle")) {
            System.out.println("<<AdFlow>> Set Rematch>>  showing middle...SNL");
            Game.afterAdAction = 55;
            AdManager.showAd("middle");
            AdManager.cacheAd("start");
        } else {
            System.out.println("<<AdFlow>> Set Rematch>>  no cached ad available..SNL");
            showRematchScreen();
        }


    }

    /**
     * Releases reach only an active screen; the board reacts to presses alone.
     */
    @Override
    public void onPointerReleased(int i, int i1, int i2) {
        if (currentScreen != null) {
            currentScreen.pointerReleased(i, i1, i2);

        }
    }

    public void showRematchScreen() {
        queueScreen(rematchScreen);
    }

    /**
     * Compares now with the time saved by onPause; with no saved value the default is now, giving
     * zero elapsed. After more than two minutes away in pvp, the no-internet screen opens in its
     * notice state and remembers the current screen, unless the winner (404), loser (405) or
     * rematch (438) screen is showing.
     */
    @Override
    public void onResume() {

        Debug.print("");

        long startTime = Long.parseLong(Storage.getValue("startTimePause_SNL", "" + System.currentTimeMillis()));

        if (System.currentTimeMillis() - startTime > TimeUnit.MINUTES.toMillis(2)) {
            if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                if (currentScreen != null && (currentScreen.id == 404 || currentScreen.id == 405 || currentScreen.id == 438)) {//avoid winner, loser and rematch screens
                    return;
                }
                noInternetLudoScreen.setConnectionState(com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenNoInternet.stateNotice);
                showScreen(noInternetLudoScreen, true);
            }


        }

    }

    /**
     * Queues the screen remembered by showScreen; it may be null, which returns to the board.
     */
    @Override
    public void showPreviousScreen() {
        queueScreen(screen);
    }

    /**
     * With hasPreviousScreen, the currently active screen is remembered for showPreviousScreen
     * before the new one is queued.
     */
    @Override
    public void showScreen(Screen screen, boolean hasPreviousScreen) {
        if (hasPreviousScreen) {
            this.screen = currentScreen;
        }
        queueScreen(screen);
    }

    /**
     * Order matters here. Queued screens switch first, but not while the platform is loading; a
     * purchase in progress freezes everything else; then objects update. With a screen up, the
     * board keeps running only behind the quit (441) and player stats (432) screens, and only in
     * pvp.
     */
    @Override
    public void onFrameStart() {
        if (!GameGDX.instance.isLoading) {
            applyQueuedScreen();
        }
        if (IAPManager.purchaseInProgress)
            return;

        updateGameObjects();

        OfflineLevelWallet.refreshAdBlocker();

        if (currentScreen != null) {
            currentScreen.update();
            if (currentScreen.id != 441 && currentScreen.id != 432) {
                return;
            }
            if(GameModeSettings.getSnakesNLadderGameMode() != GameModeSettings.SnakesNLadderGameModes.pvp )
                return;
        }
        // The turn arrow appears on the first tick of turnTimer after load or restart, and the
        // timer is then stopped so this block runs once.
        if (turnTimer.tick()) {
            spawnTurnVfx();
            turnTimer.stop();
            SoundManager.playSoundSimple(338, false);
        }
        HudManagerLudoGame.updateMode();
        // The dice follows the current player's dice bone each frame, indexed by playerIndex - 1.
        if (players.size() > 0) {
            if (dice != null)
                dice.parentBone = diceBones[((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).playerIndex - 1];
        }
        if (dice != null)
            dice.update();
        if (undoButton != null) {
            undoButton.parentBone = undoBone;
            undoButton.update();
        }

        skeleton.updateFrame();
        // Keeps the board skeleton at the centre of the world each frame.
        skeleton.skeleton.setPosition(GameManager.worldWidth / 2f, GameManager.worldHeight / 2f);

        collision.update();

        //Update Players
        for (int i = 0; i < players.size(); i++)
            ((SnakesAndLadderPlayer) players.get(i)).updatePlayer();

        // Sorts by tile index from highest to lowest, so rank 1 goes to the player furthest along;
        // sortedPlayers is a separate list, so players keeps turn order.
        quickSortPlayers(0, sortedPlayers.size() - 1, sortedPlayers);
        for (int i = 0; i < sortedPlayers.size(); i++) {
            ((SnakesAndLadderPlayer) sortedPlayers.get(i)).setRank(i + 1);
        }

        // All four dice slots are emptied whatever playerCount is, and then only the current
        // player's dice attachment is shown.
        for (int i = 0; i < 4; i++) {
            skeleton.skeleton.setAttachment("P" + (i + 1) + "_dice", null);
        }

        skeleton.skeleton.setAttachment("P" + ((SnakesAndLadderPlayer) (players).get(currentPlayerIndex)).playerIndex + "_dice", "dice_P" + ((SnakesAndLadderPlayer) (players).get(currentPlayerIndex)).playerIndex);


        // Outside pvp the chat bone is scaled to zero every frame, collapsing the chat box.
        if (GameModeSettings.getSnakesNLadderGameMode() != GameModeSettings.SnakesNLadderGameModes.pvp) {
            chatBone.setScale(0);
        }

        // The mode test comes first, so pauseTimer is only ticked in the matching mode. On a tick
        // with no connection, the Ludo no-internet screen opens in its disconnected state and
        // remembers the current screen.
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp && pauseTimer.tick()) {
            if (!GameGDX.instance.platformUtilities.isConnected()) {
                noInternetLudoScreen.setConnectionState(com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenNoInternet.stateDisconnected);
                showScreen(noInternetLudoScreen, true);
            }
        }

        // In vsComputer, the general no-internet screen is queued only when every condition holds:
        // no screen is shown or queued, the offline wallet is enabled and at -1 or below, ads are
        // on and none is showing, there is no connection, and enough sessions have been played.
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer && pauseTimer.tick() && currentScreen == null && !screenPending && OfflineLevelWallet.isEnabled) {
            if (OfflineLevelWallet.getOfflineLevelsInWallet() <= -1 && !Game.adsDisabled && !AdManager.isAdShowing()) {
                if (!GameGDX.instance.platformUtilities.isConnected()) {
                    try {
                        if (Game.sessionCounter >= OfflineLevelWallet.showAfterLevel) {
                            queueScreen(noInternetScreen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onMessage(int i, String i1) {

    }

    @Override
    public void onUserSelection(int opcode, int errorCode, String[] messageData) {
        if (opcode == messageId && errorCode == 0) {
            finishPvpSession();
        }
    }

    public void addToken(SnakesAndLadderToken token) {
        tokens.add(token);
    }

    public void addLateObject(GameObject gameObject) {
        lateObjects.add(gameObject);
    }

    public void addEntity(GameObject entity) {
        entities.add(entity);
    }

    /**
     * Orders tokens for drawing. The first pass (swap whenever token i is lower than token j, over
     * all pairs) leaves them in ascending y, so y values 3, 1, 2 become 1, 2, 3. Tokens are then
     * grouped by exact y, and each group is sorted by drawOrder. The list passed in is cleared and
     * refilled in place.
     */
    public void sortTokensByPosition(ArrayList tokens) {
        for (int i = 0; i < tokens.size(); i++) {
            for (int j = 0; j < tokens.size(); j++) {
                if (((SnakesAndLadderToken) tokens.get(i)).position.y < ((SnakesAndLadderToken) tokens.get(j)).position.y) {
                    Collections.swap(tokens.list, i, j);
                }
            }
        }

        ArrayList distinctInstances = new ArrayList();
        DictionaryKeyValue groupedTokens = new DictionaryKeyValue();

        // Groups use the y value as key, so only tokens with exactly equal y share a group;
        // distinctInstances keeps the groups in the ascending order from the first pass.
        for (int i = 0; i < tokens.size(); i++) {
            ArrayList list = (ArrayList) groupedTokens.get(((SnakesAndLadderToken) tokens.get(i)).position.y);
            if (list == null)
                list = new ArrayList();
            list.add(tokens.get(i));
            groupedTokens.put(((SnakesAndLadderToken) tokens.get(i)).position.y, list);
            if (!distinctInstances.contains(((SnakesAndLadderToken) tokens.get(i)).position.y)) {
                distinctInstances.add(((SnakesAndLadderToken) tokens.get(i)).position.y);
            }
        }

        tokens.clear();

        for (int i = 0; i < distinctInstances.size(); i++) {
            ArrayList list = (ArrayList) groupedTokens.get(distinctInstances.get(i));
            // Bubble sort by drawOrder: a lower drawOrder is added first and so is painted beneath
            // tokens with the same y.
            for (int j = 0; j < list.size(); j++) {
                for (int k = 1; k < list.size() - j; k++) {
                    if (((SnakesAndLadderToken) list.get(k - 1)).drawOrder > ((SnakesAndLadderToken) list.get(k)).drawOrder) {
                        Collections.swap(list.list, k - 1, k);
                    }
                }
            }
            tokens.addAll(list);
        }
    }

    /**
     * The match ends once at least playerCount - 1 tokens have finished: 3 of 4 players, or 1 of
     * 2. pvp shows the rematch (two players) or level clear when the local token finished, else
     * game over. vsComputer shows level clear if the human token finished, else game over. Other
     * modes show level clear.
     */
    public boolean checkGameOver() {
        int finishedCounts = 0;
        for (int i = 0; i < playerCount; i++) {
            if (((SnakesAndLadderPlayer) sortedPlayers.get(i)).token.finished) {
                finishedCounts++;
            }
        }
        if (finishedCounts >= playerCount - 1) {

            if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                if (localPlayer.token.finished) {
                    if (this.playerCount == 2) {
                        showRematchAd();
                    } else
                        showLevelClearAd();
                } else
                    showGameOverAd();
                return true;
            } else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
                if (getHumanPlayer().token.finished) { //if local player won his game, then show LevelClearAd
                    showLevelClearAd();
                } else
                    showGameOverAd();
                return true;
            } else
                showLevelClearAd();
            return true;
        }
        return false;
    }

    /**
     * Any completed board animation, whatever its id, lets the waiting token move to its jump
     * target, then restarts the looping board animation for the player count.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animID) {
        if (currentToken != null) {
            currentToken.moveToJumpTarget();
            currentToken = null;
        }

        if(playerCount>2)
            skeleton.setAnimation(boardAnimId2, true);
        else
            skeleton.setAnimation(boardAnimId, true);

    }

    @Override
    public void animationEventOfSkeleton(int animID, float val1, String val2) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int anim1, int anim2) {

    }

    /**
     * Follows linkedTile from startTile for count steps and returns the tiles passed, or null when
     * the chain ends early. If tile 100 has no link, from tile 97 with count 5 it passes 98, 99
     * and 100 and stops, so 3 against 5 gives null. A count of 0 returns an empty list.
     */
    public ArrayList getTilesAheadExact(SnakesAndLadderTile startTile, int count) {
        ArrayList list = new ArrayList();
        SnakesAndLadderTile nextTile = startTile;
        for (int i = 0; i < count; i++) {
            if (nextTile != null) {
                if (nextTile.linkedTile != null) {
                    list.add(nextTile.linkedTile);
                    nextTile = nextTile.linkedTile;
                }
            }
        }
        if (count == list.size()) {
            return list;
        }
        return null;
    }

    /**
     * Same walk as getTilesAheadExact, but it returns however many tiles it reached, so from 97
     * with 5 steps it gives 98, 99 and 100 when 100 has no link.
     */
    public ArrayList getTilesAheadClamped(SnakesAndLadderTile startTile, int steps) {
        ArrayList list = new ArrayList();
        SnakesAndLadderTile nextTile = startTile;
        for (int i = 0; i < steps; i++) {
            if (nextTile != null) {
                if (nextTile.linkedTile != null) {
                    list.add(nextTile.linkedTile);
                    nextTile = nextTile.linkedTile;
                }
            }
        }
        return list;
    }

    /**
     * Looks up position, which must be 0 to 99, in the table for the mode. In pvp and vsComputer,
     * the human table is used when a local player was recorded (loadBoardData records one only in
     * pvp) or when the current player is local; otherwise the CPU table is used. passNPlay uses
     * the default table.
     */
    public int getDieOutcome(int position) {
        //Get outcome based on current mode
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp || GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
            if (localPlayer != null && localPlayer.isLocalPlayer)
                return humanDieTable[position];
            else if (((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).isLocalPlayer)
                return humanDieTable[position];
            else
                return cpuDieTable[position];
        } else {
            return defaultDieTable[position];
        }

    }

    /**
     * Releases shared bitmaps, lists, statics and sounds and clears the static view and screen
     * references; boardIndex is left as it is.
     */
    @Override
    public void deallocate() {
        PlayerDataLudoGame.deallocate();
        ListsToDisposeLists.disposeAll();
        Bitmap.disposeAll();
        Bitmap.disposeAll();
        DeallocateStatic.deallocateAll();
        SoundManager.unloadAll();
        instance = null;
        currentScreen = null;
        nextScreen = null;
    }

    /**
     * Returns the first local player, or the first player in the list when none is local.
     */
    public final SnakesAndLadderPlayer getHumanPlayer() {
        for (int i = 0; i < players.size(); i++) {
            if (((SnakesAndLadderPlayer) players.get(i)).isLocalPlayer)
                return (SnakesAndLadderPlayer) players.get(i);
        }
        return (SnakesAndLadderPlayer) players.get(0);
    }

    public int getPlayerCount() {
        return this.playerCount;
    }

    /**
     * Builds the three die tables and loads the name font, where a failure is only printed. It
     * then loads the board skeleton, tiles, bones, players and dice. configureGameMode must run
     * before the bone arrays are made, since they are sized by the playerCount it sets.
     */
    public void loadBoardData() {

        LudoMenuView.resetFirstTimeMenu();
        humanDieTable = new int[100];
        int beginRange = 1;
        for (int j = 0; j < humanRanges.length; j++) {
            String[] range = humanRanges[j].split(":");
            int value = Integer.parseInt(range[1]);
            String[] outcomeRanges = range[0].split("-");
            int min = Integer.parseInt(outcomeRanges[0]);
            int max = Integer.parseInt(outcomeRanges[1]);
            // Each entry starts at the smaller of its own min and the previous max, so a gap is
            // filled from the previous max and an overlap reaches back to min. For "1-10:1" then
            // "10-30:1", cells 1-10 and then 10-30 are written, and the shared cell 10 takes the
            // later value.
            if (min <= beginRange)
                beginRange = min;
            // Ends above 100 are clamped to the 100-cell table, and starts below 1 are raised to
            // 1.
            int end = (max > 100) ? 100 : max;
            beginRange = (beginRange < 1) ? 1 : beginRange;
            for (int k = beginRange; k <= end; k++) {
                humanDieTable[k - 1] = value;
            }
            beginRange = max;
        }

        cpuDieTable = new int[100];
        beginRange = 1;

        for (int i = 0; i < computerRanges.length; i++) {
            String[] range = computerRanges[i].split(":");
            int value = Integer.parseInt(range[1]);
            String[] outcomeRanges = range[0].split("-");
            int min = Integer.parseInt(outcomeRanges[0]);
            int max = Integer.parseInt(outcomeRanges[1]);
            if (min <= beginRange)
                beginRange = min;
            int end = (max > 100) ? 100 : max;
            beginRange = (beginRange < 1) ? 1 : beginRange;
            for (int k = beginRange; k <= end; k++) {
                cpuDieTable[k - 1] = value;
            }
            beginRange = max;
        }

        defaultDieTable = new int[100];
        beginRange = 1;
        for (int i = 0; i < passNPlayRanges.length; i++) {
            String[] range = passNPlayRanges[i].split(":");
            int value = Integer.parseInt(range[1]);
            String[] outcomeRanges = range[0].split("-");
            int min = Integer.parseInt(outcomeRanges[0]);
            int max = Integer.parseInt(outcomeRanges[1]);
            if (min <= beginRange)
                beginRange = min;
            int end = (max > 100) ? 100 : max;
            beginRange = (beginRange < 1) ? 1 : beginRange;
            for (int k = beginRange; k <= end; k++) {
                defaultDieTable[k - 1] = value;
            }
            beginRange = max;
        }

        try {
            nameFont = new GameFont("fonts/ludo/nameFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        tokens = new ArrayList();
        instance = this;
        // Loads the board for the current boardIndex at scale 0.67, then advances boardIndex for
        // the next load, capping it at 3.
        SkeletonResources skeletonResources = new SkeletonResources("Images/GameObjects/snakesAndLadderBoards/snakenLadder" + boardIndex + "_skeleton", 0.67f);
        boardIndex++;
        if (boardIndex > 3)
            boardIndex = 3;
        else if (boardIndex <= 0) {
            boardIndex = 0;
        }
        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);
        players = new ArrayList();
        tiles = new ArrayList();
        sortedPlayers = new ArrayList();
        playerBoneMap = new DictionaryKeyValue();

        configureGameMode();
        undoBone = skeleton.skeleton.findBone("undo");
        Array<BoneData> boneDatas = skeleton.skeleton.getData().getBones();
        DictionaryKeyValue<Integer, String> tileBoneMap = new DictionaryKeyValue<>();
        // A bone counts as a tile when the part of its name before the first underscore is a
        // number. Other names are skipped through the caught parse error, and a repeated number
        // keeps the last bone.
        for (int i = 0; i < boneDatas.size; i++) {
            BoneData boneData = boneDatas.get(i);
            String[] split = boneData.getName().split("_");
            try {
                tileBoneMap.put(Integer.parseInt(split[0]), boneData.getName());
            } catch (Exception e) {
            }
        }

        diceBones = new Bone[playerCount];
        vfxBones = new Bone[playerCount];
        arrowBones = new Bone[playerCount];
        messageBones = new Bone[playerCount];
        emojiBones = new Bone[playerCount];

        for (int i = 0; i < diceBones.length; i++) {
            diceBones[i] = skeleton.skeleton.findBone("P" + (i + 1) + "_dice");
            vfxBones[i] = skeleton.skeleton.findBone("P" + (i + 1) + "_vfx");
            arrowBones[i] = skeleton.skeleton.findBone("P" + (i + 1) + "_arrow");
            messageBones[i] = skeleton.skeleton.findBone("P" + (i + 1) + "_msg");
            emojiBones[i] = skeleton.skeleton.findBone("P" + (i + 1) + "_emoji");

            // Bones for each player go under the key "1" to playerCount; "avatar2" is the bone
            // named just "P" plus the number.
            DictionaryKeyValue<String, Bone> bones = new DictionaryKeyValue<>();
            bones.put("avatar", skeleton.skeleton.findBone("P" + (i + 1) + "_avatar"));
            bones.put("dice", skeleton.skeleton.findBone("P" + (i + 1) + "_dice"));
            bones.put("gift", skeleton.skeleton.findBone("P" + (i + 1) + "_gift"));
            bones.put("coins", skeleton.skeleton.findBone("P" + (i + 1) + "_coins"));
            bones.put("name", skeleton.skeleton.findBone("P" + (i + 1) + "_name"));
            bones.put("country", skeleton.skeleton.findBone("P" + (i + 1) + "_country"));
            bones.put("avatar2", skeleton.skeleton.findBone("P" + (i + 1)));
            playerBoneMap.put("" + (i + 1), bones);
        }

        chatBone = skeleton.skeleton.findBone("chat");

        // Tiles 1 to 100 take the bones found by number, then each of tiles 1 to 99 links to the
        // next. Tile 100 gets no link here, which is where tile walks end.
        for (int i = 1; i < 101; i++) {
            SnakesAndLadderTile newTile = new SnakesAndLadderTile(i, skeleton.skeleton.findBone(tileBoneMap.get(i)));
            tiles.add(newTile);
        }

        for (int i = 0; i < 99; i++) {
            ((SnakesAndLadderTile) tiles.get(i)).setLinkedTile((SnakesAndLadderTile) tiles.get(i + 1));
        }

        // Players are numbered from 1. localPlayer is set only in pvp, so it stays null in the
        // other modes, where its uses are guarded by null checks or pvp tests.
        for (int i = 0; i < playerCount; i++) {
            SnakesAndLadderPlayer newPlayer = new SnakesAndLadderPlayer(i + 1);
            players.add(newPlayer);
            if (newPlayer.isLocalPlayer && GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                localPlayer = newPlayer;
            }
        }

        sortedPlayers.addAll(players);
        dice = new SnakesAndLadderDice();
        backgroundBitmap = new Bitmap("Images/GUI/backgrounds/bg.png");
        backgroundGuiBitmap = new Bitmap("Images/GUI/backgrounds/bg_gui.png");
        if (playerCount > 2)
            skeleton.setAnimation(boardAnimId2,true);
        else
            skeleton.setAnimation(boardAnimId,true);
        // Only pvp picks a random first player; other modes keep currentPlayerIndex as it is, 0 on
        // a new view. The choice is kept in startingPlayer for restartGame.
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
            currentPlayerIndex = PlatformService.randomIntInRange(0, players.size());
        }

        startingPlayer = currentPlayerIndex;
        ((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).startTurn();
        if (!((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).isLocalPlayer) {
            ((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).startTurnTimer(5);
        }
        AIMessageProfileManager.resetCounts();
        turnTimer.start();
    }

    /**
     * Compares by playerIndex, so any player object carrying the current player's number matches.
     */
    public boolean isCurrentPlayer(SnakesAndLadderPlayer player) {
        return ((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).playerIndex == player.playerIndex;
    }

    /**
     * The ids given here are the ones tested elsewhere: 404 winner, 405 loser, 438 rematch, 441
     * quit, 432 player stats and 442 no internet. Both no-internet screens share id 442.
     */
    public void createScreens() {
        winnerScreen = new ScreenWinner(404, this);
        loserScreen = new ScreenLoser(405, this);
        rematchScreen = new ScreenRematch(438, this);
        quitScreen = new ScreenQuit(441, this);
        playerStatsScreen = new ScreenPlayerStats(432, this);
        noInternetLudoScreen = new com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenNoInternet(442, this);
        freeThemeScreen = new FreeThemeScreen(439, this);
        freeThemeUnlockedScreen = new FreeThemeUnlockedScreen(440, this);

        noInternetScreen = new ScreenNoInternet(442, this);

    }

    /**
     * In pvp, the local player's tileIndex is set to -999 before ranking. The players list itself
     * is then sorted and ranked, so the positions that currentPlayerIndex indexes change, and the
     * game-over ad chain starts. Other modes push view 508 instead.
     */
    public void finishPvpSession() {
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
            if (localPlayer != null) {
                localPlayer.tileIndex = -999;
            }
            quickSortPlayers(0, players.size() - 1, players);
            for (int i = 0; i < players.size(); i++) {
                ((SnakesAndLadderPlayer) players.get(i)).setRank(i + 1);
            }
            showGameOverAd();
        } else {
            Game.pushView(508);
        }
    }

    /**
     * Ends the current turn and, unless the turn was skipped, moves on with wrap-around, so index
     * 3 of 4 goes to 0; waiting players are passed over by recursion. A skipped turn gives the
     * same player another go. Dice, move permission, turn state, arrow, slow-message flags and
     * timers are then reset for the new turn.
     */
    public void nextTurn(boolean wasSkipped) {

        ((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).endTurn();
        if (!wasSkipped) {
            currentPlayerIndex++;
            currentPlayerIndex %= playerCount;
            if (((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).isWaiting()) {
                nextTurn(false);
                return;
            }
        }

        dice.reset();
        ((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).canMove = false;
        turnInProgress = false;

        spawnTurnVfx();

        for (int i = 0; i < players.size(); i++) {
            ((SnakesAndLadderPlayer) players.get(i)).clearSlowMessageFlag();
        }
        if (!((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).isLocalPlayer) {
            ((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).startTurnTimer(-1);
        }
        ((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).startTurn();
        if (localPlayer != null) {
            // The turn sound plays only when the turn passes normally to the local player in games
            // of more than two.
            if (((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).equals(localPlayer) && this.playerCount > 2)
                if (!wasSkipped)
                    SoundManager.playSoundSimple(341, false);
            if (undoButton != null) {
                undoButton.playOffAnimation();
            }
        }
        pendingMove = -999;
    }

    /**
     * Draw order sets the layering: background, board skeleton, late objects, tokens sorted by y,
     * names, dice, undo button, coin panels and then coin text, entities, and other players'
     * messages. Nothing is drawn before backgroundBitmap is loaded.
     */
    public void paintBoard(PolygonSpriteBatch batch) {
        if (backgroundBitmap == null) return;
        Bitmap.drawBitmap(batch, backgroundBitmap,
                ((float) GameManager.worldWidth / 2) - ((float) backgroundBitmap.getWidth() / 2),
                ((float) GameManager.worldHeight / 2) - ((float) backgroundBitmap.getHeight() / 2));

        SpineSkeleton.render(batch, skeleton.skeleton);
        // paint objects drawn above the board
        paintLateObjects(batch);

        sortTokensByPosition(tokens);
        for (int i = 0; i < tokens.size(); i++) {
            ((SnakesAndLadderToken) tokens.get(i)).paint(batch, Point.ZERO);
        }
        // The token list is emptied after drawing, so tokens must be added again before the next
        // paint.
        tokens.clear();
        paintPlayerNames(batch);
        dice.paint(batch, Point.ZERO);
        if (undoButton != null)
            undoButton.paint(batch, Point.ZERO);
        paintPvpCoinIcons(batch);
        paintPlayerCoins(batch);
        paintEntities(batch);
        for (int i = 0; i < players.size(); i++) {
            if (!((SnakesAndLadderPlayer) players.get(i)).equals(localPlayer))
                ((SnakesAndLadderPlayer) players.get(i)).paintMessages(batch);
        }
        // In debug mode, the win streak and every tile's label are drawn over the board.
        if (Debug.debugMode) {
            Bitmap.drawString(batch, "Streak:" + PlayerDataLudoGame.getStreak(), GameManager.worldWidth / 2, GameManager.worldHeight*0.9f, ColorRGBA.WHITE);
            for (int i = 0; i < tiles.size(); i++) {
                ((SnakesAndLadderTile) tiles.get(i)).drawLabel(batch, 0);
            }
        }

    }

    /**
     * Avatar attachments are set on the skeleton while painting, every frame. In pvp, the local
     * player's name, avatar and flag come from PlayerDataLudoGame and opponents' from aiData.
     * Opponents that have left are not drawn, and gift icons are hidden while the local emoji
     * animates. Other modes show pass-and-play names, "You" or the AI name, with a fixed
     * per-player avatar.
     */
    public void paintPlayerNames(PolygonSpriteBatch batch) {
        for (int i = 0; i < players.size(); i++) {
            SnakesAndLadderPlayer player = (SnakesAndLadderPlayer) players.get(i);

            DictionaryKeyValue<String, Bone> bones = (DictionaryKeyValue<String, Bone>) playerBoneMap.get("" + player.playerIndex);
            if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                if (player.isLocalPlayer) {
                    String text = PlayerDataLudoGame.getPlayerName();
                    Bone nameBone = bones.get("name");
                    nameFont.drawRotated(text, batch, nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getWorldScaleX(), 0, 0, nameBone.getWorldRotationX());



                    Bone avatarBone = bones.get("avatar");

                    player.paintSpinner(batch, BitmapCacher.avatarFillBitmap, avatarBone);

                    skeleton.skeleton.setAttachment("P" + (player.playerIndex) + "_avatar", PlayerDataLudoGame.getAvatar());

                    BitmapCacher.drawSmallFlag(batch, PlayerDataLudoGame.getCountry(), bones.get("country"));
                } else {
                    if (!player.hasLeft()) {
                        String aiString = player.aiData.getName();
                        Bone nameBone = bones.get("name");
                        nameFont.drawRotated(aiString, batch, nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getWorldScaleX(), 0, 0, nameBone.getWorldRotationX());

                        skeleton.skeleton.setAttachment("P" + (player.playerIndex) + "_avatar", player.aiData.getAvatarPath());
                        BitmapCacher.drawSmallFlag(batch, player.aiData.getCountry(), bones.get("country"));

                        Bone avatarBone = bones.get("avatar");
                        player.paintSpinner(batch, BitmapCacher.avatarFillBitmap, avatarBone);

                        if (!localPlayer.emojiMessage.isAnimating()) {
                            Bone giftBone = bones.get("gift");
                            Bitmap.drawBitmap(
                                    batch,
                                    BitmapCacher.giftBitmap, giftBone.getWorldX() - (BitmapCacher.giftBitmap.getWidth() / 2f),
                                    (giftBone.getWorldY() - (BitmapCacher.giftBitmap.getHeight() / 2f)));
                        }
                    }
                }

            } else {
                String aiString;
                if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.passNPlay) {
                    aiString = PassNPlayGameSettings.getPlayerName(player.playerIndex);
                } else if (player.isLocalPlayer) {
                    aiString = "You";
                } else {
                    aiString = player.aiData.getName();
                }

                Bone nameBone = bones.get("name");
                nameFont.drawRotated(aiString, batch, nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getWorldScaleX(), 0, 0, nameBone.getWorldRotationX());

                Bone avatarBone = bones.get("avatar");
                player.paintSpinner(batch, BitmapCacher.avatarFillBitmap, avatarBone);
                skeleton.skeleton.setAttachment("P" + (player.playerIndex) + "_avatar", "avatar/P"+player.playerIndex);
            }
        }
    }

    /**
     * When the undo button exists and it is the local player's turn, the move is not made here:
     * the undo button starts its timer and keeps the player. Otherwise the current player moves by
     * pendingMove at once.
     */
    public void performTurnAction() {
        if (((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).isLocalPlayer && undoButton != null) {
            undoButton.playTimerAnimation();
            undoButton.setPlayer((SnakesAndLadderPlayer) players.get(currentPlayerIndex));
        } else
            ((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).moveToken(pendingMove);
    }

    /**
     * Returns 5 only for the winner and loser screens when no sub-view is open, and -1 otherwise.
     */
    @Override
    public int getBannerState() {
        if (GameManager.currentView.getSubViews().size() > 0) return -1;
        if (currentScreen == null) return -1;
        if (currentScreen.id == 404 || currentScreen.id == 405) return 5;
        return -1;
    }

    /**
     * Makes the pending move only when the given player is the current one; any other player, or
     * null, is ignored.
     */
    public void resumeTurnIfCurrent(SnakesAndLadderPlayer localPlayer) {
        if (localPlayer != null && localPlayer.equals(players.get(currentPlayerIndex))) {
            ((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).moveToken(pendingMove);
        }
    }

    /**
     * Maps the active screen id to a state number: loading 400 gives 3, 401 gives 4, loser 405
     * gives 6, winner 404 and rematch 438 give 5, and anything else or no screen gives -1.
     */
    @Override
    public int getScreenState() {
        if (currentScreen == null) return -1;
        switch (currentScreen.id) {
            case 400: {
                return 3;
            }
            case 401: {
                return 4;
            }
            case 405: {
                return 6;
            }
            case 438:
            case 404: {
                return 5;
            }
        }
        return -1;
    }

    /**
     * Hoare-style quicksort on getTileIndex in descending order: i skips entries above the pivot
     * and j skips entries below it before each swap. The pivot is the middle entry, so low 0 and
     * high 3 give index 1. The range must hold at least one entry, since the pivot is read before
     * any bound check, and equal values may end up in any order.
     */
    public void quickSortPlayers(int low, int high, ArrayList arrayList) {
        int i = low;
        int j = high;
        int pivot = (high - low) / 2 + low;
        SnakesAndLadderPlayer temp = (SnakesAndLadderPlayer) arrayList.get(pivot);
        while (i <= j) {
            while (((SnakesAndLadderPlayer) arrayList.get(i)).getTileIndex() > temp.getTileIndex()) {
                i++;
            }
            while (((SnakesAndLadderPlayer) arrayList.get(j)).getTileIndex() < temp.getTileIndex()) {
                j--;
            }
            if (i <= j) {
                Collections.swap(arrayList.list, i, j);
                i++;
                j--;
            }
        }
        if (low < j) {
            quickSortPlayers(low, j, arrayList);
        }
        if (i < high) {
            quickSortPlayers(i, high, arrayList);
        }
    }

    @Override
    public void handleKeyHeld(int i, int i1) {

    }

    public void removeTurnVfx() {
        if (turnVfx != null) {
            turnVfx.setRemove(true);
        }
    }

    /**
     * A result screen (winner, loser, rematch) is up: the current turn stops with its timer and
     * warning sound, and the turn arrow goes.
     */
    public void onResultShown() {
        ((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).endTurn();
        removeTurnVfx();
    }

    /**
     * Keys go to an active screen first. Otherwise key 172 discards caches and replaces the
     * current view with a fresh one through the loading constructor, while 165, 159 and 160 start
     * the rematch, level-clear and game-over ad chains.
     */
    @Override
    public void handleKeyPressed(int buttonId, int value) {
        if (currentScreen != null) {
            currentScreen.keyPressed(buttonId);
            return;
        }

        if (buttonId == 172) {
            BitmapCacher.disposeAll();
            ListsToDisposeLists.disposeAll();
            GameManager.currentView = new SnakesAndLaddersGamePlayView();
        }

        if (buttonId == 165) {
            showRematchAd();
        }

        if (buttonId == 159) {
            showLevelClearAd();
        }

        if (buttonId == 160) {
            showGameOverAd();
        }

    }

    /**
     * Counts a new session, logs level start and queues a return to the board for the next frame.
     * Players are reset and the same starting player begins again. Objects in both lists are
     * flagged and the lists cleared at once, so updateGameObjects never calls their onDestroy.
     */
    public void restartGame() {
        Storage.saveValue("total_sessions_of_snl_played",(Integer.parseInt(Storage.getValue("total_sessions_of_snl_played","0"))+1)+"");
        Game.loadSessionCounts();
        ScreenLoadingLudoGame.sendLevelStartAnalytics(this);
        queueScreen(null);
        currentPlayerIndex = startingPlayer;
        for (int i = 0; i < players.size(); i++) {
            ((SnakesAndLadderPlayer) players.get(i)).resetPlayer();
        }
        ((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).startTurn();
        if (!((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).isLocalPlayer)
            ((SnakesAndLadderPlayer) players.get(currentPlayerIndex)).startTurnTimer(5);

        if(playerCount>2)
            skeleton.setAnimation(boardAnimId2, true);
        else
            skeleton.setAnimation(boardAnimId, true);

        tokens = new ArrayList();
        removeTurnVfx();
        dice.reset();
        turnTimer.start();
        for (int i = 0; i < lateObjects.size(); i++) {
            ((GameObject) lateObjects.get(i)).setRemove(true);
        }
        lateObjects.clear();
        for (int i = 0; i < entities.size(); i++) {
            ((GameObject) entities.get(i)).setRemove(true);
        }
        turnInProgress = false;
        entities.clear();
        winnerScreen.resetAnalytics();
        loserScreen.resetAnalytics();
    }

    @Override
    public void handleKeyReleased(int i, int i1) {

    }

    /**
     * Rolls only when the dice reports itself enabled, unlike startDiceRoll, which rolls
     * unconditionally.
     */
    public void rollIfReady() {
        if (dice.isEnabled())
            dice.roll();
    }

    /**
     * Builds the board and screens right away instead of going through the loading screen. It
     * keeps boardIndex so a new game uses the next board, and clears currentScreen so play starts
     * on the bare board.
     */
    public SnakesAndLaddersGamePlayView(boolean playFromScratch) {
        super("SnakesAndLadderGamePlayView");
        resetStatics(false);
        viewId = 533;
        entities = new ArrayList();
        lateObjects = new ArrayList();
        loadBoardData();
        createScreens();
        instance = this;
        currentScreen = null;
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp || GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
            pauseTimer.start();
        }

        Storage.saveValue("total_sessions_of_snl_played", "" + (1 + Integer.parseInt(Storage.getValue("total_sessions_of_snl_played", "" + 0))));
        Game.loadSessionCounts();
    }
}
