/*
 * Runs a Ludo match. It builds the board from a Spine skeleton, seats the players, advances turns
 * and the dice each frame, draws the board and HUD, and sends input either to the active popup
 * screen or to the board. Screens change in two static steps: setPendingScreen records the
 * request, and applyPendingScreen, called at frame start, exits the old screen and enters the new
 * one. While a screen is current it takes the painting and input, and most board updates stop.
 * Turn state lives in currentTurnIndex, turnInProgress and lastDiceRoll: a dice tap or debug roll
 * sets turnInProgress, processTurnRoll passes the roll to the player, and advanceTurn clears it
 * and picks the next player still in play. initializeBoard must run before any update or paint,
 * because those read players, boardTiles, dice and the bone arrays it fills.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.AboveGUIEntitiy;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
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
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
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
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenNoInternet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens to the board skeleton's Spine animations. Only the state-complete callback acts,
 * and only on its first call after a start or reset.
 */
public class LudoGamePlayView extends GameView implements AnimationEventListener {
    /**
     * Static and shared with the screen classes through instance. A null currentScreen means the
     * board itself is live and receives paint and input.
     */
    public static Screen pendingScreen = null, currentScreen = null;
    /**
     * Set by both constructors and cleared by resetStaticState and deallocate. advanceTurn writes
     * lastDiceRoll through it rather than through this.
     */
    public static LudoGamePlayView instance;
    public static GameModeSettings.GameModes gameMode;
    public static ScreenNoInternet noInternetScreen;

    /**
     * Kept separate from pendingScreen because a pending value of null is a valid request, meaning
     * "return to the board".
     */
    public static boolean screenChangePending;

    /**
     * Hashed animation names for the per-seat looping board animation. updateGame switches to the
     * one matching the current player's seat id.
     */
    public static final int p1Id = PlatformService.hashString("P1");
    public static final int p2Id = PlatformService.hashString("P2");
    public static final int p3Id = PlatformService.hashString("P3");
    public static final int p4Id = PlatformService.hashString("P4");
    public static final int p5Id = PlatformService.hashString("P5");
    public static final int p6Id = PlatformService.hashString("P6");
    /**
     * Hashed names of the one-shot intro animation per seat. getPlayerSkinId returns one of these
     * for the starting seat.
     */
    public static final int p1PlayerId = PlatformService.hashString("P1_player");
    public static final int p2PlayerId = PlatformService.hashString("P2_player");
    public static final int p3PlayerId = PlatformService.hashString("P3_player");
    public static final int p4PlayerId = PlatformService.hashString("P4_player");
    public static final int p5PlayerId = PlatformService.hashString("P5_player");
    public static final int p6PlayerId = PlatformService.hashString("P6_player");
    /**
     * Becomes true the first time the intro animation completes. Until then updateGame does not
     * switch to the per-seat loop animations. resetGame clears it so the intro can finish again.
     */
    public boolean skeletonAnimationDone;
    /**
     * True from an accepted roll until advanceTurn. It blocks further dice taps and the debug roll
     * buttons.
     */
    public boolean turnInProgress;

    /**
     * Index into players, not a seat id. nextPlayer wraps it modulo playerCount.
     */
    public int currentTurnIndex;
    public VFX turnVfx;

    /**
     * Element k holds the tile whose index is k + 1, so tile lookups throughout use index - 1.
     */
    public ArrayList boardTiles;
    /**
     * players keeps seating order. sortedPlayers holds the same objects and is re-sorted by score
     * every frame for ranking.
     */
    public ArrayList players;
    public ArrayList sortedPlayers;
    /**
     * Per-frame draw list. It is refilled through addToken and cleared at the end of every
     * paintGame pass.
     */
    public ArrayList tokens;
    /**
     * Every seated player's tokens appended in seating order.
     */
    public ArrayList tokenLists;

    /**
     * Each of these arrays has boardPlayerCount entries and is indexed by seat id minus 1.
     */
    public Bone[] diceBones;
    public Bone[] homeBones;
    public Bone[] arrowBones;
    public Bone[] messageBones;
    public Bone[] emojiBones;
    public Bone[] vfxBones;
    public Bone[] autoPlayBones;
    public Bone chatBone;
    public Bone undoBone;
    /**
     * Maps a seat id written as a string ("1", "2", ...) to a map of that seat's named bones:
     * avatar, dice, gift, coins, name, country and avatar2.
     */
    public DictionaryKeyValue playerBoneMap;

    /**
     * boardPlayerCount / playerCount with integer division. The seating loop uses it as the stride
     * between seat ids, so 2 players on 4 seats gives 2 and 3 players on 4 seats gives 1.
     */
    public int tokensPerPlayer;
    public LudoPlayer localPlayer;
    public Dice dice;
    public Undobutton undoButton;
    /**
     * Seat ids of the seated players. updateGame zero-scales the bones of every other seat each
     * frame.
     */
    public ArrayList activePlayerIds;
    /**
     * Filled by printBoardConfig with one list of four tile indices per player index. The restore
     * key in handleKeyPressed reads it back.
     */
    public DictionaryKeyValue savedBoardConfig;
    public int turnCount;
    /**
     * The turn index that resetGame restarts from, chosen while seating in initializeBoard.
     */
    public int firstPlayerIndex;

    public ScreenWinner winnerScreen;
    public ScreenLoser loserScreen;
    public ScreenRematch rematchScreen;
    /**
     * Incremented once per updateGame. getElapsedSeconds converts it at 60 per second, and
     * resetTurnTimer and resetGame zero it.
     */
    public int frameCounter;
    public FreeThemeScreen freeThemeScreen;
    public FreeThemeUnlockedScreen freeThemeUnlockedScreen;
    public ScreenQuit quitScreen;
    public ScreenPlayerStats playerStatsScreen;
    public com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenNoInternet reconnectScreen;

    public GUIObject rollDiceButton, loadConfigButton;
    public GUIObject[] playerSelectButtons, tokenButtons;

    public Bitmap background, guiBackground;
    public SpineSkeleton boardSkeleton;
    public CollisionSpine boardCollision;
    public GameFont nameFont;
    /**
     * -999 marks "no roll pending". createButtons and advanceTurn put it back to that value.
     */
    public int lastDiceRoll = -999;
    /**
     * Seats drawn on the board, at least 4. playerCount is the number of seats actually used.
     */
    public int boardPlayerCount = 4;
    /**
     * Seat id, starting at 1, read from the mode settings in configureGameMode.
     */
    public int startPosition = 1;
    public int playerCount = 4;
    /**
     * Dialog callback id matched in onUserSelection.
     */
    public final int callbackId = 10101;
    /**
     * startTimer starts when the intro animation finishes. Its tick starts bgmTimer, shows the
     * turn indicator and plays the start effects in updateGame.
     */
    public Timer startTimer = new Timer(1.0F);
    public Timer bgmTimer = new Timer(4.5f);
    /**
     * Each token restored into a final home tile adds nextStackValue * 100 to its player's
     * baseScore, and then the value drops by one. The first such token gives 10000, the next 9900.
     */
    public int nextStackValue = 100;
    /**
     * Started once when only one unfinished pvp player remains. Its tick calls finishWithWinner.
     */
    public Timer autoPlayTimer = new Timer(2.0F);
    /**
     * Started in configureGameMode. onFrameStart ties its ticks to connectivity checks.
     */
    public Timer gameTimer = new Timer(2.0F);

    /**
     * Both lists are updated and pruned each frame by updateObjects. effects paint above the
     * board, and overlayObjects paint beneath the tokens.
     */
    public ArrayList effects;
    public ArrayList overlayObjects;
    /**
     * Only created by the rematch constructor when Game.isRewardGranted is set. A press on it ends
     * the game through handleGameEnd.
     */
    public GUIObject nextButton;


    /**
     * Shows the loading screen (id 400) and does not build the board itself. The rematch
     * constructor is the one that calls initializeBoard directly.
     */
    public LudoGamePlayView() {
        super("LudoGamePlayView");

        ListsToDisposeLists.addToDisposeList = true;
        viewId = 500;
        instance = this;
        effects = new ArrayList();
        overlayObjects = new ArrayList();
        // The screen is applied at once rather than at the next frame start, so currentScreen is
        // already set when the first paint happens.
        setPendingScreen(new ScreenLoadingLudoGame(400, this));
        applyPendingScreen();
        // The session count is stored as a decimal string. A missing value counts as "0", so the
        // first session stores "1".
        Storage.saveValue("total_sessions_of_ludo_played", "" + (Integer.parseInt(Storage.getValue("total_sessions_of_ludo_played", "0")) + 1));
        Game.loadSessionCounts();
    }

    /**
     * Takes effect only at the next applyPendingScreen. If it is called twice before then, the
     * later screen replaces the earlier one.
     */
    public static void setPendingScreen(Screen screen) {
        screenChangePending = true;
        pendingScreen = screen;
    }

    /**
     * Calls onExit on the old screen before init and onEnter on the new one. Returning to the
     * board (pendingScreen null) logs a gameplay screen-view event instead.
     */
    public static void applyPendingScreen() {
        if (screenChangePending) {
            if (currentScreen != null) {
                currentScreen.onExit();
            }

            if (pendingScreen != null) {
                pendingScreen.init();
                pendingScreen.onEnter();
            } else {
                trackScreenAnalytics();
            }

            currentScreen = pendingScreen;
            pendingScreen = null;
            screenChangePending = false;
        }
    }

    /**
     * Any exception during logging is caught and only printed, so an analytics failure does not
     * block the screen change.
     */
    public static void trackScreenAnalytics() {
        try {
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue dictionaryKeyValue = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue();
            dictionaryKeyValue.put("ScreenName", "gameplayScreen");
            AnalyticsManager.logEvent("game_view_screen", dictionaryKeyValue, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Used by the rematch constructor so that no screen from the previous view is entered or
     * painted by the new one.
     */
    public static void resetStaticState() {
        instance = null;
        screenChangePending = false;
        currentScreen = null;
        pendingScreen = null;
    }

    /**
     * True for the quick variant of either pvp or vsComputer. The same quick rule elsewhere
     * switches "out of play" from allCaptured to anyCaptured.
     */
    public static boolean isQuickMatch() {
        return (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp && GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.quick) ||
                (GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer && GameModeSettings.getVsComputerGameMode() == GameModeSettings.vsComputerGameModes.quick);
    }

    /**
     * Draws coin totals only in pvp. A human shows PlayerWallet balance 1 truncated to int, and an
     * AI shows its aiData coins. Each total is formatted and prefixed with "~", centred on that
     * seat's coins bone with the bone's scale and rotation.
     */
    public final void paintPlayerCoins(PolygonSpriteBatch ex_polyBatch) {
        for (int i = 0; i < players.size(); i++) {
            LudoPlayer player = (LudoPlayer) players.get(i);
            DictionaryKeyValue dictionaryKeyValue = (DictionaryKeyValue) playerBoneMap.get("" + player.playerId);
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                if (player.isHuman) {
                    String name = "" + (int) PlayerWallet.getBalance(1);
                    Bone parentBone = (Bone) dictionaryKeyValue.get("coins");
                    nameFont.drawCentered(ex_polyBatch, "~" + Utility.formatCountNoDecimal(name), parentBone.getWorldX(), parentBone.getWorldY(), parentBone.getWorldScaleX(), parentBone.getWorldRotationX());
                } else {
                    String name = "" + player.aiData.getCoins();
                    Bone parentBone = (Bone) dictionaryKeyValue.get("coins");
                    nameFont.drawCentered(ex_polyBatch, "~" + Utility.formatCountNoDecimal(name), parentBone.getWorldX(), parentBone.getWorldY(), parentBone.getWorldScaleX(), parentBone.getWorldRotationX());
                }
            }
        }
    }

    @Override
    public void onExit() {
    }

    /**
     * Draws in layers, so a later call covers an earlier one. The order is background, board, tile
     * arrivals, collision, overlays, tokens, player info, dice, undo, coin panels, coin text,
     * effects, other players and tutorial. The local pvp player is drawn in paintGui so it sits
     * above the HUD.
     */
    public void paintGame(PolygonSpriteBatch ex_polyBatch) {
        // The background is centred on the world by subtracting half its width and height from the
        // world centre.
        Bitmap.drawBitmap(ex_polyBatch, background, (GameManager.worldWidth / 2f) - (background.getWidth() / 2f), (GameManager.worldHeight / 2f) - (background.getHeight() / 2f));
        SpineSkeleton.render(ex_polyBatch, boardSkeleton.skeleton);
        for (int i = 0; i < boardTiles.size(); i++) {
            ((LudoTile) boardTiles.get(i)).drawArrivals(ex_polyBatch, 0);
        }
        boardCollision.paint(ex_polyBatch, Point.ZERO);
        // Must run before the token loop so that tokens lower on screen are drawn over those above
        // them.
        sortTokensForDrawing(tokens);
        paintOverlayObjects(ex_polyBatch);
        for (int i = 0; i < tokens.size(); i++) {
            ((LudoToken) tokens.get(i)).paint(ex_polyBatch, Point.ZERO);
        }
        // Clears the draw list, so a token stays visible only if addToken adds it again before the
        // next paint.
        tokens.clear();
        paintPlayerInfo(ex_polyBatch);
        dice.paint(ex_polyBatch, Point.ZERO);
        if (undoButton != null) {
            undoButton.paint(ex_polyBatch, Point.ZERO);
        }
        paintCoinIcons(ex_polyBatch);
        paintPlayerCoins(ex_polyBatch);
        paintEffects(ex_polyBatch);
        // localPlayer is skipped here because paintGui renders it after the HUD.
        for (int i = 0; i < players.size(); i++) {
            if(!((LudoPlayer)players.get(i)).equals(localPlayer))
                ((LudoPlayer) players.get(i)).render(ex_polyBatch);
        }
        TutorialManagerLudoGame.getInstance().render(ex_polyBatch);

        // Debug overlay: the debug buttons, the streak, and per-player AI profile, luck and roll
        // counters drawn around each seat's first home bone.
        if (Debug.debugMode) {
            if (Debug.showTileDebug) {
                for (int i = 0; i < boardTiles.size(); i++) {
                    ((LudoTile) boardTiles.get(i)).drawArrivals(ex_polyBatch, 0);
                    ((LudoTile) boardTiles.get(i)).drawLabel(ex_polyBatch);
                }
            }
            rollDiceButton.draw(ex_polyBatch);
            loadConfigButton.draw(ex_polyBatch);
            Bitmap.drawString(ex_polyBatch, "Streak:" + PlayerDataLudoGame.getStreak(), GameManager.worldWidth/2, GameManager.worldHeight/2, ColorRGBA.WHITE);
            for (int i = 0; i < playerSelectButtons.length; i++) {
                playerSelectButtons[i].draw(ex_polyBatch);
            }

            for (int i = 0; i < tokenButtons.length; i++) {
                tokenButtons[i].draw(ex_polyBatch);
            }

            for (int i = 0; i < playerCount; i++) {
                // homeBones is indexed by seat id minus 1, so j converts the player's seat id into
                // that index.
                int j = ((LudoPlayer)players.get(i)).playerId-1;
                if(((LudoPlayer)players.get(i)).aiLogic!=null) Bitmap.drawString(ex_polyBatch, "" + ((LudoPlayer)players.get(i)).aiLogic.profileName, homeBones[j].getWorldX()-100, homeBones[j].getWorldY()-30, 255, 255, 255, 255);
                Bitmap.drawString(ex_polyBatch, "LuckyNums" + ((LudoPlayer)players.get(i)).favourableRolls, homeBones[j].getWorldX()-100, homeBones[j].getWorldY()-10, 255, 255, 255, 255);
                Bitmap.drawString(ex_polyBatch, "" + lastDiceRoll, homeBones[j].getWorldX() - 60, homeBones[j].getWorldY() + 10, 255, 255, 255, 255);
                Bitmap.drawString(ex_polyBatch, "Next 6 in " + ((LudoPlayer)players.get(i)).nextSixAt + "turns", homeBones[j].getWorldX() - 60, homeBones[j].getWorldY() + 30, 255, 255, 255, 255);
                Bitmap.drawString(ex_polyBatch, "Current Turn " + ((LudoPlayer)players.get(i)).turnsTaken, homeBones[j].getWorldX() - 60, homeBones[j].getWorldY() + 50, 255, 255, 255, 255);
                if(((LudoPlayer)players.get(i)).luckProfile!=null) Bitmap.drawString(ex_polyBatch, "" + ((LudoPlayer) players.get(i)).luckProfile.name, homeBones[j].getWorldX() - 60, homeBones[j].getWorldY() + 70, 255, 255, 255, 255);
                else Bitmap.drawString(ex_polyBatch, "No Luck Profile", homeBones[j].getWorldX() - 60, homeBones[j].getWorldY() + 70, 255, 255, 255, 255);
            }
        }
    }

    /**
     * pvp only. Draws the chat icon at chatBone when there is a local player, and a coin panel
     * under each seated player's coins bone. paintGame calls this before paintPlayerCoins, so the
     * coin text lands on top of the panels.
     */
    public final void paintCoinIcons(PolygonSpriteBatch ex_polyBatch) {
        if (gameMode == GameModeSettings.GameModes.pvp) {
            if (localPlayer != null) {
                Bone parentBone = chatBone;
                Bitmap.drawBitmap(ex_polyBatch, BitmapCacher.chatBitmap, parentBone.getWorldX() - (BitmapCacher.chatBitmap.getWidth() / 2f), parentBone.getWorldY() - (BitmapCacher.chatBitmap.getHeight() / 2f), BitmapCacher.chatBitmap.getWidth() / 2f, BitmapCacher.chatBitmap.getHeight() / 2f, 0, parentBone.getWorldScaleX(), parentBone.getWorldScaleY());
            }
            for (int i = 0; i < playerCount; i++) {
                int playerId = ((LudoPlayer)players.get(i)).playerId;
                DictionaryKeyValue dictionaryKeyValue = (DictionaryKeyValue) playerBoneMap.get("" + playerId);
                Bone parentBone = (Bone) dictionaryKeyValue.get("coins");
                Bitmap.drawBitmap(ex_polyBatch, BitmapCacher.coinPanelBitmap, parentBone.getWorldX() - (BitmapCacher.coinPanelBitmap.getWidth() / 2f), parentBone.getWorldY() - (BitmapCacher.coinPanelBitmap.getHeight() / 2f), BitmapCacher.coinPanelBitmap.getWidth() / 2f, BitmapCacher.coinPanelBitmap.getHeight() / 2f, 0, parentBone.getWorldScaleX(), parentBone.getWorldScaleY());
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch ex_polyBatch, float a) {
        if (currentScreen != null) {
            currentScreen.paintBackground(ex_polyBatch);
            return;
        }
        paintGame(ex_polyBatch);

    }

    /**
     * Draws each seat's name, avatar spinner and avatar attachment, and in pvp also the country
     * flag and gift icon. setAttachment runs on every paint, so a change in profile data shows on
     * the next frame.
     */
    public void paintPlayerInfo(PolygonSpriteBatch ex_polyBatch) {
        for (int i = 0; i < players.size(); i++) {
            LudoPlayer player = (LudoPlayer) players.get(i);
            DictionaryKeyValue dictionaryKeyValue = (DictionaryKeyValue) playerBoneMap.get("" + player.playerId);
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                if (player.isHuman) {
                    String name = PlayerDataLudoGame.getPlayerName();
                    Bone parentBone = (Bone) dictionaryKeyValue.get("name");
                    nameFont.drawCentered(ex_polyBatch, name, parentBone.getWorldX(), parentBone.getWorldY(), parentBone.getWorldScaleX(), parentBone.getWorldRotationX());
                    Bone parentBone2 = (Bone) dictionaryKeyValue.get("avatar");
                    player.drawSpinner(ex_polyBatch, BitmapCacher.avatarFillBitmap, parentBone2);
                    boardSkeleton.skeleton.setAttachment("P" + player.playerId + "_avatar", PlayerDataLudoGame.getAvatar());
                    BitmapCacher.drawSmallFlag(ex_polyBatch, PlayerDataLudoGame.getCountry(), (Bone) dictionaryKeyValue.get("country"));
                    if (!localPlayer.emojiMessage.isAnimating()) {
                        Bone parentBone3 = chatBone;
                        // The gift icon sits 100 units right of chatBone on 4-seat boards and 78
                        // on larger ones. onPointerPressed uses the same offset for its hit
                        // rectangle, so both must change together.
                        float distance = this.boardPlayerCount == 4 ? 100 : 78.0f;
                        Bitmap.drawBitmap(ex_polyBatch, BitmapCacher.giftBitmap, parentBone3.getWorldX() - (BitmapCacher.giftBitmap.getWidth() / 2f) + distance, parentBone3.getWorldY() - (BitmapCacher.giftBitmap.getHeight() / 2f));
                    }
                } else {
                    // A finished AI player's name, avatar and gift are no longer drawn.
                    if (!player.isFinished()) {
                        String name = player.aiData.getName();
                        Bone parentBone = (Bone) dictionaryKeyValue.get("name");
                        nameFont.drawCentered(ex_polyBatch, name, parentBone.getWorldX(), parentBone.getWorldY(), parentBone.getWorldScaleX(), parentBone.getWorldRotationX());
                        boardSkeleton.skeleton.setAttachment("P" + player.playerId + "_avatar", player.aiData.getAvatarPath());
                        BitmapCacher.drawSmallFlag(ex_polyBatch, player.aiData.getCountry(), (Bone) dictionaryKeyValue.get("country"));
                        Bone parentBone2 = (Bone) dictionaryKeyValue.get("avatar");
                        player.drawSpinner(ex_polyBatch, BitmapCacher.avatarFillBitmap, parentBone2);
                        if (!localPlayer.emojiMessage.isAnimating()) {
                            Bone parentBone3 = (Bone) dictionaryKeyValue.get("gift");
                            Bitmap.drawBitmap(ex_polyBatch, BitmapCacher.giftBitmap, parentBone3.getWorldX() - (BitmapCacher.giftBitmap.getWidth() / 2f), parentBone3.getWorldY() - (BitmapCacher.giftBitmap.getHeight() / 2f));
                        }
                    }
                }
            } else {
                String name;
                // Pass-and-play names come from the settings by seat id. Otherwise the human is
                // shown as "You" and AI players by their generated name.
                if(gameMode == GameModeSettings.GameModes.passAndPlay) {
                    name = PassNPlayGameSettings.getPlayerName(player.playerId);
                } else {
                    name = player.isHuman ? "You" : player.aiData.getName();
                }
                Bone parentBone = (Bone) dictionaryKeyValue.get("name");
                nameFont.drawCentered(ex_polyBatch, name, parentBone.getWorldX(), parentBone.getWorldY(), parentBone.getWorldScaleX(), parentBone.getWorldRotationX());
                Bone parentBone2 = (Bone) dictionaryKeyValue.get("avatar");
                player.drawSpinner(ex_polyBatch, BitmapCacher.avatarFillBitmap, parentBone2);
                boardSkeleton.skeleton.setAttachment("P" + player.playerId + "_avatar", "avatar/P" + player.playerId);
            }
        }
    }

    @Override
    public void paint3D(ModelBatch ex_modelBatch) {
    }

    /**
     * Paints in list order, so later additions cover earlier ones.
     */
    public final void paintOverlayObjects(PolygonSpriteBatch ex_polyBatch) {
        for (int i = 0; i < overlayObjects.size(); i++) {
            ((GameObject) overlayObjects.get(i)).paint(ex_polyBatch, Point.ZERO);
        }
    }

    @Override
    public void paintGui(PolygonSpriteBatch ex_polyBatch) {
        // The HUD only appears while the board is live.
        if (currentScreen == null) {
            HudManagerLudoGame.draw(ex_polyBatch);
        }

        if (nextButton != null) {
            nextButton.draw(ex_polyBatch);
        }

        if (localPlayer != null) {
            localPlayer.render(ex_polyBatch);
        }

        // Screen 438 (the rematch screen) gets the GUI background, centred using background's
        // size. Any other screen gets a black fill at alpha 200 that overhangs the world by 500 on
        // each side.
        if (currentScreen != null) {
            if (currentScreen.id == 438) {
                Bitmap.drawBitmap(ex_polyBatch, guiBackground, (GameManager.worldWidth / 2f) - (background.getWidth() / 2f), (GameManager.worldHeight / 2f) - (background.getHeight() / 2f), background.getWidth() / 2f, background.getHeight() / 2f, 0, 1, 1);

            } else {
                Bitmap.fillRect(ex_polyBatch, -500, -500, GameManager.worldWidth + 1000, GameManager.worldHeight + 1000, 0, 0, 0, 200);
            }
            paintOverlayObjects(ex_polyBatch);
            currentScreen.paint(ex_polyBatch);
            // While the rematch screen's save-progress popup is showing, the method returns before
            // effects are painted, so no effect covers the popup.
            if (rematchScreen != null) {
                if (rematchScreen != null) {
                    if (rematchScreen.saveProgressPopUp != null) {
                        SaveYourProgressPopUp popup = rematchScreen.saveProgressPopUp;
                        if (popup != null && popup.isShowing) {
                            return;
                        }
                    }
                }
            }
            paintEffects(ex_polyBatch);
        }
    }

    /**
     * With a screen up, only effects in the balloon start or loop animation are painted, so they
     * show above the result screen. With no screen, every effect is painted.
     */
    public final void paintEffects(PolygonSpriteBatch ex_polyBatch) {
        for (int i = 0; i < effects.size(); i++) {
            GameObject e = (GameObject) effects.get(i);
            if (currentScreen != null) {
                int animId = e.animation.currentAnimation;
                if (animId == VFX.LEVEL_CLEAR_BALOON_START || animId == VFX.LEVEL_CLEAR_BALOON_LOOP) {
                    e.paint(ex_polyBatch, Point.ZERO);
                }
            } else {
                e.paint(ex_polyBatch, Point.ZERO);
            }
        }
    }

    /**
     * Records the pause time in milliseconds. onResume compares it with the current time.
     */
    @Override
    public void onPause() {
        Debug.print("");
        Storage.saveValue("startTimePause" , "" + System.currentTimeMillis());
    }

    /**
     * A third six in a row resets the counter and costs the turn. For rolls 6, 6, 6 the counter
     * goes 1, 2, 3, then back to 0. Any other roll sets it to 0.
     */
    public void processTurnRoll() {
        // A human turn with an undo button starts the undo timer and highlights legal tokens
        // instead of moving at once. A forfeit only sets turnForfeited, and autoPlayTurn later
        // advances past it.
        if (((LudoPlayer)players.get(currentTurnIndex)).isHuman && undoButton != null) {
            undoButton.playTimerAnimation();
            undoButton.setPlayer((LudoPlayer)players.get(currentTurnIndex));
            LudoPlayer player = (LudoPlayer)players.get(currentTurnIndex);
            player.turnForfeited = false;
            if (lastDiceRoll == 6) {
                player.sixesInARow++;
            } else {
                player.sixesInARow = 0;
            }
            if (player.sixesInARow >= 3) {
                player.sixesInARow = 0;
                player.turnForfeited = true;
            } else {
                player.highlightTokensForDice(lastDiceRoll);
            }
        } else {
            // For AI turns, and human turns without an undo button, a forfeit advances the turn
            // immediately. Otherwise the roll goes straight to onDiceRolled.
            LudoPlayer player = (LudoPlayer)players.get(currentTurnIndex);
            if (lastDiceRoll == 6) {
                player.sixesInARow++;
            } else {
                player.sixesInARow = 0;
            }
            if (player.sixesInARow >= 3) {
                player.sixesInARow = 0;
                advanceTurn(false);
            } else {
                player.onDiceRolled(lastDiceRoll);
            }
        }
    }

    /**
     * Acts only when the given player holds the current turn. It then either skips a forfeited
     * turn or plays the pending lastDiceRoll for that player.
     */
    public void autoPlayTurn(LudoPlayer humanPlayer) {
        if(humanPlayer!=null && humanPlayer.equals((LudoPlayer)players.get(currentTurnIndex))) {
            if (((LudoPlayer) players.get(currentTurnIndex)).turnForfeited) {
                advanceTurn(false);
            } else {
                ((LudoPlayer) players.get(currentTurnIndex)).onDiceRolled(lastDiceRoll);
            }
        }
    }

    @Override
    public void onPointerDragged(int i, int i2, int i3) {
    }

    /**
     * Checked in priority order: nextButton, then the active screen, then an open chat or emoji
     * panel. Each consumes the press and returns. After that, board handlers run in sequence.
     */
    @Override
    public void onPointerPressed(int pointer, int x, int y) {
        if (nextButton != null && nextButton.containsPoint(x, y)) {
            handleGameEnd();
            return;
        }
        if (currentScreen != null) {
            currentScreen.pointerPressed(pointer, x, y);
            return;
        }
        // While the chat or gift panel is in its idle animation, the press is swallowed and
        // pointerReleased hands the touch to the panel; a press outside the panel closes it.
        if (localPlayer != null &&
                (localPlayer.templateMessage.skeleton.currentAnimation == TemplateMessage.idleAnim ||
                        localPlayer.emojiMessage.skeleton.currentAnimation == TemplateMessage.idleAnim)) {
            if (!localPlayer.templateMessage.collision.bounds.aabbContainsPoint(x, y) && !localPlayer.emojiMessage.collision.bounds.aabbContainsPoint(x, y)) {
                localPlayer.setPanelsVisible(false);
            }
            return;
        }
        if (localPlayer != null) {
            localPlayer.handleMessageTouch(x, y);
        }
        HudManagerLudoGame.onTouch(x, y);
        ((LudoPlayer)players.get(currentTurnIndex)).handleTouch(x, y);
        // The name of the board collision box under the point drives the pvp chat, gift and
        // player-stats actions below.
        String resultString = boardCollision.getCollidedBoxName(x, y);
        // The gift icon's hit rectangle is centred at chatBone's position plus the offset used
        // when drawing it. For example, with chatBone at (200, 300) on a 4-seat board, the centre
        // is (300, 300).
        if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
            Bone parentBone = chatBone;
            float distance = boardPlayerCount == 4 ? 100 : 78.0f;
            float rectWidth = BitmapCacher.giftBitmap.getWidth();
            float rectHeight = BitmapCacher.giftBitmap.getHeight();
            float rectX = parentBone.getWorldX() + distance;
            float rectY = parentBone.getWorldY();

            if (x < rectX + (rectWidth / 2f) && x > rectX - (rectWidth / 2f) &&
                    y > rectY - (rectHeight / 2f) && y < rectY + (rectHeight / 2f)) {
                if (!localPlayer.emojiMessage.isAnimating()) {
                    Game.playClickSound();
                    localPlayer.showEmoji(localPlayer);
                }
            } else if (resultString.equals("chat_box") && localPlayer != null) {
                Game.playClickSound();
                localPlayer.showTemplate();
            } else if (resultString.contains("gift")) {
                if (!localPlayer.emojiMessage.isAnimating()) {
                    Game.playClickSound();
                    int playerId = Integer.parseInt(resultString.toLowerCase().replace("p", "").replace("gift_box", "").replace("_", ""));
                    LudoPlayer receiver = null;
                    for (int i = 0; i < players.size(); i++) {
                        if (((LudoPlayer)players.get(i)).playerId == playerId) {
                            receiver = (LudoPlayer)players.get(i);
                        }
                    }
                    if (receiver != null) {
                        localPlayer.showEmoji(receiver);
                    }
                }
            } else if (resultString.contains("_box") && resultString.contains("P")) {
                try {
                    int playerId = Integer.parseInt(resultString.replace("P", "").replace("_box", ""));
                    for (int i = 0; i < this.players.size(); i++) {
                        if (((LudoPlayer)players.get(i)).playerId == playerId) {
                            Game.playClickSound();
                            if (((LudoPlayer)players.get(i)).isHuman) {
                                playerStatsScreen.setAiData(null);
                            } else {
                                playerStatsScreen.setAiData(((LudoPlayer)players.get(i)).aiData);
                            }
                            setPendingScreen(playerStatsScreen);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The undo button sees every board press, including ones already handled above.
        if (undoButton != null) {
            undoButton.onTap(x, y);
        }
    }

    /**
     * Shown only once the tutorial is complete or in a quick match, and only on human turns. Any
     * previous indicator is removed first, so at most one is active.
     */
    public final void showTurnIndicator() {
        if (!(TutorialManagerLudoGame.tutorialComplete || isQuickMatch())) return;
        if (((LudoPlayer)players.get(currentTurnIndex)).isHuman) {
            if (turnVfx != null) {
                turnVfx.setRemove(true);
            }
            Bone indicatorBone = arrowBones[((LudoPlayer)players.get(currentTurnIndex)).playerId - 1];
            // On 4-seat boards the dice bone is highlighted without rotation. Larger boards point
            // an arrow along the seat's arrow bone, using its negated local rotation.
            if(boardPlayerCount==4) indicatorBone = diceBones[((LudoPlayer)players.get(currentTurnIndex)).playerId - 1];
            turnVfx = VFX.createVFX(boardPlayerCount==4?VFXConstants.DICE_HIGHLIGHT:VFXConstants.TURN_ARROW, indicatorBone.getWorldX(), indicatorBone.getWorldY(), false, -1, boardPlayerCount==4? 0: -indicatorBone.getRotation(), indicatorBone.getWorldScaleX(), AboveGUIEntitiy.getInstance());
        }
    }

    @Override
    public void onPointerReleased(int pointer, int x, int y) {
        // Screens, then open message panels, take the release first.
        if (currentScreen != null) {
            currentScreen.pointerReleased(pointer, x, y);
            return;
        }
        if(localPlayer!=null && localPlayer.templateMessage.skeleton.currentAnimation == TemplateMessage.idleAnim) {
            localPlayer.handleMessageTouch(x, y);
            return;
        } else if(localPlayer!=null && localPlayer.emojiMessage.skeleton.currentAnimation == TemplateMessage.idleAnim) {
            localPlayer.handleMessageTouch(x, y);
            return;
        }

        // Debug controls are ignored while the dice animates or an AI move timer runs. Each one
        // refuses to start a second turn while turnInProgress is set.
        if (Debug.debugMode && !dice.isRolling() && !((LudoPlayer)players.get(currentTurnIndex)).isAiMoveTimerRunning()) {
            if (rollDiceButton.containsPoint(x, y)) {
                if (turnInProgress) {
                    PlatformService.showOkDialogChecked("Wait", "Wait For Prev Turn to complete");
                } else {
                    lastDiceRoll = PlatformService.randomIntInRange(1, 7);
                    turnInProgress = true;
                    processTurnRoll();
                }
            } else {
                for (int i = 0; i < playerSelectButtons.length; i++) {
                    if (playerSelectButtons[i].containsPoint(x, y)) {
                        if (turnInProgress) {
                            PlatformService.showOkDialogChecked("Wait", "Wait For Prev Turn to complete");
                        } else {
                            // Each of the six debug buttons is labelled with its face value, so
                            // its text parses directly into a forced roll.
                            lastDiceRoll = Integer.parseInt(playerSelectButtons[i].text);
                            turnInProgress = true;
                            processTurnRoll();
                        }
                        return;
                    }
                }
                if (!turnInProgress) {
                    for (int i = 0; i < tokenButtons.length; i++) {
                        if (tokenButtons[i].containsPoint(x, y)) {
                            // Sets the turn index to the button's position, which is a player
                            // index rather than a seat id.
                            currentTurnIndex = i;
                            return;
                        }
                    }
                }
            }

            if (loadConfigButton.containsPoint(x, y)) {
                loadBoardConfig();
            }
        }

        if(localPlayer!=null && localPlayer.templateMessage.skeleton.currentAnimation == TemplateMessage.idleAnim) {
            return;
        }

        // Any board release returns the local player from AI to manual control.
        if (localPlayer != null) {
            localPlayer.setAiControlled(false);
        }
        if (turnInProgress) {
            return;
        }

        if (!((LudoPlayer)players.get(currentTurnIndex)).isHuman) {
            return;
        }

        // The dice accepts a tap only on a human turn with no turn in progress. A true result
        // starts the turn.
        if (dice.handleTouch(x, y)) {
            turnInProgress = true;
            Debug.print("Turn in progress " + currentTurnIndex + " " + dice.parentBone.toString());
        }
    }

    /**
     * In-place quicksort of sortedPlayers into descending getScore order. Elements move toward the
     * pivot from both ends and are swapped when out of place. For example, scores [5, 9, 7] become
     * [9, 7, 5]. Equal scores end in no fixed order, and the range low to high must hold at least
     * one element.
     */
    public void sortPlayersByScore(int low, int high, ArrayList sortedPlayers) {
        LudoPlayer p = (LudoPlayer) sortedPlayers.get(low + (high - low) / 2);
        int i = low;
        int j = high;
        while (i <= j) {
            while (((LudoPlayer) sortedPlayers.get(i)).getScore() > p.getScore()) {
                i++;
            }
            while (((LudoPlayer) sortedPlayers.get(j)).getScore() < p.getScore()) {
                j--;
            }
            if (i <= j) {
                Collections.swap(sortedPlayers.list, i, j);
                i++;
                j--;
            }
        }
        if (low < j) {
            sortPlayersByScore(low, j, sortedPlayers);
        }
        if (i < high) {
            sortPlayersByScore(i, high, sortedPlayers);
        }
    }

    /**
     * Resets per-match counters and reads playerCount and startPosition from the chosen mode's
     * settings. It must run before anything that sizes itself by boardPlayerCount.
     */
    public final void configureGameMode() {
        LudoToken.rankCounter = 1;
        nextStackValue = 100;
        gameMode = GameModeSettings.getGameMode();
        if (gameMode == GameModeSettings.GameModes.pvp) {
            HudManagerLudoGame.playIdle();
            if (TutorialManagerLudoGame.tutorialComplete) {
                // The undo button exists only in pvp after the tutorial. Everything else checks it
                // for null.
                undoButton = new Undobutton();
            }
            // The pvp entry fee is taken from wallet 1 when the match is configured. The
            // currency-sink event is logged only when the fee is positive.
            PlayerWallet.spend(PvpGameSettings.getEntryAmount(), 1);
            playerCount = PvpGameSettings.getPlayerCount();
            startPosition = Integer.parseInt(PvpGameSettings.getMatchType());
            if(PvpGameSettings.getEntryAmount()>0) {
                ScoreManager.logCurrencySink("Ludo", PvpGameSettings.getEntryAmount(), "pvp", GameModeSettings.getGameMode().name());
            }
            gameTimer.start();
        } else if (gameMode == GameModeSettings.GameModes.passAndPlay) {
            playerCount = PassNPlayGameSettings.getPlayerCount();
            startPosition = PassNPlayGameSettings.getStartPlayer();
            gameTimer.start();
        } else if (gameMode == GameModeSettings.GameModes.vsComputer) {
            playerCount = VsComputerGameSettings.getPlayerCount();
            startPosition = VsComputerGameSettings.getSelectedPlayer();
            gameTimer.start();
        }
        // Two or three players still get a 4-seat board, and 6 players get a 6-seat one.
        boardPlayerCount = Math.max(playerCount, 4);
    }

    @Override
    public void onResume() {
        Debug.print("");
        // If no pause time was stored, the default is the current time, so diff is about 0 and
        // nothing happens.
        long diff = System.currentTimeMillis() - Long.parseLong( Storage.getValue("startTimePause" , "" + System.currentTimeMillis()));
        long MAX_DURATION = TimeUnit.MINUTES.toMillis(2L);
        if (diff > MAX_DURATION && gameMode == GameModeSettings.GameModes.pvp) {
            // After more than 2 minutes away in pvp, the reconnect screen opens in its
            // disconnected state. It does not open over the winner, loser or rematch screens (404,
            // 405, 438).
            if(currentScreen!=null && (currentScreen.id == 404 || currentScreen.id == 405 || currentScreen.id == 438)) return;

            reconnectScreen.setConnectionState(com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenNoInternet.stateDisconnected);
            showScreen(reconnectScreen, true);
        }
    }

    /**
     * A result screen is up: the turn on the board ends and its indicator goes.
     */
    public void onResultShown() {
        ((LudoPlayer) players.get(currentTurnIndex)).endTurn();
        // Removes the turn indicator effect. The turn was already ended on the line above.
        removeTurnVfx();
    }

    public void removeTurnVfx() {
        if (turnVfx != null) {
            turnVfx.setRemove(true);
        }
    }

    @Override
    public void showPreviousScreen() {
        // Returns to the screen that showScreen saved when it was called with pause set.
        setPendingScreen(screen);
    }

    public void resetTurnTimer() {
        frameCounter = 0;
    }

    @Override
    public void showScreen(Screen popup, boolean pause) {
        if (pause) {
            screen = currentScreen;
        }
        setPendingScreen(popup);
    }

    /**
     * Restarts the match on the same board without rebuilding tiles or players. The board comes
     * back live, counters are zeroed, and play resumes from firstPlayerIndex. The intro animation
     * replays, and effects and overlays are destroyed.
     */
    public void resetGame() {
        Storage.saveValue("total_sessions_of_ludo_played", "" + (Integer.parseInt(Storage.getValue("total_sessions_of_ludo_played", "0")) + 1));
        Game.loadSessionCounts();
        autoPlayTimer.stop();
        AILeaveCondition.initPools();
        LudoPlayer.resetDefaults();
        ScreenLoadingLudoGame.sendLevelStartAnalytics(this);
        setPendingScreen(null);
        frameCounter = 0;
        nextStackValue = 100;
        turnCount = 0;
        turnInProgress = false;
        setPendingScreen(null);
        currentTurnIndex = firstPlayerIndex;
        for (int i = 0; i < players.size(); i++) {
            ((LudoPlayer)players.get(i)).reset();
        }
        ((LudoPlayer)players.get(currentTurnIndex)).startTurn();
        // An AI starter gets its auto-roll timer straight away, here with argument -1, while
        // initializeBoard passes 5.
        if (!((LudoPlayer)players.get(currentTurnIndex)).isHuman) {
            ((LudoPlayer)players.get(currentTurnIndex)).startAutoRollTimer(-1);
        }
        // Cleared so that the replayed intro's completion restarts startTimer and the start
        // sequence in updateGame.
        skeletonAnimationDone = false;
        boardSkeleton.setAnimation(getPlayerSkinId(startPosition), false);
        removeTurnVfx();
        DiceNumberGenerator.resetRollSettings();
        dice.reset();
        tokens = new ArrayList();
        for (int i = 0; i < overlayObjects.size(); i++) {
            ((GameObject) overlayObjects.get(i)).setRemove(true);
        }
        overlayObjects.clear();
        for (int i = 0; i < effects.size(); i++) {
            ((GameObject) effects.get(i)).setRemove(true);
        }
        effects.clear();
        winnerScreen.resetAnalytics();
        loserScreen.resetAnalytics();
    }

    /**
     * Stops the dice only if it is still animating.
     */
    public void finishPendingRoll() {
        if (dice.isRolling()) {
            dice.stopRolling();
        }
    }

    /**
     * The dice is stopped before onDiceRolled so the player acts on the settled lastDiceRoll.
     */
    public void completeDiceRoll() {
        dice.stopRolling();
        ((LudoPlayer)players.get(currentTurnIndex)).onDiceRolled(lastDiceRoll);
    }

    @Override
    public void onFrameStart() {
        if (!GameGDX.instance.isLoading) {
            applyPendingScreen();
        }

        if (IAPManager.purchaseInProgress) {
            return;
        }
        updateObjects();
        OfflineLevelWallet.refreshAdBlocker();
        // With a screen up, the board keeps updating only in pvp and only behind screens 441
        // (quit) and 432 (player stats). Any other screen or mode halts it here.
        if (currentScreen != null) {
            currentScreen.update();
            int screenId = currentScreen.id;
            if ((screenId != 441) && (screenId != 432)) return;
            if((gameMode != GameModeSettings.GameModes.pvp)) return;
        }

        HudManagerLudoGame.updateMode();

        updateGame();

        // In pvp, a gameTimer tick with no connection opens the reconnect screen in its notice
        // state.
        if (gameMode == GameModeSettings.GameModes.pvp && gameTimer.tick() && !GameGDX.instance.platformUtilities.isConnected()) {
            reconnectScreen.setConnectionState(com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenNoInternet.stateNotice);
            showScreen(reconnectScreen, true);
        }
        // In the offline modes, the no-internet screen is requested only on a gameTimer tick. This
        // also needs the board live, no pending change, the offline wallet enabled and at or below
        // -1, ads allowed and not showing, and no connection.
        if ((GameModeSettings.getGameMode() == GameModeSettings.GameModes.passAndPlay
                || GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer) && gameTimer.tick()
                && currentScreen == null && !screenChangePending
                && OfflineLevelWallet.isEnabled && (OfflineLevelWallet.getOfflineLevelsInWallet() <= -1)
                && !Game.adsDisabled && !AdManager.isAdShowing() && !GameGDX.instance.platformUtilities.isConnected()) {
            try {
                if (Game.sessionCounter >= OfflineLevelWallet.showAfterLevel) {
                    setPendingScreen(noInternetScreen);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs each seat's four token tile indices as JSON keyed by seat id, with -1 for a token that
     * has no tile. An example is {"1":[1,-1,-1,14]}. This is the layout loadBoardConfig reads
     * back. It assumes four tokens per player.
     */
    public void printBoardConfig(int callerIndex) {
        if (savedBoardConfig == null) {
            savedBoardConfig = new DictionaryKeyValue();
        }
        for (int i = 0; i < playerCount; i++) {
            ArrayList tokens = new ArrayList();
            for (int j = 0; j < 4; j++) {
                tokens.add(((LudoToken)((LudoPlayer)players.get(i)).tokens.get(j)).tile != null ? ((LudoToken)((LudoPlayer)players.get(i)).tokens.get(j)).tile.index : -1);
            }
            savedBoardConfig.put(i, tokens);
        }
        JSONObject jSONObj = new JSONObject();
        for (int i = 0; i < playerCount; i++) {
            try {
                jSONObj.put("" + ((LudoPlayer)players.get(i)).playerId, ((ArrayList) savedBoardConfig.get(i)).list.toArray());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        System.out.println("Board Config : " + jSONObj.toString() + " Num:" + callerIndex + " Turn ID" + currentTurnIndex);
    }

    /**
     * Zero-scales every bone in the seat's map, hiding the attachments driven by those bones. Null
     * entries are skipped.
     */
    public final void resetPlayerBones(Object aKey) {
        DictionaryKeyValue dictionaryKeyValue = (DictionaryKeyValue) playerBoneMap.get((String) aKey);
        Object[] keys = dictionaryKeyValue.keys();
        for (int i = 0; i < keys.length; i++) {
            if (dictionaryKeyValue.get(((String) keys[i])) != null) {
                ((Bone) dictionaryKeyValue.get(((String) keys[i]))).setScale(0);
            }
        }
    }

    @Override
    public void onMessage(int i, String str) {
    }

    /**
     * k is a tile index starting at 1, or -1 for a token with no tile. Indices past the shared
     * tiles are taken from the player's own tiles and count as a finished token. Otherwise
     * stepCount is the path length from the start tile at list position i*13, plus 1. For example,
     * k = 5 and i = 0 walks tiles 2 to 5, giving 4 steps and stepCount 5.
     */
    public final void restoreTokenPosition(LudoGamePlayView mainGameView, int i, int j, int k) {
        if (k == -1) {
            ((LudoToken)((LudoPlayer)mainGameView.players.get(i)).tokens.get(j)).tile = null;
            ((LudoToken)((LudoPlayer)mainGameView.players.get(i)).tokens.get(j)).resetTarget();
        } else {
            int tileId = k - 1;
            if (tileId >= boardTiles.size()) {
                ((LudoToken)((LudoPlayer)mainGameView.players.get(i)).tokens.get(j)).tile = (LudoTile) ((LudoPlayer)mainGameView.players.get(i)).tiles.get(tileId % ((i + 1) * 100));
                ((LudoToken)((LudoPlayer)mainGameView.players.get(i)).tokens.get(j)).stepCount = (boardPlayerCount * 2 - 1) * 6 + boardPlayerCount + 11;
                ((LudoPlayer)mainGameView.players.get(i)).baseScore += mainGameView.nextStackValue * 100;
                mainGameView.nextStackValue--;
                return;
            }
            ((LudoToken)((LudoPlayer)mainGameView.players.get(i)).tokens.get(j)).tile = (LudoTile) mainGameView.boardTiles.get(tileId);
            ((LudoToken)((LudoPlayer)mainGameView.players.get(i)).tokens.get(j)).stepCount = computePathBetween((LudoPlayer)mainGameView.players.get(i), (LudoTile) mainGameView.boardTiles.get(i * 13), (LudoTile) mainGameView.boardTiles.get(tileId)).size() + 1;
        }
    }

    @Override
    public void onUserSelection(int i, int i2, String[] strArr) {
        // Only dialog callbackId with button index 0 leads to a retry.
        if(i == callbackId && i2 == 0) {
            retryWithCoins();
        }
    }

    /**
     * Takes effect at the next frame start.
     */
    public void showLoserScreen() {
        setPendingScreen(loserScreen);
    }

    /**
     * Tries a cached "start" ad first, then a cached "middle" ad. Both need enough games played
     * and ads enabled. When either ad is shown, afterAdAction is set to 52 first. The loser screen
     * is requested directly only when no ad is shown.
     */
    public void showGameOverAd() {
        if (Game.hasPlayedEnoughGamesForAds() && !Game.adsDisabled && AdManager.isAdCached("start")) {
            System.out.println("<<AdFlow>> Set Game Over >>  showing start...downloading middle and end");
            Game.afterAdAction = 52;
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
        } else if (Game.hasPlayedEnoughGamesForAds() && !Game.adsDisabled && AdManager.isAdCached("middle")) {
            System.out.println("<<AdFlow>> Set Game Over >>  showing middle...");
            Game.afterAdAction = 52;
            AdManager.showAd("middle");
        } else {
            System.out.println("<<AdFlow>> Set Game Over >>  no cached ad available");
            showLoserScreen();
        }
    }

    /**
     * Duplicates are ignored, so a token is drawn at most once per frame.
     */
    public void addToken(LudoToken localToken) {
        if (!tokens.contains(localToken)) {
            tokens.add(localToken);
        }
    }

    /**
     * Only a two-player pvp match ends through the rematch flow. Every other match ends through
     * the winner flow.
     */
    public void handleGameEnd() {
        if (playerCount == 2 && gameMode == GameModeSettings.GameModes.pvp) {
            showRematchFlow();
        } else {
            finishWithWinner();
        }
    }

    public void addOverlayObject(GameObject overlay) {
        overlayObjects.add(overlay);
    }


    public void showWinnerScreen() {
        setPendingScreen(winnerScreen);
    }

    public void addEffect(GameObject effect) {
        effects.add(effect);
    }

    /**
     * Stops all sounds, then picks the quit screen mode. In pvp, a local player already out of
     * play gets watchMode, judged by anyCaptured in quick and allCaptured otherwise. In
     * vsComputer, a human already out ends the match with finishWithWinner instead. Pass-and-play
     * always shows the default mode.
     */
    public void onQuitRequested() {
        SoundManager.stopAll();
        if (gameMode == GameModeSettings.GameModes.pvp) {
            if (GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.quick) {
                if (localPlayer.anyCaptured()) {
                    quitScreen.setMode(quitScreen.watchMode);
                    setPendingScreen(quitScreen);
                } else {
                    quitScreen.setMode(quitScreen.defaultMode);
                    setPendingScreen(quitScreen);
                }
            } else {
                if (localPlayer.allCaptured()) {
                    quitScreen.setMode(quitScreen.watchMode);
                    setPendingScreen(quitScreen);
                } else {
                    quitScreen.setMode(quitScreen.defaultMode);
                    setPendingScreen(quitScreen);
                }
            }
        } else if ((gameMode == GameModeSettings.GameModes.passAndPlay) || (gameMode == GameModeSettings.GameModes.vsComputer)) {
            if(gameMode == GameModeSettings.GameModes.vsComputer) {
                if (GameModeSettings.getVsComputerGameMode() == GameModeSettings.vsComputerGameModes.quick) {
                    if (getHumanPlayer().anyCaptured()) {
                        finishWithWinner();
                    } else {
                        quitScreen.setMode(quitScreen.defaultMode);
                        setPendingScreen(quitScreen);
                    }
                } else {
                    if (getHumanPlayer().allCaptured()) {
                        finishWithWinner();
                    } else {
                        quitScreen.setMode(quitScreen.defaultMode);
                        setPendingScreen(quitScreen);
                    }
                }
            } else {
                quitScreen.setMode(quitScreen.defaultMode);
                setPendingScreen(quitScreen);
            }
        }
    }

    /**
     * Used only in pass-and-play. It is true once every human player passes allCaptured, and also
     * when there are no human players. Other modes return false.
     */
    public final boolean allLocalPlayersDone() {
        if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.passAndPlay) {
            boolean allDone = true;
            for (int j = 0; j < players.size(); j++) {
                if (((LudoPlayer)players.get(j)).isHuman && !((LudoPlayer)players.get(j)).allCaptured()) {
                    allDone = false;
                }
            }
            return allDone;
        }
        return false;
    }

    /**
     * Results are prepared before any ad or screen, so they are ready whichever path shows the
     * winner screen. This uses the same ad cascade as showGameOverAd, with afterAdAction 53.
     */
    public void finishWithWinner() {
        winnerScreen.prepareResults();
        if (Game.hasPlayedEnoughGamesForAds() && !Game.adsDisabled && AdManager.isAdCached("start")) {
            System.out.println("<<AdFlow>> Set Game Over >>  showing start...downloading middle and end");
            Game.afterAdAction = 53;
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
        } else if (Game.hasPlayedEnoughGamesForAds() && !Game.adsDisabled && AdManager.isAdCached("middle")) {
            System.out.println("<<AdFlow>> Set Game Over >>  showing middle.");
            Game.afterAdAction = 53;
            AdManager.showAd("middle");
        } else {
            System.out.println("<<AdFlow>> Set Game Over >>  no cached ad available");
            showWinnerScreen();
        }
    }

    // Orders tokens by vertical position, then by stack order among tokens sharing a position
    public void sortTokensForDrawing(ArrayList list) {
        // This exchange pass leaves the list in ascending y. For example, y values [30, 10, 30]
        // become [10, 30, 30].
        for (int j = 0; j < list.size(); j++) {
            for (int i = 0; i < list.size(); i++) {
                if (((LudoToken)list.get(j)).position.y < ((LudoToken)list.get(i)).position.y) {
                    Collections.swap(list.list, j, i);
                }
            }
        }
        // Tokens are grouped by exact y in the order that first appears. Each group is
        // bubble-sorted by ascending getX and then appended back, so equal-y tokens at x 50 and 20
        // end up as 20, 50.
        ArrayList order = new ArrayList();
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        for (int i = 0; i < list.size(); i++) {
            ArrayList ampsToSort = (ArrayList) dictionaryKeyValue.get((((LudoToken)list.get(i)).position.y));
            if (ampsToSort == null) {
                ampsToSort = new ArrayList();
            }
            ampsToSort.add(list.get(i));
            dictionaryKeyValue.put(((LudoToken)list.get(i)).position.y, ampsToSort);
            if (!order.contains(((LudoToken)list.get(i)).position.y)) {
                order.add(((LudoToken)list.get(i)).position.y);
            }
        }
        list.clear();
        for (int z = 0; z < order.size(); z++) {
            ArrayList aMPSToSort = (ArrayList) dictionaryKeyValue.get(order.get(z));
            for (int l = 0; l < aMPSToSort.size(); l++) {
                for (int i = 1; i < aMPSToSort.size() - l; i++) {
                    if (((LudoToken)aMPSToSort.get(i - 1)).getX() > ((LudoToken)aMPSToSort.get(i)).getX()) {
                        Collections.swap(aMPSToSort.list, i - 1, i);
                    }
                }
            }
            list.addAll(aMPSToSort);
        }
    }

    /**
     * Settles the match outcome before any ad. This uses the same ad cascade as showGameOverAd,
     * with afterAdAction 55, and falls back to the rematch screen.
     */
    public void showRematchFlow() {
        rematchScreen.resolveMatchOutcome();
        if (Game.hasPlayedEnoughGamesForAds() && !Game.adsDisabled && AdManager.isAdCached("start")) {
            System.out.println("<<AdFlow>> Set Rematch >>  showing start...downloading middle and end");
            Game.afterAdAction = 55;
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
        } else if (Game.hasPlayedEnoughGamesForAds() && !Game.adsDisabled && AdManager.isAdCached("middle")) {
            System.out.println("<<AdFlow>> Set Rematch >>  showing middle...");
            Game.afterAdAction = 55;
            AdManager.showAd("middle");
        } else {
            System.out.println("<<AdFlow>> Set Rematch >>  no cached ad available");
            showRematchScreen();
        }
    }

    /**
     * Counts the players out of play: anyCaptured in quick modes, allCaptured otherwise. The match
     * ends once that count reaches playerCount - 1 minus the finished players. With 4 players and
     * one finished, two players out is enough. Returns true when an end flow was started.
     */
    public boolean checkGameOver() {
        int quitPlayers = 0;
        for (int j = 0; j < playerCount; j++) {
            boolean playerQuit;
            if(GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp
                    && GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.quick) {
                playerQuit = ((LudoPlayer) players.get(j)).anyCaptured();
            } else if(GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer
                    && GameModeSettings.getVsComputerGameMode() == GameModeSettings.vsComputerGameModes.quick) {
                playerQuit = ((LudoPlayer) players.get(j)).anyCaptured();
            } else {
                playerQuit = ((LudoPlayer)players.get(j)).allCaptured();
            }
            if (playerQuit)
                quitPlayers++;
        }
        int requiredPlayers = playerCount - 1;
        for (int j = 0; j < players.size(); j++) {
            if(((LudoPlayer)players.get(j)).isFinished()) {
                requiredPlayers--;
            }
        }
        // Pass-and-play ends as soon as every human is done, before the count is checked.
        if (allLocalPlayersDone()) {
            finishWithWinner();
            return true;
        }
        if (quitPlayers >= requiredPlayers) {
            // If the local or human player is among those out, the match ends normally:
            // handleGameEnd in pvp, finishWithWinner in vsComputer. Otherwise the loser path with
            // its ad runs.
            if (gameMode == GameModeSettings.GameModes.pvp) {
                if(GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.quick) {
                    if (localPlayer.anyCaptured()) {
                        handleGameEnd();
                    } else {
                        showGameOverAd();
                    }
                } else {
                    if (localPlayer.allCaptured()) {
                        handleGameEnd();
                    } else {
                        showGameOverAd();
                    }
                }
            } else if(gameMode == GameModeSettings.GameModes.vsComputer) {
                if(GameModeSettings.getVsComputerGameMode() == GameModeSettings.vsComputerGameModes.quick) {
                    if (getHumanPlayer().anyCaptured()) {
                        finishWithWinner();
                    } else {
                        showGameOverAd();
                    }
                } else {
                    if (getHumanPlayer().allCaptured()) {
                        finishWithWinner();
                    } else {
                        showGameOverAd();
                    }
                }
            } else {
                finishWithWinner();
            }
            return true;
        }
        return false;
    }

    public void showRematchScreen() {
        setPendingScreen(rematchScreen);
    }

    @Override
    public void animationEventOfSkeleton(int id, float time, String str) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i2) {
    }

    /**
     * Later completions are ignored until resetGame clears the flag, so startTimer starts once per
     * intro.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int id) {
        if (skeletonAnimationDone) {
            return;
        }
        startTimer.start();
        skeletonAnimationDone = true;
    }

    /**
     * In pvp, once only one unfinished player remains on the live board, the ranking is fixed and
     * autoPlayTimer starts. It starts once because of the isRunning check. The timer check below
     * runs even while a screen is up.
     */
    public final void updateGameState() {
        if (currentScreen == null) {
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                int count = playerCount;
                for(int i=0; i<players.size(); i++) {
                    if(((LudoPlayer)players.get(i)).isFinished()) {
                        count--;
                    }
                }

                if(count==1) {
                    sortPlayersByScore(0, sortedPlayers.size() - 1, sortedPlayers);
                    for (int j = 0; j < sortedPlayers.size(); j++) {
                        ((LudoPlayer)sortedPlayers.get(j)).setSelectedIndex(j + 1);
                    }
                    if (!autoPlayTimer.isRunning()) {
                        autoPlayTimer.start();
                    }
                }
            }
        }

        if (autoPlayTimer.tick()) {
            autoPlayTimer.stop();
            finishWithWinner();
        }

    }

    /**
     * Decides whether a player may turn into the home column. In quick pvp and quick vsComputer
     * this needs capturedCount of at least 1. Every other mode always allows it.
     */
    public boolean canPlayerMove(LudoPlayer localLudoPlayer) {
        boolean canMove = false;
        if(gameMode == GameModeSettings.GameModes.pvp) {
            if (GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.quick) {
                if (localLudoPlayer.capturedCount >= 1) {
                    canMove = true;
                }
            } else {
                canMove = true;
            }
        } else if(gameMode == GameModeSettings.GameModes.vsComputer) {
            if (GameModeSettings.getVsComputerGameMode() == GameModeSettings.vsComputerGameModes.quick) {
                if (localLudoPlayer.capturedCount >= 1) {
                    canMove = true;
                }
            } else {
                canMove = true;
            }
        } else {
            canMove = true;
        }

        return canMove;
    }

    /**
     * The button is sized to the text plus 10 units of padding and placed at fractions of the
     * world size. For example, xF 0.9 on a world 1000 wide gives x = 900.
     */
    public final GUIObject createButton(String text, float xF, float yF) {
        int width;
        width = Bitmap.defaultFont.getStringWidth(text) + 10;
        return GUIObject.fromTextScaled(325, text, (int) (GameManager.worldWidth * xF), (int) (GameManager.worldHeight * yF), width, Bitmap.defaultFont.getHeight() + 10, 1);
    }

    /**
     * Per-frame board step. It handles the start sequence and the music start, moves the dice to
     * the current seat, updates the skeleton, collision and players, re-ranks by score, and sets
     * seat visibility and animation. It finishes with the game-state check.
     */
    public void updateGame() {
        frameCounter++;
        int i;
        // Fires once after the intro: it stops its own timer, plays the start sound and effects,
        // and starts the music delay. The coin start effect plays in quick matches, or for a
        // player with no wins and no losses.
        if (startTimer.tick()) {
            bgmTimer.start();
            showTurnIndicator();
            startTimer.stop();
            SoundManager.playSoundSimple(338, false);
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                if (GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.quick) {
                    VFX.createVFX(PlatformService.hashString("gameStart2Coins"), (GameManager.worldWidth / 2f), (GameManager.worldHeight / 2f), 1, AboveGUIEntitiy.getInstance());
                } else if( (PlayerDataLudoGame.getWins()==0) && (PlayerDataLudoGame.getLosses()==0)) {
                    VFX.createVFX(PlatformService.hashString("gameStart4Coins"), (GameManager.worldWidth / 2f), (GameManager.worldHeight / 2f), 1, AboveGUIEntitiy.getInstance());
                }
            } else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer) {
                if (GameModeSettings.getVsComputerGameMode() == GameModeSettings.vsComputerGameModes.quick) {
                    VFX.createVFX(PlatformService.hashString("gameStart2Coins"), (GameManager.worldWidth / 2f), (GameManager.worldHeight / 2f), 1, AboveGUIEntitiy.getInstance());
                } else if( (PlayerDataLudoGame.getWins()==0) && (PlayerDataLudoGame.getLosses()==0)) {
                    VFX.createVFX(PlatformService.hashString("gameStart4Coins"), (GameManager.worldWidth / 2f), (GameManager.worldHeight / 2f), 1, AboveGUIEntitiy.getInstance());
                }
            }
        }

        if (bgmTimer.tick()) {
            bgmTimer.stop();
            // Music plays only for a non-default board skin with music enabled. The track path is
            // built from the skin name.
            if(!PlayerDataLudoGame.getEquippedBoardSkin().equals("default") && PlayerProfile.isMusicEnabled()) MusicManager.playTrack(0.5f,"audio/ludo/music/" + PlayerDataLudoGame.getEquippedBoardSkin() + ".ogg",-1);
            PlayerDataLudoGame.resetPendingProperties();
        }

        TutorialManagerLudoGame.getInstance().update();

        // The dice follows the current player's seat, so it is drawn at that seat's dice bone.
        dice.parentBone = diceBones[((LudoPlayer)players.get(currentTurnIndex)).playerId - 1];
        dice.update();

        if(undoButton!=null) {
            undoButton.parentBone = undoBone;
            undoButton.update();
        }
        boardSkeleton.skeleton.setPosition((GameManager.worldWidth / 2f), (GameManager.worldHeight / 2f));
        boardSkeleton.updateFrame();

        boardCollision.update();

        for (int i2 = 0; i2 < players.size(); i2++) {
            ((LudoPlayer)players.get(i2)).update();
        }

        // Ranks are reassigned every frame: the highest score gets index 1.
        sortPlayersByScore(0, sortedPlayers.size() - 1, sortedPlayers);

        for (int j = 0; j < sortedPlayers.size(); j++) {
            ((LudoPlayer)sortedPlayers.get(j)).setSelectedIndex(j + 1);
        }

        rollDiceButton.update();
        // The seat animation is set only when it changes, so the looping animation is not
        // restarted every frame. The seat id, minus 1, selects p1Id to p6Id.
        if (skeletonAnimationDone) {
            i = ((LudoPlayer)players.get(currentTurnIndex)).playerId;
            if (i != 0) {
                i--;
                switch (i) {
                    case 0:
                        if (boardSkeleton.currentAnimation != p1Id) {
                            boardSkeleton.setAnimation(p1Id, true);
                        }
                        break;
                    case 1:
                        if (boardSkeleton.currentAnimation != p2Id) {
                            boardSkeleton.setAnimation(p2Id, true);
                        }
                        break;
                    case 2:
                        if (boardSkeleton.currentAnimation != p3Id) {
                            boardSkeleton.setAnimation(p3Id, true);
                        }
                        break;
                    case 3:
                        if (boardSkeleton.currentAnimation != p4Id) {
                            boardSkeleton.setAnimation(p4Id, true);
                        }
                        break;
                    case 4:
                        if (boardSkeleton.currentAnimation != p5Id) {
                            boardSkeleton.setAnimation(p5Id, true);
                        }
                        break;
                    case 5:
                        if (boardSkeleton.currentAnimation != p6Id) {
                            boardSkeleton.setAnimation(p6Id, true);
                        }
                        break;
                }
            }
        }
        //reset player bones
        Object[] objects = playerBoneMap.keys();
        // Bones of seats with nobody in them are hidden every frame.
        for (i = 0; i < objects.length; i++) {
            if (!activePlayerIds.contains(Integer.parseInt((String) objects[i]))) {
                resetPlayerBones(objects[i]);
            }
        }
        // The chat bone is hidden outside pvp.
        if (GameModeSettings.getGameMode() != GameModeSettings.GameModes.pvp) {
            chatBone.setScale(0);
        }
        // A finished player's seat is hidden and shows its leave attachment instead.
        for (i = 0; i < playerCount; i++) {
            if(((LudoPlayer)players.get(i)).isFinished()) {
                resetPlayerBones("" + ((LudoPlayer) players.get(i)).playerId);
                boardSkeleton.skeleton.setAttachment("P" + ((LudoPlayer) players.get(i)).playerId + "_leave", "P" + ((LudoPlayer) players.get(i)).playerId + "_leave");
            }
        }

        // Only the current player's seat keeps a dice attachment. Unseated seats and waiting
        // players have it cleared.
        for (i = 0; i < boardPlayerCount; i++) {
            if (!activePlayerIds.contains(i + 1) || ((LudoPlayer)players.get(currentTurnIndex)).playerId != i + 1) {
                boardSkeleton.skeleton.setAttachment("P" + (i + 1) + "_dice", null);
            } else {
                boardSkeleton.skeleton.setAttachment("P" + (i + 1) + "_dice", "dice_P" + (i + 1));
            }
        }
        updateGameState();
    }

    /*Used to delete all required data of this screen*/
    @Override
    public void deallocate() {
        // Releases data, disposable lists, bitmaps, static state and sounds, then clears the
        // static view references.
        PlayerDataLudoGame.deallocate();
        ListsToDisposeLists.disposeAll();
        Bitmap.disposeAll();
        Bitmap.disposeAll();
        DeallocateStatic.deallocateAll();
        SoundManager.unloadAll();

        instance = null;
        currentScreen = null;
        pendingScreen = null;
    }

    /**
     * Each object is updated before the removal check. Removed objects get onDestroy, and i is
     * stepped back so the element that shifts into slot i is not skipped.
     */
    public final void updateObjects() {
        int i;
        for (i = 0; i < effects.size(); i++) {
            GameObject effect = (GameObject) effects.get(i);
            effect.update();
            if (effect.shouldRemove()) {
                effect.onDestroy();
                effects.removeAt(i);
                i--;
            }
        }
        for (i = 0; i < overlayObjects.size(); i++) {
            GameObject overlay = (GameObject) overlayObjects.get(i);
            overlay.update();
            if (overlay.shouldRemove()) {
                overlay.onDestroy();
                overlayObjects.removeAt(i);
                i--;
            }
        }
    }

    /**
     * Walks b steps from the tile. On a tile marked as this player's arrival, when canPlayerMove
     * allows it, the walk turns into the home column through neighbours.get(1). At the column's
     * end, the free tile from findFreeTile counts as one step, and later steps add nothing. An
     * overshoot therefore leaves fewer than b tiles, and the method returns null.
     */
    public ArrayList computePath(LudoPlayer localLudoPlayer, LudoTile localLudoTile, int b) {
        ArrayList ampsToSort = new ArrayList();
        boolean home = false;
        if (localLudoTile != null) {
            for (int j = 0; j < b; j++) {
                if (localLudoTile.neighbours.size() > 0) {
                    if (localLudoTile.arrivedPlayers[localLudoPlayer.playerId-1] && canPlayerMove(localLudoPlayer)) {
                        localLudoTile = (LudoTile) ((LudoTile) boardTiles.get(localLudoTile.index-1)).neighbours.get(1);
                    } else {
                        localLudoTile = (LudoTile) ((LudoTile) boardTiles.get(localLudoTile.index-1)).neighbours.get(0);
                    }
                    ampsToSort.add(localLudoTile);
                } else if (!home) {
                    ampsToSort.add(localLudoPlayer.findFreeTile());
                    home = true;
                }
            }
            if (ampsToSort.size() == b) {
                return ampsToSort;
            }
            return null;
        } else if (b == 6) {
            ampsToSort.add(boardTiles.get((localLudoPlayer.playerId - 1) * 13));
            return ampsToSort;
        } else {
            return null;
        }
    }

    /**
     * Uses the same walk as computePath, but an overshoot returns the shorter list instead of
     * null. findCapturableTokens relies on this to test reach without failing.
     */
    public ArrayList computeMovePath(LudoPlayer localLudoPlayer, LudoTile localLudoTile, int b) {
        ArrayList ampsToSort = new ArrayList();
        boolean home = false;
        if (localLudoTile != null) {
            for (int j = 0; j < b; j++) {
                if (localLudoTile.neighbours.size() > 0) {
                    if (localLudoTile.arrivedPlayers[localLudoPlayer.playerId-1] && canPlayerMove(localLudoPlayer)) {
                        localLudoTile = (LudoTile) ((LudoTile) boardTiles.get(localLudoTile.index-1)).neighbours.get(1);
                    } else {
                        localLudoTile = (LudoTile) ((LudoTile) boardTiles.get(localLudoTile.index-1)).neighbours.get(0);
                    }
                    ampsToSort.add(localLudoTile);
                } else if (!home) {
                    ampsToSort.add(localLudoPlayer.findFreeTile());
                    home = true;
                }
            }
            ampsToSort.size();
            return ampsToSort;
        } else if (b == 6) {
            ampsToSort.add(boardTiles.get((localLudoPlayer.playerId - 1) * 13));
            return ampsToSort;
        } else {
            return null;
        }
    }

    /**
     * Walks from the first tile to the second. A target above the shared track (index over 52 on 4
     * seats) follows the arrival branch without the canPlayerMove check. Other targets stay on
     * neighbours.get(0). The target must be reachable, because the loop has no step limit. For
     * example, tile 1 to tile 5 yields tiles 2, 3, 4 and 5.
     */
    public ArrayList computePathBetween(LudoPlayer localLudoPlayer, LudoTile localLudoTile, LudoTile localLudoTile2) {
        ArrayList ampsToSort = new ArrayList();
        boolean b = false;
        while (localLudoTile.index != localLudoTile2.index) {
            if (localLudoTile2.index > (boardPlayerCount * 18 - boardPlayerCount * 5)) {
                if (localLudoTile.arrivedPlayers[localLudoPlayer.playerId-1]) {
                    localLudoTile = (LudoTile) ((LudoTile) boardTiles.get(localLudoTile.index-1)).neighbours.get(1);
                } else {
                    localLudoTile = (LudoTile) ((LudoTile) boardTiles.get(localLudoTile.index-1)).neighbours.get(0);
                }
                ampsToSort.add(localLudoTile);
            } else if (localLudoTile.neighbours.size() > 0) {
                localLudoTile = (LudoTile) ((LudoTile) boardTiles.get(localLudoTile.index-1)).neighbours.get(0);
                ampsToSort.add(localLudoTile);
            } else if (!b) {
                ampsToSort.add(localLudoPlayer.findFreeTile());
                b = true;
            }
        }
        return ampsToSort;
    }

    /**
     * Walks back through parentTile from the given tile to seat b's start tile at index
     * (b-1)*13. The result leaves out the starting tile and ends with the start tile. b is a
     * 1-based seat id, and the start tile must lie behind the given tile.
     */
    public ArrayList computeHomePath(int b, LudoTile localLudoTile) {
        ArrayList ampsToSort = new ArrayList();
        LudoTile homeTile = (LudoTile) boardTiles.get((b - 1) * 13);
        while (localLudoTile.index != homeTile.index) {
            localLudoTile = ((LudoTile) boardTiles.get(localLudoTile.index-1)).parentTile;
            ampsToSort.add(localLudoTile);
        }
        return ampsToSort;
    }

    /**
     * Returns the first human in seating order. If there is none, it falls back to the first
     * player.
     */
    public final LudoPlayer getHumanPlayer() {
        LudoPlayer humanPlayer = (LudoPlayer)players.get(0);
        for (int i = 0; i < players.size(); i++) {
            if (((LudoPlayer)players.get(i)).isHuman) {
                humanPlayer = (LudoPlayer)players.get(i);
                break;
            }
        }
        return humanPlayer;
    }

    /**
     * At the end of a column (no neighbours) it returns parentTile, one step back. b is a seat id
     * starting at 1.
     */
    public LudoTile getNextTile(LudoTile path, int b) {
        if (path.neighbours.size() == 0) {
            return path.parentTile;
        }
        if (path.arrivedPlayers[b - 1]) {
            return (LudoTile) path.neighbours.get(1);
        }
        return (LudoTile) path.neighbours.get(0);
    }

    /**
     * Returns null when no player holds that seat id. initializeBoard relies on this for entry
     * tiles of unseated seats.
     */
    public LudoPlayer getPlayerById(int playerId) {
        for (int i = 0; i < players.size(); i++) {
            if (((LudoPlayer)players.get(i)).playerId == playerId) {
                return (LudoPlayer)players.get(i);
            }
        }
        return null;
    }

    /**
     * Assumes 60 updates per second. For example, 180 frames gives 3.0.
     */
    public float getElapsedSeconds() {
        return ((float) frameCounter) / 60.0f;
    }

    /**
     * Only pvp and vsComputer choose the intro by seat. Other modes, and seat ids outside 1 to 6,
     * get the seat 1 intro.
     */
    public final int getPlayerSkinId(int playerId) {
        if (gameMode == GameModeSettings.GameModes.pvp || gameMode == GameModeSettings.GameModes.vsComputer) {
            switch (playerId) {
                case 1:
                    return p1PlayerId;
                case 2:
                    return p2PlayerId;
                case 3:
                    return p3PlayerId;
                case 4:
                    return p4PlayerId;
                case 5:
                    return p5PlayerId;
                case 6:
                    return p6PlayerId;
            }
        }
        return p1PlayerId;
    }

    /**
     * Scans moves + 1 tiles. With state 1 the scan goes forward from the tile after path.
     * Otherwise it goes backward from path through parentTile. An opponent token on a scanned tile
     * counts if its own move of the same length from there passes through path. At most one token
     * per opponent is taken from each tile. The forward scan skips blocked tiles.
     */
    public ArrayList findCapturableTokens(LudoToken localLudoToken, LudoTile path, int moves, int state) {
        ArrayList capturableTokens = new ArrayList();
        LudoTile parsePath = null;
        if (state == 1) {
            if (path.neighbours.size() > 0) {
                parsePath = (LudoTile) path.neighbours.get(0);
            }
        } else {
            parsePath = path;
        }
        int i = moves;
        // For example, moves = 3 with state 0 checks path, its parent, its grandparent and one
        // tile further back.
        while (i >= 0) {
            if (parsePath != null) {
                ArrayList opponentTokens = parsePath.tokens;
                ArrayList ids = new ArrayList();
                for (int j = 0; j < opponentTokens.size(); j++) {
                    if (((LudoToken)opponentTokens.get(j)).player.playerId != localLudoToken.player.playerId) {
                        int id = ((LudoToken)opponentTokens.get(j)).player.playerId;
                        ArrayList ampsToSort = computeMovePath(((LudoToken)opponentTokens.get(j)).player, parsePath, moves);
                        if (ampsToSort.contains(path) && !ids.contains(((LudoToken)opponentTokens.get(j)).player.playerId) && (state != 1 || !parsePath.isBlocked())) {
                            ids.add(((LudoToken)opponentTokens.get(j)).player.playerId);
                            capturableTokens.add(opponentTokens.get(j));
                        }
                    }
                }
                if (state == 1) {
                    if (parsePath.neighbours.size() > 0) {
                        // Both branches continue on neighbours.get(0), so the forward scan stays on
                        // the main track.
                        if (parsePath.arrivedPlayers[localLudoToken.player.playerId-1]) {
                            parsePath = (LudoTile) parsePath.neighbours.get(0);
                        } else {
                            parsePath = (LudoTile) parsePath.neighbours.get(0);
                        }
                    }
                } else {
                    // Once parentTile gives null, the remaining iterations skip through the null
                    // check above.
                    parsePath = parsePath.parentTile;
                }
            }
            i--;
        }
        return capturableTokens;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    /**
     * Wraps to the first player. For example, index 3 of 4 players becomes 0.
     */
    public LudoPlayer nextPlayer() {
        currentTurnIndex = (currentTurnIndex + 1) % playerCount;
        return (LudoPlayer)players.get(currentTurnIndex);
    }

    /**
     * Order matters: configureGameMode sets boardPlayerCount, which fixes the skeleton path, the
     * bone array sizes, the debug buttons and the tile count built below. Players and tiles must
     * exist before the linking loop hands entry tiles to players.
     */
    public void initializeBoard() {
        AILeaveCondition.initPools();
        LudoPlayer.resetDefaults();
        LudoMenuView.resetFirstTimeMenu();
        nextStackValue = 100;
        TutorialManagerLudoGame.getInstance().start();
        MusicManager.suspendMusic();
        configureGameMode();
        try {
            nameFont = new GameFont("fonts/ludo/nameFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        createButtons();
        // Loads the skeleton for the equipped skin and seat count, scaled by the "boardScale"
        // entry for that count.
        boardSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GameObjects/boards/" + PlayerDataLudoGame.getEquippedBoardSkin() + "/board" + boardPlayerCount + "_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("boardScale" + boardPlayerCount))));
        boardCollision = new CollisionSpine(boardSkeleton.skeleton);
        boardSkeleton.setAnimation(getPlayerSkinId(startPosition), false);
        boardSkeleton.skeleton.setPosition((GameManager.worldWidth / 2f), (GameManager.worldHeight / 2f));
        boardSkeleton.updateFrame();
        boardSkeleton.updateFrame();
        boardSkeleton.updateFrame();

        players = new ArrayList();
        tokenLists = new ArrayList();
        playerBoneMap = new DictionaryKeyValue();
        activePlayerIds = new ArrayList();
        this.homeBones = new Bone[boardPlayerCount];
        this.vfxBones = new Bone[boardPlayerCount];
        this.autoPlayBones = new Bone[boardPlayerCount];
        this.arrowBones = new Bone[boardPlayerCount];
        this.messageBones = new Bone[boardPlayerCount];
        this.emojiBones = new Bone[boardPlayerCount];
        Bone[][] targetBones = new Bone[boardPlayerCount][4];
        Bone[][] homepathBones = new Bone[boardPlayerCount][4];
        // Looks up each seat's bones by name: P<seat>_home_1 to 4, P<seat>_target_1 to 4, and the
        // HUD bones stored in playerBoneMap under the seat id.
        for (int i2 = 0; i2 < boardPlayerCount; i2++) {
            homeBones[i2] = boardSkeleton.skeleton.findBone("P" + (i2 + 1) + "_home_1");
            vfxBones[i2] = boardSkeleton.skeleton.findBone("P" + (i2 + 1) + "_vfx");
            autoPlayBones[i2] = boardSkeleton.skeleton.findBone("P" + (i2 + 1) + "_autoPlay");
            arrowBones[i2] = boardSkeleton.skeleton.findBone("P" + (i2 + 1) + "_arrow");
            messageBones[i2] = boardSkeleton.skeleton.findBone("P" + (i2 + 1) + "_msg");
            emojiBones[i2] = boardSkeleton.skeleton.findBone("P" + (i2 + 1) + "_emoji");
            for (int j = 0; j < targetBones[i2].length; j++) {
                targetBones[i2][j] = boardSkeleton.skeleton.findBone("P" + (i2 + 1) + "_home_" + (j + 1));
                homepathBones[i2][j] = boardSkeleton.skeleton.findBone("P" + (i2 + 1) + "_target_" + (j + 1));
                DictionaryKeyValue boneMap = new DictionaryKeyValue();
                boneMap.put("avatar", boardSkeleton.skeleton.findBone("P" + (i2 + 1) + "_avatar"));
                boneMap.put("dice", boardSkeleton.skeleton.findBone("P" + (i2 + 1) + "_dice"));
                boneMap.put("gift", boardSkeleton.skeleton.findBone("P" + (i2 + 1) + "_gift"));
                boneMap.put("coins", boardSkeleton.skeleton.findBone("P" + (i2 + 1) + "_coins"));
                boneMap.put("name", boardSkeleton.skeleton.findBone("P" + (i2 + 1) + "_name"));
                boneMap.put("country", boardSkeleton.skeleton.findBone("P" + (i2 + 1) + "_country"));
                boneMap.put("avatar2", boardSkeleton.skeleton.findBone("P" + (i2 + 1)));
                playerBoneMap.put("" + (i2 + 1), boneMap);
            }
        }
        chatBone = boardSkeleton.skeleton.findBone("P1_chat");
        undoBone = boardSkeleton.skeleton.findBone("undo");
        currentTurnIndex = 0;
        // For example, 4 seats with 2 players gives 2, so the two players sit on opposite seats.
        tokensPerPlayer = boardPlayerCount / playerCount;
        int i3 = 1000;
        int i4 = 0;
        int i5 = 0;
        while (i4 < playerCount) {
            int playerId = i5 + 1;
            // For two players on a 4-seat board in pvp or vsComputer, seats start at startPosition
            // and wrap. Start 3 gives seats 3 and 5 % 4 = 1. The lowest seat id starts, so
            // firstPlayerIndex becomes 1 there. Other cases use seat i5 + 1, except two-player
            // pass-and-play, which offsets by startPosition.
            if ((gameMode == GameModeSettings.GameModes.pvp || gameMode == GameModeSettings.GameModes.vsComputer) && boardPlayerCount == 4 && playerCount == 2) {
                playerId = i5 + startPosition;
                if (playerId > boardPlayerCount) {
                    playerId %= boardPlayerCount;
                }
                if (playerId < i3) {
                    firstPlayerIndex = i4;
                    currentTurnIndex = i4;
                }
                i3 = playerId;
            } else if (gameMode == GameModeSettings.GameModes.passAndPlay && playerCount == 2) {
                playerId = i5 + startPosition;
            }
            this.activePlayerIds.add(playerId);
            int j2 = playerId - 1;
            LudoPlayer player = new LudoPlayer(playerId, LudoColour.getColour(playerId), targetBones[j2], homepathBones[j2]);
            // localPlayer is set only in pvp, and code that reads it checks for null outside pvp.
            if (player.isHuman && gameMode == GameModeSettings.GameModes.pvp) {
                localPlayer = player;
            }
            players.add(player);
            tokenLists.addAll(player.tokens);
            i4++;
            i5 += tokensPerPlayer;
        }
        sortedPlayers = new ArrayList();
        sortedPlayers.addAll(players);

        // Shared track length: 52 tiles on 4 seats, out of boardPlayerCount * 18 = 72 tiles. The
        // 20 tiles beyond the track form five home tiles per seat.
        int tokenCount = boardPlayerCount * 18 - (boardPlayerCount * 5);

        boardTiles = new ArrayList();
        // Each tile takes the skeleton bone named by its index. On 4 seats, tiles 1, 9, 14, 22,
        // 27, 35, 40 and 48 and every home tile are marked blocked.
        for (int i2 = 0; i2 < boardPlayerCount * 18; i2++) {
            boardTiles.add(new LudoTile(i2 + 1, boardSkeleton.skeleton.findBone((i2 + 1) + "")));
            for (int j = 0; j < boardPlayerCount; j++) {
                if (((LudoTile)boardTiles.get(i2)).index == (j * 13) + 1 || (((LudoTile)boardTiles.get(i2)).index == (j * 13) + 9) || ((LudoTile)boardTiles.get(i2)).index > tokenCount) {
                    ((LudoTile)boardTiles.get(i2)).setBlocked(true);
                }
            }
        }
        // Link the main track and branch each player's home column off its entry tile
        int i6 = 0;
        // Links the main track. Index tokenCount - 1 links back to index 0, so the track is a
        // closed loop. The plain forward step is always neighbours.get(0), and the path walkers
        // rely on that.
        while (i6 < tokenCount) {
            ((LudoTile) boardTiles.get(i6)).link((LudoTile) boardTiles.get((i6 + 1) % tokenCount));
            for (int y = 0; y < boardPlayerCount; y++) {
                // Seat y's turn-off tile is at index (y+1)*12 + y: tiles 12, 25, 38 and 51 on 4
                // seats.
                if (i6 + 1 == (y + 1) * 12.0F + y) {
                    // For example, on 4 seats y = 0 gives list position 5 + 52 = 57, which is tile
                    // 58. y = 3 gives 20 % 20 + 52 = 52, which is tile 53, the start of seat 1's
                    // column.
                    int homeIndex = (y + 1) * 5 % (boardPlayerCount * 5) + tokenCount;
                    ((LudoTile) boardTiles.get(i6)).markArrival(((y + 2) > boardPlayerCount ? (y + 2) % boardPlayerCount : (y + 2)));
                    ((LudoTile) boardTiles.get(i6)).link((LudoTile) boardTiles.get(homeIndex));
                    // Chains the five home tiles. The last one keeps an empty neighbours list,
                    // which is how path walks detect the end of a column.
                    for (int z = 0; z < 4; z++) {
                        ((LudoTile) boardTiles.get(homeIndex + z)).link((LudoTile) boardTiles.get(homeIndex + z + 1));
                    }
                    // The entry tile belongs to seat y+2, wrapping past the last seat to 1. On 4
                    // seats, id 51 is seat 1's entry, so seat 1 walks ids 1 to 51 before turning
                    // into its column through neighbours.get(1).
                    int playerId = (y + 2 > boardPlayerCount ? (y + 2) % boardPlayerCount : (y + 2));
                    LudoPlayer player = getPlayerById(playerId);
                    if (player != null) {
                        player.setCurrentTile((LudoTile) boardTiles.get(i6));
                    }
                }
            }
            i6++;
        }
        diceBones = new Bone[boardPlayerCount];
        for (int diceBoneId = 0; diceBoneId < diceBones.length; diceBoneId++) {
            diceBones[diceBoneId] = boardSkeleton.skeleton.findBone("P" + (diceBoneId + 1) + "_dice");
        }
        // Built after diceBones, so updateGame can set the dice's parent bone from that array on
        // the first frame.
        dice = new Dice();
        tokens = new ArrayList();

        background = new Bitmap("Images/GUI/backgrounds/" + PlayerDataLudoGame.getEquippedBoardSkin() + ".png");
        guiBackground = new Bitmap("Images/GUI/backgrounds/bg_gui.png");

        ((LudoPlayer)players.get(currentTurnIndex)).startTurn();
        // An AI first player gets its auto-roll timer at once, here with argument 5.
        if (!((LudoPlayer)players.get(currentTurnIndex)).isHuman) {
            ((LudoPlayer)players.get(currentTurnIndex)).startAutoRollTimer(5);
        }
        AIMessageProfileManager.resetCounts();
    }

    @Override
    public int getBannerState() {
        // Returns 5 only with no sub-views and the winner or loser screen (404 or 405) up, and -1
        // otherwise.
        if (GameManager.currentView.getSubViews().size() <= 0 &&
                (currentScreen!=null && (currentScreen.id == 404 || currentScreen.id == 405))) {
            return 5;
        }
        return -1;
    }

    /**
     * Compares seat ids, so it works with any object for the same seat.
     */
    public boolean isCurrentPlayer(LudoPlayer localLudoPlayer) {
        if(((LudoPlayer)players.get(currentTurnIndex)).playerId == localLudoPlayer.playerId) {
            return true;
        }
        return false;
    }

    @Override
    public int getScreenState() {
        // Maps screen ids to states: 400 to 3, 401 to 4, 404 and 438 to 5, 405 to 6. Anything
        // else, or no screen, gives -1.
        if (currentScreen != null) {
            switch (currentScreen.id) {
                case 400:
                    return 3;
                case 401:
                    return 4;
                case 404:
                case 438:
                    return 5;
                case 405:
                    return 6;
            }
        }
        return -1;
    }

    /**
     * Builds a new view with the rematch constructor, makes it current, and sets its tokens from
     * jsonFiles/boardConfig.json. The file uses the layout printBoardConfig logs. A failure for
     * one player is printed and the next player continues. The loop bound is this view's
     * playerCount.
     */
    public final void loadBoardConfig() {
        LudoGamePlayView mainGameView = new LudoGamePlayView(true);
        GameManager.currentView = mainGameView;
        try {
            JSONObject obj = new JSONObject(LoadResources.readText("jsonFiles/boardConfig.json"));
            for (int i = 0; i < playerCount; i++) {
                try {
                    JSONArray jsArr = obj.getJSONArray("" + ((LudoPlayer)mainGameView.players.get(i)).playerId);
                    for (int j = 0; j < 4; j++) {
                        restoreTokenPosition(mainGameView, i, j, jsArr.getInt(j));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Builds the debug controls: roll, load config, forced rolls 1 to 6 spaced 50 units apart, and
     * one turn button per board seat. lastDiceRoll is reset to its empty marker.
     */
    public final void createButtons() {
        lastDiceRoll = -999;
        rollDiceButton = GUIObject.fromText(567, "ROLL DICE", (int) (GameManager.worldWidth * 0.84f), (int) (GameManager.worldHeight * 0.15f), Bitmap.defaultFont.getStringWidth("ROLL DICE") + 10, Bitmap.defaultFont.getHeight() + 10);
        loadConfigButton = GUIObject.fromText(567, "Load Config", (int) (GameManager.worldWidth * 0.84f), (int) (GameManager.worldHeight * 0.2f), Bitmap.defaultFont.getStringWidth("ROLL DICE") + 10, Bitmap.defaultFont.getHeight() + 10);

        playerSelectButtons = new GUIObject[6];
        for (int i = 0; i < playerSelectButtons.length; i++) {
            playerSelectButtons[i] = GUIObject.fromText(i + 568, (i + 1) + "", (int) (GameManager.worldWidth * 0.05f + i * 50), (int) (GameManager.worldHeight * 0.15f), Bitmap.defaultFont.getStringWidth((i + 1) + "") + 10, Bitmap.defaultFont.getHeight() + 10);
        }
        tokenButtons = new GUIObject[boardPlayerCount];
        for (int i = 0; i < tokenButtons.length; i++) {
            tokenButtons[i] = GUIObject.fromText(i + 668, (i + 1) + "", (int) (GameManager.worldWidth * 0.5f + i * 50), (int) (GameManager.worldHeight * 0.95f), Bitmap.defaultFont.getStringWidth((i + 1) + "") + 10, Bitmap.defaultFont.getHeight() + 10);
        }
    }

    @Override
    public void handleKeyReleased(int key, int unicodekey) {
    }

    /**
     * Each screen is created with its id, and other methods test these ids: 404 winner, 405 loser,
     * 438 rematch, 441 quit, 432 stats. Both no-internet screens use id 442.
     */
    public void createScreens() {
        winnerScreen = new ScreenWinner(404, this);
        loserScreen = new ScreenLoser(405, this);
        rematchScreen = new ScreenRematch(438, this);
        freeThemeScreen = new FreeThemeScreen(439, this);
        freeThemeUnlockedScreen = new FreeThemeUnlockedScreen(440, this);
        quitScreen = new ScreenQuit(441, this);
        playerStatsScreen = new ScreenPlayerStats(432, this);
        reconnectScreen = new com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenNoInternet(442, this);
        noInternetScreen = new ScreenNoInternet(442, this);
    }

    @Override
    public void handleKeyPressed(int key, int unicodekey) {
        // An active screen takes every key. Otherwise the fixed key codes below request the
        // rematch screen, the winner flow, the game-over ad, a full rebuild, a config load, or a
        // restore from savedBoardConfig.
        if (currentScreen != null) {
            currentScreen.keyPressed(key);
            return;
        }
        if (key == 165) {
            setPendingScreen(rematchScreen);
        }
        if (key == 159) {
            finishWithWinner();
        }
        if (key == 160) {
            showGameOverAd();
        }
        if (key == 172) {
            BitmapCacher.disposeAll();
            ListsToDisposeLists.disposeAll();
            GameManager.currentView = new LudoGamePlayView();
        }
        if (key == 151) {
            loadBoardConfig();
        }
        // Restores the board printed by printBoardConfig into a new view. If nothing was printed,
        // every lookup fails and the failures are printed. A failure breaks out of that player's
        // token loop only.
        if (key == 175) {
            LudoGamePlayView mainGameView = new LudoGamePlayView(true);
            GameManager.currentView = mainGameView;
            try {
                for (int i = 0; i < playerCount; i++) {
                    for (int j = 0; j < 4; j++) {
                        try {
                            restoreTokenPosition(mainGameView, i, j, (Integer) ((ArrayList) savedBoardConfig.get(i)).get(j));
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * In pvp with an earlier win or loss, the local player's score drops to -999 so it ranks last,
     * then the loss path with its ad runs. A first pvp game, and every other mode, pushes view
     * 508.
     */
    public void retryWithCoins() {
        if (gameMode == GameModeSettings.GameModes.pvp) {
            if ((PlayerDataLudoGame.getLosses()==0) && (PlayerDataLudoGame.getWins()==0)) {
                Game.pushView(508);
            } else {
                if (localPlayer != null) {
                    localPlayer.score = -999;
                }
                sortPlayersByScore(0, sortedPlayers.size() - 1, sortedPlayers);
                for (int j = 0; j < sortedPlayers.size(); j++) {
                    ((LudoPlayer)sortedPlayers.get(j)).setSelectedIndex(j + 1);
                }
                showGameOverAd();
            }
        } else {
            Game.pushView(508);
        }
    }

    @Override
    public void handleKeyHeld(int i, int i2) {
    }

    /**
     * Ends the current turn. With isEndTurn false, the turn passes on, skipping players out of
     * play (anyCaptured in quick matches, allCaptured otherwise). At least one player must still
     * be in, because the skip loop has no other exit. With true, the same player goes again.
     */
    public void advanceTurn(boolean isEndTurn) {
        LudoGamePlayView.instance.lastDiceRoll = -999;
        LudoPlayer ludoPlayer = (LudoPlayer)players.get(currentTurnIndex);
        ludoPlayer.endTurn();

        if (!isEndTurn) {
            ludoPlayer = nextPlayer();
            if(isQuickMatch()) {
                while (ludoPlayer.anyCaptured()) {
                    ludoPlayer = nextPlayer();
                }
            } else {
                while (ludoPlayer.allCaptured()) {
                    ludoPlayer = nextPlayer();
                }
            }
        }

        // The dice, the forfeit flag and turnInProgress are reset before the next player starts,
        // so its roll is accepted. An AI player also gets its auto-roll timer.
        dice.setRollEnabled(true);
        ludoPlayer.turnForfeited = false;
        turnInProgress = false;
        if (!ludoPlayer.isHuman) {
            ludoPlayer.startAutoRollTimer(-1);
        }
        ludoPlayer.startTurn();
        showTurnIndicator();
        turnCount++;
        int oldId = ludoPlayer.playerId;
        // Every player clears its slow-message flag. All except the new current player are warned
        // with its seat id, and every player refreshes its finish state.
        for (int i = 0; i < players.size(); i++) {
            LudoPlayer p = (LudoPlayer)players.get(i);
            p.resetSlowMessageFlag();
            if (p.playerId != oldId) {
                p.warnThreatened(oldId);
            }
            p.updateFinishState();
        }
        if(ludoPlayer.isHuman) {
            if(!TutorialManagerLudoGame.tutorialComplete) {
                TutorialManagerLudoGame.getInstance().onTargetChanged(dice);
            }
        }

        if(localPlayer!=null) {
            if( ludoPlayer.equals(localPlayer)) {
                // The turn sound plays only when a real advance reaches the local player in a
                // match of more than two.
                if(playerCount>2 && isEndTurn==false) SoundManager.playSoundSimple(341, false);
            }

            if(undoButton!=null) {
                undoButton.playOffAnimation();
            }
        }
    }

    /**
     * Used for rematches and rebuilds. It clears the static screen state from the previous view,
     * builds the board and screens directly without a loading screen, and starts with the board
     * live.
     */
    public LudoGamePlayView(boolean isRematch) {
        super("LudoGamePlayView");
        ListsToDisposeLists.addToDisposeList = true;
        resetStaticState();
        viewId = 500;
        instance = this;
        effects = new ArrayList();
        overlayObjects = new ArrayList();
        initializeBoard();
        createScreens();
        currentScreen = null;

        Storage.saveValue("total_sessions_of_ludo_played", "" + (Integer.parseInt(Storage.getValue("total_sessions_of_ludo_played", "0")) + 1));
        Game.loadSessionCounts();

        if (Game.isRewardGranted) {
            nextButton = createButton("Next", 0.9f, 0.8f);
        }
    }
}
