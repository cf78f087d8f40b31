package com.taltavik.newgameproject.ludo;

import static com.taltavik.HeadlessGame.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.DesktopStub;
import com.taltavik.HeadlessGame;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ludo.ludoGameScreens.RateMePopUp;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenWeclomeBackReward;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.DesktopPlatformUtilities;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Taps the Ludo menu's buttons as the program receives taps and walks into and out of each in-view screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest {
    private static HeadlessApplication app;

    @BeforeClass
    public static void startGame() throws Exception {
        start(false);
    }

    /** Starts the real game to the Ludo menu; a returning player's last session ended two days ago. */
    private static void start(boolean returning) throws Exception {
        Gdx.files = new HeadlessFiles();
        DesktopStub.loadAppInfo();
        app = HeadlessGame.start(new GameGDX(new DesktopPlatformUtilities()));
        if (returning) {
            onRender(() -> {
                Storage.resetStatics(); // drop the previous app's preferences
                Storage.saveValue("lastTimeGamePaused", "" + (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)));
            });
        }
        assertTrue("menu", HeadlessGame.await(() -> GameManager.currentView instanceof LudoMenuView
                && LudoMenuView.instance.mainSkeleton != null && (LudoMenuView.currentScreen == null || LudoMenuView.currentScreen.id != 437), 60));
    }

    @AfterClass
    public static void stop() {
        app.exit();
    }

    /** Game settings: PvP (428), pass and play (431), vs computer (433), Snakes and Ladders (436). */
    @Test
    public void gameSettingScreensOpenAndClose() throws Exception {
        openAndClose("playOnline_box", 428, "back_box");
        openAndClose("passNplay_box", 431, "back_box");
        openAndClose("computer_box", 433, "back_box");
        openAndClose("snakesNladders_box", 436, "back_box");
    }

    /** Shop screens: dice skins (434), emojis (446), board skins (435). */
    @Test
    public void shopScreensOpenAndClose() throws Exception {
        openAndClose("skin_box", 434, "back_box");
        openAndClose("emojis_box", 446, "back_box");
        openAndClose("theme_box", 435, "back_box");
    }

    /** Player stats from the avatar (432) and the lucky wheel side button (443). */
    @Test
    public void statsAndLuckyWheelOpenAndClose() throws Exception {
        openAndClose("avatar_box", 432, "back_box");
        openAndClose(view().luckyWheelButton, "luckyWheel_box", 443, "closeBox");
    }

    /** The GIFT offer opens; a plain tap on buy asks billing (unpaid: wallet unchanged), a tap outside closes it. */
    @Test
    public void offerBuyAsksBillingAndOutsideTapCloses() throws Exception {
        Rs10Pack pack = view().rs10Pack;
        float coins = PlayerWallet.getBalance(1);
        tapBox(pack.button, "gift_box");
        assertTrue("offer open", HeadlessGame.await(() -> pack.state == Rs10Pack.stateActive, 10));
        frames(150); // the offer scales in
        PendingItemListener waiting = (displayCost, productId) -> { };
        onRender(() -> ShopManagerV2.pendingItemListener = waiting);
        tapBox(pack, "buy_box");
        // The stand-in store's unpaid answer cancels the pending item that the buy request set.
        assertTrue("billing asked", HeadlessGame.await(() -> ShopManagerV2.pendingItemListener == null, 10));
        assertEquals(coins, PlayerWallet.getBalance(1), 0.01f);
        tap(20, 20);
        assertTrue("offer closed", HeadlessGame.await(() -> !pack.isActive(), 10));
    }

    /** Rate me: a tap on the 4th star, then a plain tap on SUBMIT records the rating and frees the menu. */
    @Test
    public void rateMeSubmitOnTap() throws Exception {
        RateMePopUp popUp = HeadlessGame.onRender(() -> { // as the menu shows it after three games
            view().rateMeVisible = true;
            return view().rateMePopUp = new RateMePopUp(view());
        });
        tap((int) popUp.fourthStar.x + BitmapCacher.reviewFullBitmap.getWidth() / 2, (int) popUp.fourthStar.y + BitmapCacher.reviewFullBitmap.getHeight() / 2);
        assertEquals(4, popUp.rating);
        tap((int) (popUp.rateButton.left + popUp.rateButton.right) / 2, (int) (popUp.rateButton.top + popUp.rateButton.bottom) / 2);
        assertTrue("submitted", HeadlessGame.await(() -> !view().rateMeVisible, 10));
        assertEquals("rated", Storage.getValue("rateApp", "NA"));
        tapDialog(); // "Thank you for rating."
        openAndClose("skin_box", 434, "back_box");
    }

    /** PvP settings' play button opens matchmaking (430); its back returns to the PvP settings. */
    @Test
    public void playOnlineOpensMatchMaking() throws Exception {
        tapBox(view(), "playOnline_box");
        awaitScreen(428);
        tapBox(LudoMenuView.currentScreen, "play_box");
        awaitScreen(430);
        tapBox(LudoMenuView.currentScreen, "back_box");
        awaitScreen(428);
        back("back_box");
    }

    /** A recovery offer's dialog plays the (desktop) rewarded ad, which pays it and shows the recovery reward (444). */
    @Test
    public void recoveryRewardAfterAd() throws Exception {
        float coins = PlayerWallet.getBalance(1);
        onRender(() -> LudoMenuView.setRecoverReward("test", 100));
        tapDialog(); // "Free Coins": watch the video
        tapDialog(); // "You won!"
        awaitScreen(444);
        assertEquals(coins + 100, PlayerWallet.getBalance(1), 0.01f);
        back("closeBox");
    }

    /** A returning player's menu opens welcome back (445); its coin button pays the reward and closes it. */
    @Test
    public void zWelcomeBackOnReturn() throws Exception {
        app.exit();
        long[] last = {-1};
        assertTrue(HeadlessGame.await(() -> last[0] == (last[0] = Gdx.graphics.getFrameId()), 10));
        start(true);
        awaitScreen(445);
        float coins = PlayerWallet.getBalance(1);
        ScreenWeclomeBackReward screen = (ScreenWeclomeBackReward) LudoMenuView.currentScreen;
        int[] coinBox = boxCentre(screen, "coinBox");
        tap(coinBox[0], coinBox[1]);
        assertTrue(HeadlessGame.await(() -> PlayerWallet.getBalance(1) > coins, 10));
        // a quick second tap while the popup closes pays nothing more
        assertTrue(HeadlessGame.onRender(() -> {
            boolean open = LudoMenuView.currentScreen == screen;
            GameManager.instance.onPointerPressed(0, coinBox[0], coinBox[1]);
            GameManager.instance.onPointerReleased(0, coinBox[0], coinBox[1]);
            return open;
        }));
        assertTrue("closed 445", HeadlessGame.await(() -> LudoMenuView.currentScreen == null, 10));
        assertEquals(coins + screen.rewardAmount, PlayerWallet.getBalance(1), 0);
    }

    private static LudoMenuView view() {
        return LudoMenuView.instance;
    }

    private static void openAndClose(String menuBox, int id, String backBox) throws Exception {
        openAndClose(view(), menuBox, id, backBox);
    }

    private static void openAndClose(Object owner, String menuBox, int id, String backBox) throws Exception {
        tapBox(owner, menuBox);
        awaitScreen(id);
        back(backBox);
    }

    private static void awaitScreen(int id) throws Exception {
        assertTrue("screen " + id, HeadlessGame.await(() -> LudoMenuView.currentScreen != null && LudoMenuView.currentScreen.id == id, 10));
        frames(30);
        assertEquals(id, LudoMenuView.currentScreen.id);
    }

    private static void back(String box) throws Exception {
        int id = LudoMenuView.currentScreen.id;
        tapBox(LudoMenuView.currentScreen, box);
        assertTrue("closed " + id, HeadlessGame.await(() -> LudoMenuView.currentScreen == null, 10));
        frames(10);
    }

    private static void frames(int n) throws Exception {
        long frame = Gdx.graphics.getFrameId();
        assertTrue("frames run", HeadlessGame.await(() -> Gdx.graphics.getFrameId() > frame + n, 10));
    }

    /** Taps the middle of the named bounding box of one of the owner's skeletons, in game coordinates. */
    private static void tapBox(Object owner, String box) throws Exception {
        int[] p = boxCentre(owner, box);
        tap(p[0], p[1]);
    }

    private static int[] boxCentre(Object owner, String box) throws Exception {
        return HeadlessGame.onRender(() -> {
            for (Class<?> c = owner.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    f.setAccessible(true);
                    if (f.getType() != SpineSkeleton.class || f.get(owner) == null) {
                        continue;
                    }
                    SkeletonBounds bounds = new SkeletonBounds();
                    bounds.update(((SpineSkeleton) f.get(owner)).skeleton, true);
                    for (int i = 0; i < bounds.getBoundingBoxes().size; i++) {
                        BoundingBoxAttachment b = bounds.getBoundingBoxes().get(i);
                        if (b.getName().equals(box)) {
                            FloatArray v = bounds.getPolygons().get(i);
                            float x = 0, y = 0;
                            for (int k = 0; k < v.size; k += 2) {
                                x += v.get(k);
                                y += v.get(k + 1);
                            }
                            return new int[] {(int) (x * 2 / v.size), (int) (y * 2 / v.size)};
                        }
                    }
                }
            }
            throw new AssertionError("no " + box + " on " + owner);
        });
    }

    /** Waits for a dialog over the view and taps its first button. */
    private static void tapDialog() throws Exception {
        assertTrue("dialog", HeadlessGame.await(() -> GameManager.currentView.subViews.size() > 0, 10));
        DialogBoxView d = (DialogBoxView) GameManager.currentView.subViews.get(GameManager.currentView.subViews.size() - 1);
        tap((int) (d.left + 10), (int) (d.top + d.height - DialogBoxView.BUTTON_HEIGHT / 2));
    }

    private static void onRender(Runnable r) throws Exception {
        HeadlessGame.onRender(() -> {
            r.run();
            return null;
        });
    }
}
