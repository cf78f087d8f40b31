/*
 * Runs one static in-game shop: a HUD button that opens an overlay of boosters and direct-serve
 * containers bought with total coins. init must run first to build the skeletons, collision and
 * item list. update then pins the button to the HUD shop bone and refreshes the lock hint, and
 * paint draws the button, overlay, items and not-enough message. onTouch toggles the overlay and
 * presses items, and purchaseItem spends coins and closes the shop. deallocate nulls the state,
 * after which paint and update return at once.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class QuickShop {
    /**
     * True while the item overlay is shown; onTouch sets it and resetShop clears it.
     */
    public static boolean isOpen;
    /**
     * Hashes of Spine animation names; the three item hashes also serve as the itemType of the
     * first three items.
     */
    public static int idleAnim = PlatformService.hashString("idle");
    public static int pressAnim = PlatformService.hashString("press");

    public static int fastCookAnim = PlatformService.hashString("fastCook");
    public static int doubleWaitAnim = PlatformService.hashString("doubleWaitTime");
    public static int player4Anim = PlatformService.hashString("player4Food");
    public static int coinPanelAnim = PlatformService.hashString("coinPanel");
    public static SpineSkeleton skeleton;
    public static CollisionSpine collision;
    public static ArrayList items;
    public static Point position;
    /**
     * Whether the '!' badge shows on the closed button; update recomputes it every frame.
     */
    public static boolean showLockHint;
    /**
     * False when the level's shop state is negative, which turns off paint, update and touches.
     */
    public static boolean enabled;
    public static Bone coinBone;
    public static SpineSkeleton notEnoughSkeleton;
    public static Bone coinPanelBone;
    /**
     * Turns on the not-enough animation and the message, which holds the refused item's cost.
     */
    public static boolean showMessage = false;
    public static String message;

    /**
     * Returns the value it stores, so the call can sit inside an expression.
     */
    public static boolean setShowMessage(boolean showMessage) {
        QuickShop.showMessage = showMessage;
        return showMessage;
    }

    public static SpineSkeleton getSkeleton() {
        return skeleton;
    }

    /**
     * Releases the first item with this type without completing it; an unknown type is ignored.
     */
    public static void deactivateItem(int itemType) {
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = (QuickShopItem) items.get(i);
            if (itemType == item.itemType) {
                item.onReleased(false);
                return;
            }
        }
    }

    /**
     * True when every item is finished, and also for an empty list.
     */
    public static boolean allItemsBought() {
        for (int i = 0; i < items.size(); i++) {
            if (!((QuickShopItem) items.get(i)).isFinished()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Dispose failures are printed and the fields are still nulled; a null items list then stops
     * paint and update.
     */
    public static void deallocate() {
        try {
            if (skeleton != null) {
                skeleton.dispose();
            }
            if (notEnoughSkeleton != null) {
                notEnoughSkeleton.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        coinPanelBone = null;
        notEnoughSkeleton = null;

        items = null;
        skeleton = null;
        collision = null;
        position = null;
    }

    /**
     * An item already bought, or too few coins, plays sound 152 and returns false. A purchase
     * deducts the cost, plays 153, releases and refreshes items, logs the spend under quickShop_
     * plus the item name, and closes the shop. A cost equal to the coin total is affordable and
     * leaves zero.
     */
    public static boolean purchaseItem(int itemType) {
        if (isItemBought(itemType)) {
            SoundManager.playSoundSimple(152, false);
            return false;
        }

        int itemCost = getItemCost(itemType);

        if (itemCost <= ScoreManager.getTotalCoins()) {
            ScoreManager.setTotalCoins(ScoreManager.getTotalCoins() - itemCost);
            SoundManager.playSoundSimple(153, false);

            deactivateItem(itemType);
            refreshItems();
            ScoreManager.logCurrencySink("quickShop_" + getItemName(itemType), itemCost, "NA", "NA");

            resetShop();
            return true;
        } else {
            SoundManager.playSoundSimple(152, false);
            showMessage = true;
            // The cost shows as the not-enough message, which clears when that animation
            // completes.
            message = itemCost + "";
            notEnoughSkeleton.setAnimation(VFX.NOT_ENOUGH_MONEY, false);
            return false;
        }
    }

    /**
     * Closes the overlay, drops any message and plays each item's exit animation.
     */
    public static void resetShop() {
        isOpen = false;

        showMessage = false;
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = (QuickShopItem) items.get(i);
            item.playExit();
        }
    }

    /**
     * Finds the lowest price among unfinished items. With none left the minimum stays
     * Integer.MAX_VALUE, so any smaller coin total counts as unable to afford.
     */
    public static boolean cannotAffordCheapest() {
        int minItemCost = Integer.MAX_VALUE;

        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = (QuickShopItem) items.get(i);
            if (item.isFinished()) continue;

            if (minItemCost > item.value)
                minItemCost = item.value;
        }

        return ScoreManager.getTotalCoins() < minItemCost;
    }

    /**
     * Both skeletons share this logic: finishing the not-enough animation hides the message, and
     * finishing press returns the button to looping idle.
     */
    public static AnimationEventListener createAnimationListener() {
        return new AnimationEventListener() {

            @Override
            public void animationStateCompleteOfSkeleton(int trackId) {
                if (trackId == VFX.NOT_ENOUGH_MONEY) {
                    setShowMessage(false);
                }
                if (trackId == pressAnim) {
                    getSkeleton().setAnimation(idleAnim, true);
                }
            }

            @Override
            public void animationEventOfSkeleton(int trackId, float alpha, String eventName) {

            }

            @Override
            public void animationInterruptedOfSkeleton(int trackId, int loopCount) {

            }
        };
    }

    /**
     * Empty string when no item has the type.
     */
    public static String getItemName(int itemType) {
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = (QuickShopItem) items.get(i);
            if (itemType == item.itemType) {
                return item.name;
            }
        }

        return "";
    }

    /**
     * Returns -1 when no item has the type.
     */
    public static int getItemCost(int itemType) {
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = (QuickShopItem) items.get(i);
            if (itemType == item.itemType) {
                return item.value;
            }
        }

        return -1;
    }

    /**
     * Recomputes the same hashes as the field initializers.
     */
    public static void reloadAnimationIds() {
        idleAnim = PlatformService.hashString("idle");
        pressAnim = PlatformService.hashString("press");

        fastCookAnim = PlatformService.hashString("fastCook");
        doubleWaitAnim = PlatformService.hashString("doubleWaitTime");
        player4Anim = PlatformService.hashString("player4Food");
        coinPanelAnim = PlatformService.hashString("coinPanel");
    }

    /**
     * False before init, after deallocate, and for unknown types.
     */
    public static boolean isItemBought(int itemType) {
        if (items == null) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = (QuickShopItem) items.get(i);
            if (itemType == item.itemType) {
                return item.isFinished();
            }
        }

        return false;
    }

    public static boolean isOpen() {
        return isOpen;
    }

    /**
     * Builds the button skeleton in idle and adds the three boosters on bones 1 to 3, then one
     * item per direct-serve container on bones numbered from 4. The lock hint starts on only when
     * the shop state is 0. The not-enough skeleton comes from the shared effects skeleton, and its
     * coin bone places the price.
     */
    public static void init() {
        BitmapCacher.loadShop();

        skeleton = new SpineSkeleton(createAnimationListener(), BitmapCacher.shopButtonSkeletonB);
        coinBone = skeleton.skeleton.findBone("coin2");

        collision = new CollisionSpine(skeleton.skeleton);

        skeleton.setAnimation(idleAnim, -1);

        isOpen = false;

        items = new ArrayList();

        Debug.print("Quickshop: " + "FAST_COOK");
        items.add(new QuickShopItem(fastCookAnim, skeleton.skeleton.findBone("1")));

        Debug.print("Quickshop: " + "DOUBLE_WAIT_TIME");
        items.add(new QuickShopItem(doubleWaitAnim, skeleton.skeleton.findBone("2")));

        Debug.print("Quickshop: " + "PLAYER_4_FOODS");
        items.add(new QuickShopItem(player4Anim, skeleton.skeleton.findBone("3")));

        ArrayList containers = CafeFoodContainer.getDirectServeContainers();
        for (int i = 0; i < containers.size(); i++) {
            CafeFoodContainer cafeFoodContainer = (CafeFoodContainer) containers.get(i);
            // For example, the container at index 1 goes on bone 5.
            QuickShopItem item = new QuickShopItem(cafeFoodContainer, skeleton.skeleton.findBone("" + (i + 4)));
            items.add(item);
        }

        showLockHint = LevelInfo.getCurrentLevel().getShopState() == 0;
        enabled = LevelInfo.getCurrentLevel().getShopState() >= 0;

        // Start position only; update moves the skeleton to the HUD shop bone each frame.
        position = new Point(100, 50);

        notEnoughSkeleton = new SpineSkeleton(createAnimationListener(), BitmapCacher.vfxSkeleton);
        coinPanelBone = notEnoughSkeleton.skeleton.findBone("coin");
    }

    /**
     * Buys the clicked item and discards the result.
     */
    public static void onItemClicked(QuickShopItem item) {
        purchaseItem(item.itemType);
    }

    /**
     * The dim rectangle starts at -500,-500 and is 1000 larger than worldWidth by worldHeight. It
     * overhangs those extents by 500 on each side at alpha 200 of 255.
     */
    public static void paint(PolygonSpriteBatch polygonSpriteBatch) {
        if (items == null) return;

        if (!enabled) return;

        // The dim overlay is drawn before the button so the button stays on top.
        if (isOpen()) {
            int x = -500;
            int y = -500;
            int w = GameManager.worldWidth + 1000;
            int h = GameManager.worldHeight + 1000;
            Bitmap.fillRect(polygonSpriteBatch, x, y, w, h, 0, 0, 0, 200);
        }

        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);
        collision.paint(polygonSpriteBatch, Point.ZERO);

        paintScore(polygonSpriteBatch);

        if (Debug.debugMode) {
            Bitmap.drawString(polygonSpriteBatch, PlatformService.getStringByHash(skeleton.currentAnimation), skeleton.skeleton.getX(), skeleton.skeleton.getY() + 100);
        }

        // The badge shows only on the closed button.
        if (!isOpen()) {
            if (showLockHint)
                paintLockHint(polygonSpriteBatch);
        }

        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = (QuickShopItem) items.get(i);
            if (isOpen) {
                item.render(polygonSpriteBatch);
            }
        }

        // Drawn last so the message sits above the items.
        if (showMessage) {
            SpineSkeleton.render(polygonSpriteBatch, notEnoughSkeleton.skeleton);
            Game.labelFont.drawCenteredScaled(polygonSpriteBatch, message, coinPanelBone.getWorldX(), coinPanelBone.getWorldY(), coinPanelBone.getWorldScaleX());
        }
    }

    /**
     * Centres the total coin count on the coin bone, scaled by the bone's X scale: a string 40
     * wide at scale 0.5 starts 10 left of the bone.
     */
    public static void paintScore(PolygonSpriteBatch polygonSpriteBatch) {
        GameFont font = HUDManager.font;
        String coinString = "" + ScoreManager.getTotalCoins();
        float scale = coinBone.getWorldScaleX();

        float stringWidth = font.getStringWidth(coinString);
        float stringHeight = font.getHeight();

        font.draw(polygonSpriteBatch, coinString, coinBone.getWorldX() - stringWidth * scale / 2.0f, coinBone.getWorldY() - stringHeight * scale / 2.0f, scale);
    }

    /**
     * Draws the badge bitmap centred 30 right of and 50 from the skeleton origin at 0.6 scale,
     * with a '!' drawn over it.
     */
    public static void paintLockHint(PolygonSpriteBatch pg) {
        float x = skeleton.skeleton.getX() + 30;
        float y = skeleton.skeleton.getY() + 50;
        float scale = 0.6f;

        Bitmap.drawBitmap(pg, BitmapCacher.foodCountBitmap, x - BitmapCacher.foodCountBitmap.getWidth() * scale / 2, y - BitmapCacher.foodCountBitmap.getHeight() * scale / 2, scale);

        Game.bodyFont.drawCenteredScaled(pg, "!", x, y, scale);
    }

    /**
     * A booster_box hit plays press and toggles the overlay. While the shop is open, a touch on an
     * item plays its press, and any other touch closes the shop. Each of these consumes the touch;
     * a closed shop passes other touches on.
     */
    public static boolean onTouch(float x, float y) {
        if (!enabled) return false;

        String hitName = collision.getCollidedBoxName(x, y);
        if (hitName.equals("booster_box")) {
            skeleton.setAnimation(pressAnim, false);
            if (!isOpen()) {
                showMessage = false;
                isOpen = true;

                for (int i = 0; i < items.size(); i++) {
                    ((QuickShopItem) items.get(i)).playEnter();
                }

                return true;
            } else {
                resetShop();
                return true;
            }
        }

        if (isOpen()) {
            for (int i = 0; i < items.size(); i++) {
                QuickShopItem si = (QuickShopItem) items.get(i);
                if (si.isPointOnBox(x, y)) {
                    si.playPress();
                    return true;
                }
            }
        }

        if (isOpen()) {
            resetShop();
            return true;
        }

        return false;
    }

    /**
     * Ticks only finished items.
     */
    public static void refreshItems() {
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = (QuickShopItem) items.get(i);
            if (item.isFinished()) {
                item.updateTick();
            }
        }
    }

    /**
     * The lock hint shows when the cheapest unfinished item is affordable and not everything is
     * bought. This replaces init's shop-state value from the first frame on.
     */
    public static void update() {
        if (items == null) return;

        if (!enabled) return;

        boolean cannotAffordCheapest = cannotAffordCheapest();
        showLockHint = !cannotAffordCheapest && !allItemsBought();

        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = (QuickShopItem) items.get(i);
            item.update();
        }

        // Follows the HUD shop bone, then refreshes the collision from the new pose.
        float x = HUDManager.shopBone.getWorldX();
        float y = HUDManager.shopBone.getWorldY();
        skeleton.skeleton.setX(x);
        skeleton.skeleton.setY(y);
        skeleton.updateFrame();

        collision.update();

        // The not-enough animation sits at half of worldWidth and worldHeight.
        notEnoughSkeleton.skeleton.setX(GameManager.worldWidth / 2);
        notEnoughSkeleton.skeleton.setY(GameManager.worldHeight / 2);
        // Scales the effect to 65% every frame before advancing it.
        notEnoughSkeleton.skeleton.getRootBone().setScale(0.65f);
        notEnoughSkeleton.updateFrame();
    }
}
