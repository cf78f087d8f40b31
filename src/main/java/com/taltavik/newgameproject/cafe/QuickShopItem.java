/*
 * A shop entry drawn by its own Spine skeleton, either a plain item identified by a hashed type or
 * an upgrade for a CafeFoodContainer. The owner calls update each frame to pin the skeleton to
 * positionBone, then render. playEnter, playPress and playExit start one-shot animations, and the
 * completion callback chains them into looping idles. A completed press reports the item to
 * QuickShop.onItemClicked. onReleased sets finished, which hides the price text and makes
 * completion callbacks show the tick attachment. The coin panel type swaps in coin animations,
 * shows the player's total coins instead of a price, and ignores press and release.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Animation names are stored as hashes so they compare directly with the ints passed to the
 * completion callback.
 */
public class QuickShopItem implements AnimationEventListener {
    public static final int enterAnim = PlatformService.hashString("enter");
    public static final int enterIdleAnim = PlatformService.hashString("enterIdle");
    public static final int exitIdleTrigger = PlatformService.hashString("exitIdle");
    public static final int exitIdleAnim = PlatformService.hashString("exitIdle");
    public static final int pressTrigger = PlatformService.hashString("press");
    public static final int coinEnterTrigger = PlatformService.hashString("coin_enter");
    public static final int coinEnterIdleAnim = PlatformService.hashString("coin_enterIdle");
    public static final int coinExitIdleTrigger = PlatformService.hashString("coin_exitIdle");
    public static final int coinExitIdleAnim = PlatformService.hashString("coin_exitIdle");

    public boolean finished;
    public int value;
    public int itemType;
    public Bone positionBone;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public String name;
    public CafeFoodContainer container;
    public Bone tickBone;
    public final Slot tickSlot;
    public Bone levelBone, coinBone;

    /**
     * Looks up the tick, level and coin bones once. Their world transforms later place and scale
     * the text drawn over the skeleton.
     */
    public QuickShopItem(int itemType, Bone positionBone) {
        this.itemType = itemType;
        this.positionBone = positionBone;

        skeleton = new SpineSkeleton(this, BitmapCacher.shopItemsSkeletonB);
        collision = new CollisionSpine(skeleton.skeleton);
        tickBone = skeleton.skeleton.findBone("tick");
        tickSlot = skeleton.skeleton.findSlot("tick");
        levelBone = skeleton.skeleton.findBone("level");
        coinBone = skeleton.skeleton.findBone("coin");
        computeValue(this.itemType);

        name = PlatformService.getStringByHash(itemType);
    }

    /**
     * computeValue runs first inside this(...) while container is still null, then again here
     * after container is set, so container items end up with the 250-based price.
     */
    public QuickShopItem(CafeFoodContainer container, Bone positionBone) {
        this(PlatformService.hashString(container.info.key), positionBone);
        this.container = container;
        computeValue(this.itemType);
    }

    /**
     * Container items upgrade their container on a non-touched release and only count as finished
     * once it reaches its maximum level. Every other non-coin item finishes on any release.
     */
    public void onReleased(boolean isTouched) {
        if(itemType == QuickShop.coinPanelAnim)
            return;

        if(container != null) {
            if(!isTouched) {
                container.setUpgradeLevel(false, -999);
                if(container.isMaxUpgrade()) {
                    finished = true;
                }
            }
        }
        else {
            finished = true;
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    // Events
    // - - - - - - - - - - - - - - - - - - - - - - - - - -

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        // The coin branch and the plain-item branch below are independent checks, so both chains
        // are tested for every completed animation.
        if(i == coinEnterTrigger) {
            skeleton.setAnimation(coinEnterIdleAnim, true);
        }
        else if(i == coinExitIdleTrigger) {
            skeleton.setAnimation(coinExitIdleAnim, true);
        }

        if(i == QuickShopItem.enterAnim) {
            if(finished) {
                updateTick();
            }
            skeleton.setAnimation(QuickShopItem.enterIdleAnim, true);
        }
        else if(i == QuickShopItem.exitIdleTrigger) {
            skeleton.setAnimation(QuickShopItem.exitIdleAnim, true);
        }
        else if(i == QuickShopItem.pressTrigger) {
            // The click is reported only when the press animation ends, not at touch time.
            QuickShop.onItemClicked(this);
            if(finished) {
                updateTick();
            }
        }
    }

    // an empty method for unused interface (AnimationEventListener)
    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    // Logic
    // - - - - - - - - - - - - - - - - - - - - - - - - - -

    public void playExit() {
        if(itemType == QuickShop.coinPanelAnim) {
            skeleton.setAnimation(coinExitIdleTrigger, false);
        }
        else {
            skeleton.setAnimation(exitIdleTrigger, false);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isPointOnBox(float x, float y) {
        return collision.getCollidedBoxName(x, y).equals("item_box");
    }

    public void playPress() {
        if(itemType == QuickShop.coinPanelAnim)
            return;

        skeleton.setAnimation(pressTrigger, false);
    }

    public void playEnter() {
        setItemAttachments();

        if(itemType == QuickShop.coinPanelAnim) {
            skeleton.setAnimation(coinEnterTrigger, false);
        }
        else {
            skeleton.setAnimation(enterAnim, false);
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    // Rendering
    // - - - - - - - - - - - - - - - - - - - - - - - - - -

    // renders spine & text
    public void render(PolygonSpriteBatch polyBatch) {
        // Text is drawn after the skeleton so it sits on top of it.
        SpineSkeleton.render(polyBatch, skeleton.skeleton);
        collision.paint(polyBatch, Point.ZERO);

        drawScore(polyBatch);

        drawCount(polyBatch);
    }

    public final void drawScore(PolygonSpriteBatch polyBatch) {
        // Once finished, the price disappears so the tick attachment set by updateTick is shown
        // instead.
        if(finished) return;

        if(itemType == QuickShop.coinPanelAnim) {
            GameFont font = HUDManager.font;

            String text = ScoreManager.getTotalCoins() + "";

            float scale = coinBone.getWorldScaleX();
            float stringWidth = font.getStringWidth(text);
            float height = font.getHeight();
            // Centres the text on the bone: the string width and font height are scaled by the
            // bone's world X scale and half of each is subtracted. For example, width 40 at scale
            // 0.5 puts the text 10 units left of the bone.
            float x = coinBone.getWorldX() - stringWidth * scale/2;
            float y = coinBone.getWorldY() - height * scale/2;

            font.draw(polyBatch, text, x, y, scale);
        }
        else {
            GameFont font = Game.captionFont;

            String text = value + "";

            float scale = tickBone.getWorldScaleX();
            float stringWidth = font.getStringWidth(text);
            float height = font.getHeight();
            float x = tickBone.getWorldX() - stringWidth * scale/2;
            float y = tickBone.getWorldY() - height * scale/2;

            font.draw(polyBatch, text, x, y, scale);
        }
    }

    public final void drawCount(PolygonSpriteBatch polyBatch) {
        if(container == null)
            return;

        GameFont font = Game.buttonFont;

        // The label shows the multiplier the next upgrade gives, which is upgradeLevel + 2. At
        // level 0 it reads "x2". At the maximum level it shows the current multiplier instead, so
        // level 3 reads "x4".
        String text = "x" + (container.upgradeLevel + 2);

        if(container.isMaxUpgrade())
            text = "x" + (container.upgradeLevel + 1);

        float scale = levelBone.getWorldScaleX();
        float stringWidth = font.getStringWidth(text);
        float height = font.getHeight();
        float x = levelBone.getWorldX() - stringWidth * scale/2;
        float y = levelBone.getWorldY() - height * scale/2;
        font.draw(polyBatch, text, x, y, scale);
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    // Helpers
    // - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final void setItemAttachments() {
        // Attachment names are built from name, which is the string registered for the item type
        // hash, plus a fixed suffix.
        if(itemType != QuickShop.coinPanelAnim) {
            skeleton.skeleton.setAttachment("itemName", name + "_itemName");
            skeleton.skeleton.setAttachment("item", name + "_item");

            // Player4 and container items both hide the "infinite" attachment.
            if(itemType == QuickShop.player4Anim) {
                skeleton.skeleton.setAttachment("infinite", null);
            }

            if(container != null) {
                skeleton.skeleton.setAttachment("infinite", null);
            }
        }
    }

    // this sets initial values (when UI is loaded )
    public final void computeValue(int itemType) {
        // Prices scale with Player.scaleFactor and are truncated to int. With scaleFactor 1.5,
        // fast cook gives 300 and player4 gives 450.
        if(itemType == QuickShop.fastCookAnim) {
            value = (int) (Player.scaleFactor * 200.0F);
        }
        else if(itemType == QuickShop.player4Anim) {
            value = (int) (Player.scaleFactor * 300.0F);
        }
        else if(itemType == QuickShop.doubleWaitAnim) {
            value = (int) (Player.scaleFactor * 200.0F);
        }
        else {
            value = (int) (Player.scaleFactor * 200.0F);
        }

        if(container != null) {
            String finalName = container.info.key;

            value = (int) (Player.scaleFactor * 250.0F);
        }
    }

    public void updateTick() {
        // Uses the slot's own name from its data, so the tick appears in whatever slot was found
        // under "tick".
        skeleton.skeleton.setAttachment(tickSlot.getData().getName(), "tick");
    }

    public void update() {
        // Attachments are reapplied every frame, so changes made to the skeleton elsewhere do not
        // persist.
        setItemAttachments();

        skeleton.skeleton.setX(positionBone.getWorldX());
        skeleton.skeleton.setY(positionBone.getWorldY());
        skeleton.updateFrame();

        collision.update();
    }

}
