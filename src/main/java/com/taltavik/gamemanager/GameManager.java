/*
 * Routes the platform's frame, lifecycle and input callbacks to the active GameView in the static
 * currentView and to that view's stack of GuiSubGameView overlays in subViews. Update and paint
 * process every subview. Pointer, swipe and key input goes to the subviews when any exist, and to
 * the base view only when none do. Key and back presses reach just the last subview, while presses
 * and releases stop at the first subview from the end that consumes them. Most entry points exist
 * twice, once wrapped in a try/catch that logs and reports any Throwable, with a flag in
 * exceptionGuards choosing the copy for each method. Input also builds a string from which a
 * persistent UUID is derived once, and timing samples from update and paint, which share
 * frameStartNanos, feed the debug overlay.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameplayRecorder;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.UserToInputMapper;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

public class GameManager {
    /**
     * Set by the constructor and cleared by reset.
     */
    public static GameManager instance = null;
    /**
     * Taken from PlatformService.isEnabled when the manager is constructed.
     */
    public static boolean isPlatformReady = false;
    public static boolean levelTransition;

    public static int pendingState;
    public static int worldHeight = 0;
    public static int worldWidth = 0;
    public static int clickSoundId;

    public static float cameraOffsetX = 0f;
    public static Camera2D camera = null;

    /**
     * Target of every dispatch in this class. Its subViews list acts as a stack whose last element
     * is treated as the topmost overlay for key and back input.
     */
    public static GameView currentView = null;
    public static boolean hasUuid = false;
    /**
     * Digits appended by recordInput until a UUID is derived from them; reset sets it to an empty
     * string.
     */
    public static String inputSequence;
    public static String uuid;

    public static boolean isEnabled = true;
    /**
     * True between onAdShown and onAdDismissed.
     */
    public static boolean isAdShowing = false;

    /**
     * Microseconds (a nanosecond difference divided by 1000), written only on frames where
     * frameTimer.tick() returns true.
     */
    public long updateTime;
    /**
     * Written at the start of both update and paint, so each measurement is taken from its own
     * starting point.
     */
    public long frameStartNanos;
    /**
     * Microseconds, written only on frames where frameTimer reports zero elapsed frames.
     */
    public long paintTime;
    public GUIObject clearIapButton;
    public Timer frameTimer;
    /**
     * Starts true and is cleared by trackLaunch from the second launch on.
     */
    public static boolean isFirstLaunch = true;
    public static boolean isRunning = false;
    public static boolean isReady = false;
    public static boolean isLoaded = false;

    // When set, the matching entry point catches and reports any Throwable
    public static boolean[] exceptionGuards = new boolean[17];

    /**
     * frameTimer and clearIapButton are created before the try, so they exist even if a later step
     * throws. A failure inside the try is logged and reported and leaves the manager partly set
     * up, for example with camera null if Camera2D construction throws.
     */
    public GameManager() {
        this.frameTimer = new Timer(2.0F);
        this.clearIapButton = GUIObject.fromText(1, "Clear IAP",150,950,250,90);
        try{
            isLoaded = false;
            isReady = false;
            instance = this;
            camera = new Camera2D();
            clickSoundId = Sound.getPlayLimit("/audio/click.wav");
            isPlatformReady = PlatformService.isEnabled();
            // A stored UUID is reused across launches. Only when none is stored is one generated
            // here, from whatever inputSequence holds at this point.
            hasUuid = Storage.getValue("UUID", null) != null;
            if (hasUuid) {
                uuid = Storage.getValue("UUID", "");
            } else {
                generateUuid();
            }
            frameTimer.start();
        } catch (Throwable ex) {
            Debug.logException("GameManager->constructor", ex);
            PlatformService.reportError("GameManager->constructor", ex);
        }
    }

    /**
     * Hashes inputSequence through the platform and marks the UUID as present, so recordInput
     * stops collecting. It then persists the UUID under the same key the constructor reads.
     */
    public static void generateUuid() {
        uuid = PlatformService.createHashKey(inputSequence);
        hasUuid = true;
        Storage.saveValue("UUID", uuid);
    }

    /**
     * The pointer in virtual coordinates, scaled by GameGDX, so GameGDX.instance must already exist.
     */
    public static int getPointerX() {
        return GameGDX.instance.getScaledPointerX();
    }

    public static int getPointerY() {
        return GameGDX.instance.getScaledPointerY();
    }

    /**
     * Clears the static identity and view state. Flags such as isAdShowing and isLoaded, and the
     * exceptionGuards, are left as they are.
     */
    public static void reset() {
        instance = null;
        isPlatformReady = false;
        clickSoundId = 1;
        currentView = null;
        hasUuid = false;
        inputSequence = "";
        uuid = "";
    }

    /**
     * Stops all sounds for the duration of the ad.
     */
    public static void onAdShown(int placementId) {
        isAdShowing = true;
        SoundManager.stopAll();
    }

    public static void onAdDismissed() {
        isAdShowing = false;
    }

    public static void onResize(float width, float height){

    }

    /**
     * Handles the result of a native dialog. Purchase confirmations are handled here, anything
     * else goes to the current view, and Debug is told of the selection afterward. Option 0 of a
     * purchase confirmation buys the product whose ID is nativeText[0], so that array needs at
     * least one element.
     */
    public void onUserSelection(int message, int optionIndex, String[] nativeText) {
        if (exceptionGuards[15]) {
            try {
                if (message == Constants.PURCHASE_CONFIRMATION_DIALOG) {
                    if (optionIndex == 0) {
                        InformationCenter.purchaseProduct(nativeText[0], 100, 2, 1);
                    } else {
                        ShopManagerV2.onPurchaseCancelled();
                    }
                } else {
                    if (currentView != null) {
                        currentView.onUserSelection(message, optionIndex, nativeText);
                    } else {
                        Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
                    }
                }
                // Debug sees every selection after the view has, purchase confirmations included.
                Debug.getInstance().onUserSelection(message, optionIndex);
            } catch (Throwable ex) {
                Debug.logException("GAME_MANAGER_USER_SELECTION", ex);
                PlatformService.reportError("GAME_MANAGER_USER_SELECTION", ex);
            }
        } else {
            // Only the unguarded path handles these two messages. Accepting the notification
            // prompt returns before Debug is notified. With any other option, message 952002 goes
            // on to the checks below.
            if( message == 952002 && optionIndex == 0 ){
                NotificationManager.onNotificationPromptAccepted();
                return;
            }else if (message == 2006) {
                // Sounds resume for both choices. Option 1 then returns with no purchase and no
                // Debug notification.
                SoundManager.resumeAll();
                if( optionIndex == 1 ){
                    return;
                }
                // Reached for option 0 and for any option other than 1; Debug is notified after
                // the purchase starts.
                ShopManagerV2.purchase("CoinPack1", 100, 2);

            } else if (message == Constants.PURCHASE_CONFIRMATION_DIALOG) {
                if (optionIndex == 0) {
                    InformationCenter.purchaseProduct(nativeText[0], 100, 2, 1);
                } else {
                    ShopManagerV2.onPurchaseCancelled();
                }
            } else {
                if (currentView != null) {
                    currentView.onUserSelection(message, optionIndex, nativeText);
                } else {
                    Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
                }
            }
            Debug.getInstance().onUserSelection(message, optionIndex);
        }
    }

    /**
     * The controller argument is not forwarded; the view is only told that an event happened.
     */
    public void onControllerEvent(Controller controller){
        if( currentView != null ) currentView.onControllerEvent();
    }

    /**
     * Single time source for the update and paint measurements.
     */
    public long getNanoTime() {
        return System.nanoTime();
    }

    /**
     * Swipes go to every subview, last to first, and no subview can stop the others from receiving
     * one. The base view gets the swipe only when there are no subviews.
     */
    public void handleSwipe(int direction, int distance) {
        if (exceptionGuards[12]) {
            try {
                if (currentView != null) {
                    if (currentView.subViews.size() > 0) {
                        for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                            GuiSubGameView subview = (GuiSubGameView) currentView.subViews.get(i);
                            subview.handleSwipe(direction, distance);
                        }
                    } else {
                        currentView.handleSwipe(direction, distance);
                    }
                } else {
                    Debug.print("Game.handleSwipe:->currentCanvas null", (short) 64);
                }
                Debug.getInstance().handleSwipe(direction, distance);
            } catch (Throwable ex) {
                Debug.logException("GAME_MANAGER_HANDLE_SWIPE", ex);
                PlatformService.reportError("GAME_MANAGER_HANDLE_SWIPE", ex);
            }
        } else {
            if (currentView != null) {
                if (currentView.subViews.size() > 0) {
                    for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                        GuiSubGameView subview = (GuiSubGameView) currentView.subViews.get(i);
                        subview.handleSwipe(direction, distance);
                    }
                } else {
                    currentView.handleSwipe(direction, distance);
                }
            } else {
                Debug.print("Game.handleSwipe:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().handleSwipe(direction, distance);
        }
    }

    /**
     * Key 178 toggles the bitmap debug display in debug mode before any other handling. A key that
     * ExtensionGDX consumes returns early, so it is neither recorded for the UUID nor passed to
     * Debug. Otherwise only the last subview receives it, or the base view when there are none.
     */
    public void handleKeyPressed(int keyCode, int repeatCount) {

        if (keyCode == 178 && com.taltavik.debug.Debug.debugMode) {
            com.taltavik.platform.Bitmap.toggleDebug();
        }
        if (currentView != null) {
            // While the debug configuration view is open in debug mode, no view receives the key,
            // but it is still recorded and passed to Debug.
            if (currentView != null && (!com.taltavik.debug.Debug.debugMode || !DebugConfigView.isVisible)) {
                if(com.taltavik.ext_gamemanager.ExtensionGDX.keyPressed(keyCode)){
                    return;
                }
                if (currentView.subViews.size() > 0) {
                    ((GuiSubGameView) currentView.subViews.get(currentView.subViews.size() - 1)).onKeyPressed(keyCode);
                } else {
                    currentView.handleKeyPressed(keyCode, repeatCount);
                }
            } else {
                Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
            }
        } else {
            Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
        }
        // Key codes count toward the UUID seed, and each press appends its code twice; for
        // example, code 66 appends "6666".
        recordInput(keyCode, keyCode);
        Debug.getInstance().keyPressed(keyCode, repeatCount);
    }

    /**
     * Same routing as handleKeyPressed but without UUID recording, followed by treating key 122 or
     * the mapped back key as a back press. If ExtensionGDX consumes the release, the method
     * returns before Debug and back handling run.
     */
    public void handleKeyReleased(int keyCode, int repeatCount) {
        if (currentView != null) {
            if (currentView != null && (!com.taltavik.debug.Debug.debugMode || !DebugConfigView.isVisible)) {

                if(com.taltavik.ext_gamemanager.ExtensionGDX.keyReleased(keyCode)){
                    return;
                }

                if (currentView.subViews.size() > 0) {
                    ((GuiSubGameView) currentView.subViews.get(currentView.subViews.size() - 1)).onKeyReleased(keyCode);
                } else {
                    currentView.handleKeyReleased(keyCode, repeatCount);
                }
            } else {
                Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
            }
        } else {
            Debug.print("Game.keyReleased:->currentCanvas null", (short) 64);
        }
        Debug.getInstance().keyReleased(keyCode, repeatCount);

        // Runs after the view has seen the release, so one key release reaches the view both as a
        // release and as a back press.
        if (keyCode == 122 || keyCode == UserToInputMapper.BACK_KEY) {
            handleBackKey();
        }
    }

    /**
     * Neither ExtensionGDX nor Debug is consulted for held keys.
     */
    public void handleKeyHeld(int keyCode, int bitmask) {
        if (currentView != null && (!com.taltavik.debug.Debug.debugMode || !DebugConfigView.isVisible)) {
            if (currentView.subViews.size() > 0) {
                ((GuiSubGameView) currentView.subViews.get(currentView.subViews.size() - 1)).onKeyHeld(keyCode, bitmask);
            } else {
                currentView.handleKeyHeld(keyCode, bitmask);
            }
        }
    }

    /**
     * With subviews present, only the topmost one is told. ExtensionGDX.onBackKey is consulted
     * only when there are none, and if it consumes the press the method returns before notifying
     * Debug.
     */
    public void handleBackKey() {
        if (currentView != null && (!com.taltavik.debug.Debug.debugMode || !DebugConfigView.isVisible)) {
            if (currentView.subViews.size() > 0) {
                if (currentView.subViews.size() - 1 >= 0) {
                    ((GuiSubGameView) currentView.subViews.get(currentView.subViews.size() - 1)).onBackKey();
                }
            } else {
                if(com.taltavik.ext_gamemanager.ExtensionGDX.onBackKey()) return;
                currentView.onBackPressed();
            }
        } else {
            Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
        }
        // Debug is told of a back press with BACK_KEY whichever key triggered it.
        Debug.getInstance().keyPressed(UserToInputMapper.BACK_KEY, 0);
    }

    /**
     * Clears the screen, paints the base view, then paints each non-null subview first to last, so
     * later overlays draw on top. Without a view it clears to black instead.
     */
    public void paint(PolygonSpriteBatch batch, float alpha) {
        if (exceptionGuards[1]) {
            try {
                frameStartNanos = getNanoTime();
                if (currentView != null) {
                    com.taltavik.platform.Bitmap.clearScreen();
                    currentView.paint(batch, alpha);

                    for (int i = 0; i < currentView.subViews.size(); i++) {
                        if (currentView.subViews.get(i) != null)
                            ((GuiSubGameView) currentView.subViews.get(i)).paint(batch, alpha);
                    }
                } else {
                    Debug.print("Game.paint:->currentCanvas null", (short) 64);
                    com.taltavik.platform.Bitmap.setClearColor(ColorRGBA.BLACK);
                    com.taltavik.platform.Bitmap.clearScreen();
                }
                // The sample spans from frameStartNanos through subview painting, but excludes the
                // debug overlay drawn below.
                if (frameTimer.getElapsedFrames() == 0) {
                    paintTime = (getNanoTime() - frameStartNanos) / 1000;
                }
                if (DebugScreenDisplay.enabled) {
                    // Reads the render call count from the GameGDX sprite batch, so
                    // GameGDX.instance must exist whenever the screen display is enabled.
                    DebugScreenDisplay.addDebugText("rc", GameGDX.instance.sb.renderCalls);
                }

                if (com.taltavik.debug.Debug.debugMode) {
                    DebugScreenDisplay.addDebugText("UpdateTime us", updateTime);
                    DebugScreenDisplay.addDebugText("PaintTime us", paintTime);
                    // Shows update plus paint time against a 60 fps budget of (int)(1000000 / 60f)
                    // = 16666 microseconds.
                    DebugScreenDisplay.addDebugText("TotalFrameTime us", paintTime + updateTime + " / " + (int) (1000000 / 60f));
                    Debug.paint(batch);
                }
            } catch (Throwable ex) {
                Debug.logException("GAME_MANAGER_PAINT", ex);
                com.taltavik.platform.PlatformService.reportError("GAME_MANAGER_PAINT", ex);
            }
        } else {
            // Same sequence as the guarded branch, with exceptions left to propagate to the
            // caller.
            frameStartNanos = getNanoTime();
            if (currentView != null) {
                com.taltavik.platform.Bitmap.clearScreen();
                if (currentView != null) {

                    currentView.paint(batch, alpha);
                }


                for (int i = 0; i < currentView.subViews.size(); i++) {
                    if (currentView.subViews.get(i) != null)
                        ((GuiSubGameView) currentView.subViews.get(i)).paint(batch, alpha);
                }
            } else {
                Debug.print("Game.paint:->currentCanvas null", (short) 64);
                com.taltavik.platform.Bitmap.setClearColor(ColorRGBA.BLACK);
                com.taltavik.platform.Bitmap.clearScreen();
            }
            if (frameTimer.getElapsedFrames() == 0) {
                paintTime = (getNanoTime() - frameStartNanos) / 1000;
            }
            if (DebugScreenDisplay.enabled) {
                DebugScreenDisplay.addDebugText("rc", GameGDX.instance.sb.renderCalls);
            }

            if (com.taltavik.debug.Debug.debugMode) {
                DebugScreenDisplay.addDebugText("UpdateTime us", updateTime);
                DebugScreenDisplay.addDebugText("PaintTime us", paintTime);
                DebugScreenDisplay.addDebugText("TotalFrameTime us", paintTime + updateTime + " / " + (int) (1000000 / 60f));
                com.taltavik.debug.Debug.paint(batch);
            }
        }

    }

    /**
     * Only the base view paints in 3D; subviews are not given the ModelBatch.
     */
    public void paint3D(ModelBatch batch) {
        if (exceptionGuards[3]) {
            try {
                if (currentView != null) {
                    currentView.paint3D(batch);
                } else {
                    Debug.print("Game.paint3D:->currentCanvas null", (short) 64);
                }
            } catch (Throwable ex) {
                Debug.logException("GAME_MANAGER_PAINT_3D", ex);
                PlatformService.reportError("GAME_MANAGER_PAINT_3D", ex);
            }
        } else {
            if (currentView != null) {
                currentView.paint3D(batch);
            } else {
                Debug.print("Game.paint3D:->currentCanvas null", (short) 64);
            }
        }
    }

    /**
     * Draws the base view's GUI, then the extension GUI, then the dynamic config clients, then
     * every subview GUI in list order, so later subviews draw over earlier ones.
     */
    public void paintGui(PolygonSpriteBatch batch) {
        if (currentView != null) {
            currentView.paintGui(batch);
            ExtensionGDX.paintGUI(batch);

            // A failure in the dynamic config painters is printed and swallowed, so subview GUIs
            // and the debug GUI still draw.
            try {
                DynamicConfigClient.paintClients(batch);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            for (int i = 0; i < currentView.subViews.size(); i++) {
                ((GuiSubGameView) currentView.subViews.get(i)).paintGUI(batch);
            }
            if (DebugScreenDisplay.enabled) {
                DebugScreenDisplay.addDebugText("rc_gui", GameGDX.instance.sb.renderCalls);
            }
        } else {
            Debug.print("Game.paintGUI:->currentCanvas null", (short) 64);
            // Without a view, the debug GUI and the overlays below are drawn only in debug mode.
            if (!com.taltavik.debug.Debug.debugMode) return;
        }
        Debug.getInstance().paintGUI(batch);

        // Drawn under the same Game.isAdFlowActive condition that onPointerPressed uses to make
        // the button clickable.
        if( clearIapButton != null && com.taltavik.newgameproject.Game.isAdFlowActive ){
            clearIapButton.draw(batch);
        }

        if( com.taltavik.newgameproject.Game.isRewardGranted ){
            // Draws the offline level wallet count as text at the origin.
            com.taltavik.platform.Bitmap.drawString(batch, OfflineLevelWallet.getOfflineLevelsInWallet()+"", 0,0);
        }
    }

    /**
     * Only the base view is paused; subviews receive no pause call here.
     */
    public void pause() {
        if (exceptionGuards[4]) {
            try {
                if (currentView != null) {
                    currentView.onPause();
                } else {
                    Debug.print("Game.pause:->currentCanvas null", (short) 64);
                }
            } catch (Throwable ex) {
                Debug.logException("GAME_MANAGER_PAUSE", ex);
                PlatformService.reportError("GAME_MANAGER_PAUSE", ex);
            }
        } else {
            if (currentView != null) {
                currentView.onPause();
            } else {
                Debug.print("Game.pause:->currentCanvas null", (short) 64);
            }
        }
    }

    /**
     * When recording is on, drags are recorded for gameplay replay. They are then sent to every
     * subview, last to first, with none able to consume them, or to the base view when there are
     * none.
     */
    public void onPointerDragged(int index, int touchX, int touchY) {
        if (exceptionGuards[11]) {
            try {
                if (currentView != null && (!com.taltavik.debug.Debug.debugMode || !DebugConfigView.isVisible)) {

                    if (GameplayRecorder.isRecording) {
                        GameplayRecorder.record(null, new Point(touchX, touchY), true);
                    }
                    if (currentView.subViews.size() > 0) {
                        for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                            ((GuiSubGameView) currentView.subViews.get(i)).pointerDragged(index, touchX, touchY);
                        }
                    } else {
                        currentView.onPointerDragged(index, touchX, touchY);
                    }
                } else {
                    Debug.print("Game.pointerDragged:->currentCanvas null", (short) 64);
                }
                Debug.getInstance().pointerDragged(index, touchX, touchY);
            } catch (Throwable ex) {
                Debug.logException("GAME_MANAGER_POINTER_DRAGGED", ex);
                PlatformService.reportError("GAME_MANAGER_POINTER_DRAGGED", ex);
            }
        } else {
            if (currentView != null && (!com.taltavik.debug.Debug.debugMode || !DebugConfigView.isVisible)) {

                if (GameplayRecorder.isRecording) {
                    GameplayRecorder.record(null, new Point(touchX, touchY), true);
                }
                if (currentView.subViews.size() > 0) {
                    for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                        ((GuiSubGameView) currentView.subViews.get(i)).pointerDragged(index, touchX, touchY);
                    }
                } else {
                    currentView.onPointerDragged(index, touchX, touchY);
                }
            } else {
                Debug.print("Game.pointerDragged:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().pointerDragged(index, touchX, touchY);
        }
    }

    /**
     * Offers the touch first to dynamic config clients, then to ExtensionGDX. If either consumes
     * it, the method returns before recording, UUID collection and Debug.
     */
    public void onPointerPressed(int index, int touchX, int touchY) {
        if(DynamicConfigClient.onTouch(touchX ,touchY)){
            return;
        }
        if(com.taltavik.ext_gamemanager.ExtensionGDX.pointerPressed(index,touchX,touchY)){
            return;
        }
        if (currentView != null && (!com.taltavik.debug.Debug.debugMode || !DebugConfigView.isVisible)) {


            if (GameplayRecorder.isRecording) {
                GameplayRecorder.record(null, new Point(touchX, touchY), true);
            }

            // The clear button is hit-tested before any subview, so while the ad flow flag is set
            // it takes the touch even under an overlay. Its work runs on a new thread and the
            // method returns at once, without feeding the UUID seed or Debug.
            if( clearIapButton != null && com.taltavik.newgameproject.Game.isAdFlowActive && clearIapButton.containsPoint(touchX, touchY) ){
                // Consume all owned purchases and wipe stored data
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // An error while consuming one of these purchases is printed, and the
                            // loop continues with the next product.
                            IAPProduct[] products = IAP.getProducts(new String[]{"remove_ads"});
                            for (int i = 0; i < products.length; i++) {
                                try {
                                    IAP.consumePurchase(products[i].purchase);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Then consumes every product known to IAPManager that has a purchase,
                            // skipping null entries or a null result.
                            products = IAP.getProducts(IAPManager.getProductIds());
                            for (int i = 0; products != null && i < products.length; i++) {
                                if( products[i] != null && products[i].purchase  != null )
                                    IAP.consumePurchase(products[i].purchase);
                            }
                            // Wipes stored preferences, writes that to storage and exits. An
                            // exception anywhere before the exit is printed and the app keeps
                            // running.
                            Storage.preferences.clear();
                            Storage.save();
                            PlatformService.exitApp();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                return;
            }

            // Subviews are tried from last to first, and the loop stops at the first that returns
            // true. The base view is used only when there are none.
            if (currentView.subViews.size() > 0) {
                for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                    if (((GuiSubGameView) currentView.subViews.get(i)).onPointerPressed(index, touchX, touchY)) {
                        break;
                    }
                }
            } else {
                currentView.onPointerPressed(index, touchX, touchY);
            }
        } else {
            Debug.print("Game.pointerPressed:->currentCanvas null", (short) 64);
        }
        // Each press appends x then y as decimal digits; for example, (320, 480) adds "320480".
        recordInput(touchX, touchY);
        Debug.getInstance().pointerPressed(index, touchX, touchY);
    }

    /**
     * Unlike a press, a release skips DynamicConfigClient, gameplay recording and UUID collection.
     * If ExtensionGDX consumes it, the method returns before Debug.
     */
    public void onPointerReleased(int index, int touchX, int touchY) {

        if(com.taltavik.ext_gamemanager.ExtensionGDX.pointerReleased(index,touchX,touchY)){
            return;
        }

        if (currentView != null && (!com.taltavik.debug.Debug.debugMode || !DebugConfigView.isVisible)) {
            if (currentView.subViews.size() > 0) {
                for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                    if (((GuiSubGameView) currentView.subViews.get(i)).onPointerReleased(index, touchX, touchY)) {
                        break;
                    }
                }
            } else {
                currentView.onPointerReleased(index, touchX, touchY);
            }
        } else {
            Debug.print("Game.pointerReleased:->currentCanvas null", (short) 64);
        }
        Debug.getInstance().pointerReleased(index, touchX, touchY);
    }

    // Collects input values until enough exist to derive a UUID
    public void recordInput(int m, int n) {
        // Once hasUuid is true nothing more is appended, so inputSequence stops growing after the
        // UUID exists.
        if (!hasUuid) {
            inputSequence = inputSequence + m + n;
        }
        // Needs more than 13 characters. Presses at (320, 480) give 12 characters after two
        // presses, which is not enough, and 18 after the third, which triggers generation.
        if (!hasUuid && inputSequence.length() > 13) {
            generateUuid();
        }
    }

    public void resume() {
        if (exceptionGuards[5]) {
            try {
                if (currentView != null) {
                    currentView.onResume();
                } else {
                    Debug.print("Game.resume:->currentCanvas null", (short) 64);
                }
            } catch (Throwable ex) {
                Debug.logException("GAME_MANAGER_RESUME", ex);
                PlatformService.reportError("GAME_MANAGER_RESUME", ex);
            }
        } else {
            if (currentView != null) {
                currentView.onResume();
            } else {
                Debug.print("Game.resume:->currentCanvas null", (short) 64);
            }
        }
    }

    /**
     * Holds the count from the latest trackLaunch call.
     */
    public static int launchCount = 0;
    /**
     * Increments and persists a launch counter, then initializes the game and resumes audio. A
     * missing value is seeded with "0", so the first launch stores 1 and leaves isFirstLaunch
     * true, and the second stores 2 and clears it. A stored value that is not an integer makes
     * Integer.parseInt throw before Game.initialize runs.
     */
    public void trackLaunch() {

        if( Storage.getValue("launchCount", null) == null ){
            Storage.saveValue("launchCount", "0");
        }

        String lcString = Storage.getValue("launchCount", "0");
        // This local variable shadows the static field; this.launchCount below still writes the
        // static field.
        int launchCount = Integer.parseInt(lcString)+1;
        Storage.saveValue("launchCount", ""+launchCount);
        this.launchCount = launchCount;

        if( launchCount > 1 ){
            isFirstLaunch = false;
        }

        Game.initialize();
        GameGDX.instance.resumeAudio();
    }

    /**
     * While AndroidDialogbox reports a dialog as showing, the whole update is skipped, including
     * the camera offset, timing and Debug.update.
     */
    public void update() {
        if (AndroidDialogbox.isShowing) return;
        if( camera != null ){
            if( camera.gameViewport != null ){
                // If the world height is 1280 the offset is 0. If it is 1000 the offset is 140.
                cameraOffsetX = 640.0F - camera.gameViewport.getWorldHeight()*0.5f;
            }
        }
        if (exceptionGuards[0]){
            try {
                frameStartNanos = getNanoTime();
                if (currentView != null) {

                    // Every subview updates each frame, last to first. The base view updates only
                    // when the subview list is empty, so an open overlay freezes the view beneath
                    // it.
                    for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                        ((GuiSubGameView) currentView.subViews.get(i)).update();
                    }

                    if (currentView.subViews.size() <= 0) {
                        currentView.updateView();
                    }
                } else {
                    Debug.print("Game.update:->currentCanvas null", (short) 64);
                }
                // Otherwise updateTime keeps its last value.
                if( frameTimer.tick() ){
                    updateTime = (getNanoTime() - frameStartNanos) / 1000;
                }
                Debug.update();
            } catch (Throwable ex) {
                Debug.logException("GAME_MANAGER_UPDATE", ex);
                com.taltavik.platform.PlatformService.reportError("GAME_MANAGER_UPDATE", ex);
            }
        } else {
            // Same sequence as the guarded branch, with exceptions left to propagate to the
            // caller.
            frameStartNanos = getNanoTime();
            if (currentView != null) {

                for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                    ((GuiSubGameView) currentView.subViews.get(i)).update();

                }

                // In this path ExtensionGDX can also hold back the base view update; the guarded
                // path above does not check it.
                if (!com.taltavik.ext_gamemanager.ExtensionGDX.isBlockingUpdate() && currentView.subViews.size() <= 0) {
                    currentView.updateView();
                }
            } else {
                Debug.print("Game.update:->currentCanvas null", (short) 64);
            }
            if( frameTimer.tick() ){
                updateTime = (getNanoTime() - frameStartNanos) / 1000;
            }
            Debug.update();
        }
    }

    /**
     * Passes the message and text to the base view's onMessage only, never to subviews, and then
     * to Debug.
     */
    public void onUserInput(int message, String value) {
        if (exceptionGuards[14]) {
            try {
                if (currentView != null) {
                    currentView.onMessage(message, value);
                } else {
                    Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
                }
                Debug.getInstance().onUserInput(message, value);
            } catch (Throwable ex) {
                Debug.logException("GAME_MANAGER_USER_INPUT", ex);
                PlatformService.reportError("GAME_MANAGER_USER_INPUT", ex);
            }
        } else {
            if (currentView != null) {
                currentView.onMessage(message, value);
            } else {
                Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().onUserInput(message, value);
        }
    }
}
