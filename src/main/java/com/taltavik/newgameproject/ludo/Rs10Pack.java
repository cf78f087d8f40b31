/*
 * Shows a discounted coin-pack offer: an idle corner button that, once pressed, grows a Spine pack
 * panel from scale 0 to 1 with header, price, coin count and a crossed-out "cancel" amount drawn
 * at named bones of the skeleton. Whether the panel shows is tracked by state together with
 * currentScale and targetScale; update() eases currentScale toward its target, and touches are
 * ignored until it settles. A touch inside the panel starts a purchase with this object as the
 * pending listener, and a touch elsewhere closes it. Buying the 90% product saves a storage flag,
 * so loadProductInfo offers the 60% product from then on.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;

public class Rs10Pack implements AnimationEventListener, PendingItemListener, GUIObjectEventListener {
    /**
     * stateIdle and stateActive are static but not final; state is compared against them.
     */
    public static int stateIdle = 1;
    public static int stateActive = 2;
    public final Point position;
    public boolean isIndia = false;
    public GUIObjectAnimated button;
    public Bitmap redStrip;
    public Bone coinCountBone;
    public Bone priceBone;
    public Bone headerBone;
    public Bone cancelBone;
    public float currentScale;
    public float targetScale;
    public CollisionSpine collision;
    public String coinCountText;
    public String cancelText;
    public String displayPrice;
    public String priceText;
    public int state;
    public SpineSkeleton packSkeleton;
    public GameFont nameFont;
    public GameFont goldenFont;
    public float bitmapScale = 0.6f;
    public boolean disabled;
    public String productId = "percent90offcoinpack";
    /**
     * The price is multiplied by this to build cancelText: 10 for the 90% pack, 8 for the 60%
     * pack, set in loadProductInfo.
     */
    public float coinMultiplier;


    public Rs10Pack() {
        String str = ExtensionManager.country;
        // The country code picks the button: "10Rs" animations at scale .80 for IN, "gift"
        // animations at scale .6 otherwise.
        if (str != null && str.equals("IN")) {
            isIndia = true;
        }
        try {
            nameFont = new GameFont("fonts/ludo/nameFont/fonts");
            goldenFont = new GameFont("Images\\GUI\\10rsPack\\fontGolden\\fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        position = new Point(GameManager.worldWidth * 0.90f, GameManager.worldHeight * .33f);
        if (isIndia)
            this.button = GUIObjectAnimated.createWithSkeleton(1000, new SpineSkeleton(this, new SkeletonResources("Images/GUI/buttons_skeleton", .80f)), this.position.x, this.position.y, new String[]{"10Rs", "10Rs", "10RsPress", "10Rs"}, this);
        else
            this.button = GUIObjectAnimated.createWithSkeleton(1000, new SpineSkeleton(this, new SkeletonResources("Images/GUI/buttons_skeleton", .6f)), this.position.x, this.position.y, new String[]{"gift", "gift", "giftPress", "gift"}, this);
        this.state = stateIdle;

        redStrip = new Bitmap("Images\\GUI\\10rsPack\\redStrip.png");

        packSkeleton = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\10rsPack\\pack", 1f));
        packSkeleton.skeleton.setPosition(GameManager.worldWidth / 2, GameManager.worldHeight / 2);
        this.collision = new CollisionSpine(this.packSkeleton.skeleton);
        // Must come after packSkeleton is built, because it sets the skeleton's looping animation.
        loadProductInfo();
        coinCountBone = packSkeleton.skeleton.findBone("coinCount");
        headerBone = packSkeleton.skeleton.findBone("header");
        priceBone = packSkeleton.skeleton.findBone("price");
        cancelBone = packSkeleton.skeleton.findBone("cancelAmount");
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float i, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    /**
     * Only the target changes; the panel shrinks over later updates, and isActive stays true until
     * currentScale reaches 0.
     */
    private void resetState() {
        this.targetScale = 0.0f;
        this.state = stateIdle;
    }

    public boolean isActive() {
        // Stays true while the closing animation runs, so drawPack keeps drawing the panel instead
        // of the button until it has shrunk away.
        return state == stateActive || currentScale > 0;
    }

    public void drawPack(PolygonSpriteBatch polyspriteBatch) {
        if (disabled)
            return;
        if (isActive()) {
            SpineSkeleton.render(polyspriteBatch, this.packSkeleton.skeleton);

            // Each text is centred on its bone: x = boneX - scaleX * width / 2, so a 100-unit-wide
            // string at bone scale 0.5 starts 25 units left of the bone.
            goldenFont.drawScaledTinted(polyspriteBatch, displayPrice + " Only", headerBone.getWorldX() - headerBone.getWorldScaleX() * goldenFont.getStringWidth((displayPrice + " Only")) / 2, headerBone.getWorldY() - headerBone.getWorldScaleY() * goldenFont.getHeight() / 2, headerBone.getWorldScaleX(), headerBone.getWorldScaleY());
            nameFont.drawScaledTinted(polyspriteBatch, "" + priceText, priceBone.getWorldX() - priceBone.getWorldScaleX() * nameFont.getStringWidth(("" + priceText)) / 2, priceBone.getWorldY() - priceBone.getWorldScaleY() * nameFont.getHeight() / 2, priceBone.getWorldScaleX(), priceBone.getWorldScaleY());
            nameFont.drawScaledTinted(polyspriteBatch, "" + coinCountText, coinCountBone.getWorldX() - coinCountBone.getWorldScaleX() * nameFont.getStringWidth(("" + coinCountText)) / 2, coinCountBone.getWorldY() - coinCountBone.getWorldScaleY() * nameFont.getHeight() / 2, coinCountBone.getWorldScaleX(), coinCountBone.getWorldScaleY());
            nameFont.drawScaledTinted(polyspriteBatch, "" + cancelText, cancelBone.getWorldX() - cancelBone.getWorldScaleX() * nameFont.getStringWidth(("" + cancelText)) / 2, cancelBone.getWorldY() - cancelBone.getWorldScaleY() * nameFont.getHeight() / 2, cancelBone.getWorldScaleX(), cancelBone.getWorldScaleY());

            // The red strip is centred on the cancel bone at the fixed bitmapScale, so it lies
            // over the cancel amount but does not follow the bone's scale.
            Bitmap.drawBitmap(polyspriteBatch, redStrip, cancelBone.getWorldX() - ((redStrip.getWidth() / 2) * bitmapScale), cancelBone.getWorldY() - ((redStrip.getHeight() / 2) * bitmapScale), bitmapScale);

        } else {
            button.draw(polyspriteBatch);
        }
    }


    public boolean isTouchInside(int x, int y) {
        // No touch counts while the panel is still growing or shrinking.
        if (currentScale != targetScale)
            return false;
        if (disabled)
            return false;
        if (state == stateIdle && button.containsPoint(x, y))
            return true;

        if (state == stateActive && collision.isInside(x, y))
            return true;

        // While active, every touch is reported as inside, so the open panel takes all touches.
        if (state == stateActive)
            return true;
        return false;
    }

    public boolean onTouch(int x, int y) {
        if (currentScale != targetScale)
            return false;
        if (disabled)
            return false;
        if (state == stateIdle && button.containsPoint(x, y)) {
            return true;
        }
        // The listener is set before purchase() so the result comes back to onPurchaseComplete
        // here.
        if (state == stateActive && collision.isInside(x, y)) {
            SoundManager.playSoundSimple(157, false);
            ShopManagerV2.pendingItemListener = this;
            ShopManagerV2.purchase((productId), 100, 2);
            return true;
        }
        // A touch outside the panel closes it without buying.
        if (state == stateActive) {
            resetState();
            return true;
        }
        return false;
    }


    public void update() {
        if (disabled)
            return;
        button.update();
        // Since currentScale is never negative here, this block runs on each update, idle
        // included, keeping the skeleton's scale and collision current.
        if (state == stateActive || currentScale >= 0) {

            // Moves currentScale toward targetScale by the factor .07 on each update.
            // In float the lerp stalls just short of its target, so within .01 it snaps onto it.
            currentScale = Utility.lerp(currentScale, targetScale, .07f);
            if (Math.abs(targetScale - currentScale) < .01f) currentScale = targetScale;
            // The root bone scale sizes the whole panel; collision.update follows updateFrame so
            // the hit area matches the drawn frame.
            this.packSkeleton.skeleton.getRootBone().setScale(currentScale);
            this.packSkeleton.updateFrame();
            this.collision.update();
        }
    }


    // from  PendingItemListener
    @Override
    public void onPurchaseComplete(String displayCost, String productId) {
        // Only the 90% product sets the flag; loadProductInfo then switches to the 60% product.
        if (productId.equals("percent90offcoinpack")) {
            Storage.saveValue("Purchased_percent90offcoinpack", "true");
        }
        // The panel closes after any completed purchase.
        resetState();
    }

    //from GUIObjectEventListener
    @Override
    public void onGUIObjectDisabled(GUIObjectAnimated g) {
    }

    @Override
    public void onGUIObjectPressed(GUIObjectAnimated g) {
        // Pressing the idle button opens the panel through activate().
        this.activate();
    }

    public final void loadProductInfo() {
        // Only non-null matters; any stored string counts as already bought.
        if (Storage.getValue("Purchased_percent90offcoinpack", null) != null) {
            coinMultiplier = 8;
            productId = "percent60offcoinpack";

            this.packSkeleton.setAnimation(PlatformService.hashString("60PR_pack"), true);
        } else {
            coinMultiplier = 10;
            productId = "percent90offcoinpack";
            this.packSkeleton.setAnimation(PlatformService.hashString("90PR_pack"), true);
        }
        // coinCountText comes from InformationCenter with key 0 for the chosen product.
        coinCountText = InformationCenter.getValue(0, productId);
    }

    public final void activate() {
        // Product info is reloaded on each opening, so a purchase made since construction switches
        // the offer.
        targetScale = 1.0f;
        this.state = stateActive;
        loadProductInfo();

        // The price is turned into a string by concatenation, so a float price of 10 becomes
        // "10.0".
        String str = "" + InformationCenter.getProductPrice((productId), 100, 2);
        // The cancel amount is price times coinMultiplier cut to an int: price 10.0 with
        // multiplier 10 gives "<code> 100".
        cancelText = InformationCenter.getCurrencyCode(productId) + " " + (int) (Float.parseFloat(str) * coinMultiplier);
        // A trailing ".0" or ".00" is dropped, so "10.0" becomes "10"; "10.5" is kept as it is.
        if (str.endsWith(".0") || str.endsWith(".00"))
            str = str.replace(".00", "").replace(".0", "");

        priceText = (InformationCenter.getCurrencyCode(productId) + " " + str);
        displayPrice = priceText;
        // The INR code is swapped for one character, "/" in the text drawn with goldenFont and "\"
        // in the texts drawn with nameFont.
        if (displayPrice.contains("INR"))
            displayPrice = displayPrice.replace("INR", "/");
        if (priceText.contains("INR"))
            priceText = priceText.replace("INR", "\\");
        if (cancelText.contains("INR"))
            cancelText = cancelText.replace("INR", "\\");
    }

}
