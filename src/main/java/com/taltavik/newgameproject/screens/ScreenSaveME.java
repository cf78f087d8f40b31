/*
 * Runs the revive prompt that appears when play stops. One Spine skeleton shows the ad, coin-cost
 * and back buttons, a second plays a countdown, and a CollisionSpine maps touch points to named
 * bounding boxes. A press only starts a short animation; the real action runs when
 * animationStateCompleteOfSkeleton reports that animation finished: a rewarded ad, a coin
 * purchase, or leaving through showStartAd. onEnter needs both skeletons and collisionSpine
 * already set, since it looks up the anchor bone and builds the ButtonSelector from them; dispose
 * and deallocate release them again.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.ScreenPoint;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;

public class ScreenSaveME extends Screen implements AdEventListener, PendingItemListener {
    public ButtonSelector buttonSelector;
    /**
     * Reset to 0 by dispose and deallocate.
     */
    public static int activeCount = 0;
    /**
     * Animations are identified by the hash of their name, so these ids are what setAnimation
     * takes and what the completion callback compares against.
     */
    public static final int idleAnim = PlatformService.hashString("idle");
    public static final int idle01Anim = PlatformService.hashString("idle01");
    public static final int fruitsAnim = PlatformService.hashString("fruits");
    public static final int videoAnim = PlatformService.hashString("video");
    public static final int saveMeIdleAnim = PlatformService.hashString("saveMeIdle");
    public static final int backPressAnim = PlatformService.hashString("backPress");


    /**
     * Underscore-prefixed ids name the twin animations played when freeRevive is false, as in
     * onEnter and the back button; the completion handler accepts both twins.
     */
    public static final int backPressTag = PlatformService.hashString("_backPress");
    public static final int fruitsTag = PlatformService.hashString("_fruits");
    public static final int idleTag = PlatformService.hashString("_idle");
    public static final int idle01Tag = PlatformService.hashString("_idle01");

    public SkeletonResources mainResources;
    public SkeletonResources secondaryResources;
    public CollisionSpine collisionSpine;


    public SpineSkeleton saveMeSkeleton;
    public SpineSkeleton timerSkeleton;
    /**
     * Bone "bone3", looked up in onEnter; paint places the cost text at its world position and
     * draws no text while it is null.
     */
    public Bone anchorBone;
    /**
     * When 0, paint shows " FREE " instead of the cost on the no-ad layout.
     */
    public static int freeTries = 8;
    /**
     * Static, so shared by every instance; charged by buySaveMeWithCoins, drawn by paint and
     * replaced through setSaveMeCost.
     */
    public static int saveMeCost = 100;
    /**
     * Set in onEnter to true only when ads are neither skipped nor blocked; it picks the animation
     * twins and the cost-label branch in paint.
     */
    public boolean freeRevive;
    public ColorRGBA tintColor;
    /**
     * Blocks re-entry into dispose while it is releasing resources, and is cleared again at its
     * end.
     */
    public boolean disposing;
    /**
     * Set when the back animation finishes and consumed by the next update.
     */
    public boolean backPressed;

    protected ScreenSaveME() {
        super(0, null);
    }

    public static void initStatics() {
    }

    public static void setSaveMeCost(int cost) {
        ScreenSaveME.saveMeCost = cost;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void pointerDragged(int key, int x, int y) {

    }

    @Override
    public void pointerPressed(int key, int x, int y) {
        // The name of the bounding box under the point picks the button, and each branch only
        // starts an animation whose completion performs the action.
        String tag = collisionSpine.getCollidedBoxName(x, y);
        if (tag.equals("freeAd")) {
            saveMeSkeleton.setAnimation(videoAnim, 1);

        } else if (tag.equals("cost")) {
            saveMeSkeleton.setAnimation(fruitsTag, 1);
        } else if (tag.equals("back")) {
            // The back animation twin must match the layout, so that completion arrives as
            // backPressAnim or backPressTag.
            if (freeRevive) {
                saveMeSkeleton.setAnimation(backPressAnim, 1);
            } else {
                saveMeSkeleton.setAnimation(backPressTag, 1);
            }
        }


    }

    @Override
    public void pointerReleased(int key, int x, int y) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void update() {

        // Checked before any frame update; the flag is cleared and the frame ends early, so
        // showStartAd runs once per back press.
        if (backPressed) {
            ViewGameplay.getInstance().showStartAd();
            backPressed = false;
            return;
        }

        if (buttonSelector != null) {
            buttonSelector.update();
        }

        // The skeletons advance first and collisionSpine last, so hit tests use boxes from this
        // frame's poses.
        timerSkeleton.updateFrame();
        saveMeSkeleton.updateFrame();
        collisionSpine.update();

        ScreenPoint screenPoint = Game.cloudSyncMenuPosition;
    }

    public void onViewEvent(String viewId) {

    }

    public void onEvent(int eventType, int eventId, String[] eventData) {

    }

    /**
     * Passes this screen as the ad listener; the revive happens in onAdShown, not here.
     */
    public final void showSaveMeAd() {
        Game.showRewardedAd("saveMeAd", this, "SaveMe");

    }

    /**
     * An exact balance is enough: 100 coins with a cost of 100 leaves 0. Otherwise the item is
     * parked as pending and onPurchaseComplete revives after a purchase.
     */
    public final void buySaveMeWithCoins() {

        if (ScoreManager.getTotalCoins() >= saveMeCost) {
            ScoreManager.setTotalCoins(ScoreManager.getTotalCoins() - saveMeCost);
            revivePlayers();
            // Logged as a currency sink only after the coins are deducted and the players revived.
            ScoreManager.logCurrencySink("saveMe", saveMeCost, "NA", "NA");
        }
        else {
            // This screen is registered as the pending item listener, so a completed shop purchase
            // comes back through onPurchaseComplete.
            ShopManagerV2.setPendingItem("saveMe", saveMeCost, this);
            ShopManagerV2.openCreditShop(0, ScreenSaveME.saveMeCost);
        }
    }

    /**
     * Reached from buySaveMeWithCoins, onAdShown and onPurchaseComplete: it turns menu input mode
     * off, marks each player hidden and refreshes its animation, grants one life, and clears the
     * pending screen.
     */
    public final void revivePlayers() {
        InputToGameMapper.setMenuMode(false);
        Iterator itr = ViewGameplay.playerQuery.getPlayers().iterator();
        while (itr.hasNext()) {
            Entity player = (Player) itr.next();
            player.hide = true;
            player.animation.update();

        }
        PlayerProfile.addLives(1);
        ViewGameplay.setPendingScreen(null);


    }

    /**
     * Each owned resource is released and its field nulled, so a later call finds nulls and
     * releases nothing twice; activeCount is zeroed even when the call returns early.
     */
    public void dispose() {
        activeCount = 0;

        if (disposing) {
            return;
        }
        disposing = true;
        activeCount = 0;

        if (mainResources != null) {
            mainResources.dispose();
        }
        mainResources = null;
        if (secondaryResources != null) {
            secondaryResources.dispose();
        }
        secondaryResources = null;

        if (collisionSpine != null) {
            collisionSpine.deallocate();
        }
        collisionSpine = null;


        if (saveMeSkeleton != null) {
            saveMeSkeleton.dispose();
        }
        saveMeSkeleton = null;
        if (timerSkeleton != null) {
            timerSkeleton.dispose();
        }
        timerSkeleton = null;

        anchorBone = null;

        if (tintColor != null) {
            tintColor.deallocate();
        }
        tintColor = null;
        disposing = false;

    }

    @Override
    public void deallocate() {
        // Resources are released before the Deallocator handles the screen object itself.
        dispose();
        activeCount = 0;
        Deallocator.deallocate(this, null, false);
    }

    /**
     * Revives as soon as the rewarded ad reports being shown; onAdClosed and onAdFailed are empty.
     */
    public void onAdShown() {

        revivePlayers();
    }

    @Override
    public void onExit() {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animID) {
        // The countdown ending resets the selector and leaves through showStartAd, the same exit
        // the back button reaches through update.
        if (animID == PlatformService.hashString("timer")) {
            buttonSelector.reset();
            ViewGameplay.getInstance().showStartAd();

        } else if (animID == idle01Anim) {
            saveMeSkeleton.setAnimation(idleAnim, -1);
        } else if (animID == idle01Tag) {
            saveMeSkeleton.setAnimation(idleTag, -1);
        } else if (animID == fruitsAnim || animID == fruitsTag) {
            buySaveMeWithCoins();
            if (freeRevive) {
                saveMeSkeleton.setAnimation(idle01Anim, 1);
            } else {
                saveMeSkeleton.setAnimation(idle01Tag, 1);
            }

        } else if (animID == videoAnim) {
            showSaveMeAd();

            if (freeRevive) {
                saveMeSkeleton.setAnimation(idle01Anim, 1);
            } else {
                saveMeSkeleton.setAnimation(idle01Tag, 1);
            }
        } else if (animID == backPressAnim || animID == backPressTag) {
            buttonSelector.reset();
            backPressed = true;

        }

    }

    @Override
    public void onEnter() {
        // Menu input mode stays on until revivePlayers turns it off.
        InputToGameMapper.setMenuMode(true);
        // A missing bone leaves anchorBone null, and paint then skips the cost text.
        anchorBone = saveMeSkeleton.skeleton.findBone("bone3");


        SoundManager.stopAll();

        // Example: with adsBlocked true, freeRevive becomes false, so the underscore twins play
        // and paint takes the no-ad label branch.
        if (Game.isDebugSkipAds || Game.adsBlocked) {
            freeRevive = false;
        } else {
            freeRevive = true;
        }


        timerSkeleton.playAnimation("timer", 1);

        if (freeRevive) {
            saveMeSkeleton.setAnimation(idleAnim, -1);
        } else {
            saveMeSkeleton.setAnimation(idleTag, -1);
        }


        // Poses and hit boxes are updated before ButtonSelector.initialize reads collisionSpine
        // below.
        saveMeSkeleton.updateFrame();
        saveMeSkeleton.updateFrame();
        collisionSpine.update();
        collisionSpine.update();
        tintColor = new ColorRGBA(ColorRGBA.GREEN);

        // A fresh selector is built on each entry.
        buttonSelector = new ButtonSelector();
        buttonSelector.initialize(collisionSpine);

        // With ad skipping, the ad button is disabled, the back button's colour alpha drops to
        // 50/255 (about 0.2), and the cost button starts selected.
        if (Game.isDebugSkipAds) {
            buttonSelector.disableButton("freeAd");
            SelectableButton button = buttonSelector.getButton("back");
            if(button != null) {
                ((BoundingBoxAttachment) button).getColor().a = 50 / 255f;
            }
            buttonSelector.selectButton("cost");
        }

    }


    @Override
    public void onPurchaseComplete(String itemId, String packId) {
        Game.removeAds();
        revivePlayers();
    }

    @Override
    public void onAdClosed() {

    }

    public void onMouseButton(int pointerId, int button) {

    }

    public void onAdLoaded() {

    }

    @Override
    public void keyPressed(int k) {
        // Key code 118 acts as confirm: the selected button's position is fed to pointerPressed,
        // so the keyboard reaches the same hit test as a touch.
        if (buttonSelector != null) {
            buttonSelector.keyPressed(k);
            if (k == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerPressed(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
                }
            }
        }
    }

    @Override
    public void keyReleased(int k) {
        // Mirrors keyPressed for release; pointerReleased is empty, so only the selector sees the
        // release.
        if (buttonSelector != null) {
            buttonSelector.keyReleased(k);
            if (k == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerReleased(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
                }
            }
        }
    }

    @Override
    public void pointerMoved(int x, int y) {
        if (buttonSelector != null) {
            buttonSelector.pointerMoved(x, y);
        }
    }

    public void onAdFailed() {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {
        PolygonMap.getInstance().paint(polygonSpriteBatch);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // Dims the screen with black at alpha 210 of 255; the rectangle reaches 150 beyond the top
        // and bottom of the world area.
        Bitmap.fillRect(polygonSpriteBatch, 0, -150, GameManager.worldWidth, GameManager.worldHeight + 300, 0, 0, 0, 210);

        // Draw order: both skeletons, the boxes, the cost text, the selector, then the boxes again
        // on top.
        SpineSkeleton.render(polygonSpriteBatch, saveMeSkeleton.skeleton);
        SpineSkeleton.render(polygonSpriteBatch, timerSkeleton.skeleton);
        collisionSpine.paint(polygonSpriteBatch, Point.ZERO);

        // The cost label is hidden while saveMeIdleAnim or the layout's idle01 or back-press twin
        // plays; freeRevive picks which twins are checked.
        if (freeRevive && anchorBone != null && saveMeSkeleton.currentAnimation != saveMeIdleAnim && saveMeSkeleton.currentAnimation != idle01Anim && saveMeSkeleton.currentAnimation != backPressAnim ) {
            GuiViewAssetCacher.gameFont.draw(polygonSpriteBatch, saveMeCost + "", (anchorBone.getWorldX() - 10), 5f + (anchorBone.getWorldY() - GuiViewAssetCacher.gameFont.getHeight()), 2);
        } else {
            if (!freeRevive && anchorBone != null && saveMeSkeleton.currentAnimation != saveMeIdleAnim && saveMeSkeleton.currentAnimation != idle01Tag && saveMeSkeleton.currentAnimation != backPressTag ) {
                // On the no-ad layout the label reads FREE when freeTries is 0; otherwise the cost
                // is centred on the width of the string "100" rather than on the drawn value.
                if (freeTries == 0) {
                    GuiViewAssetCacher.gameFont.draw(polygonSpriteBatch, " FREE ", (anchorBone.getWorldX() - GuiViewAssetCacher.gameFont.getStringWidth(" FREE ") / 2), anchorBone.getWorldY() - GuiViewAssetCacher.gameFont.getHeight() / 2, 2);
                } else if (Game.isDebugSkipAds) {
                    // The ad-skip branch divides by 2f and lowers the text by a full font height
                    // instead of half.
                    GuiViewAssetCacher.gameFont.draw(polygonSpriteBatch, saveMeCost + "", (anchorBone.getWorldX() - GuiViewAssetCacher.gameFont.getStringWidth("100") / 2f), anchorBone.getWorldY() - GuiViewAssetCacher.gameFont.getHeight(), 2);
                } else {
                    GuiViewAssetCacher.gameFont.draw(polygonSpriteBatch, saveMeCost + "", (anchorBone.getWorldX() - GuiViewAssetCacher.gameFont.getStringWidth("100") / 2), anchorBone.getWorldY() - GuiViewAssetCacher.gameFont.getHeight() / 2, 2);
                }
            }
        }

        if (buttonSelector != null) {
            buttonSelector.paint(polygonSpriteBatch);
        }

        collisionSpine.paint(polygonSpriteBatch, Point.ZERO);

    }


}
