/*
 * Shows an in-game purchase offer drawn as a Spine skeleton. The constructor queues asset loading
 * on the render thread. After that, update and paint animate and draw the offer each frame, and
 * handleTouch moves the product between the SHOWING and MINIMIZED states. animProgress eases
 * toward targetProgress and scales the root bone, so minimizing sets the target to zero and the
 * offer shrinks before the minimized icon is drawn. Ownership is checked with IAP.getProducts on a
 * separate thread, and the reward work it triggers is posted back to the render thread.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class DynamicIAPClient implements AnimationEventListener {
    /**
     * Static flag that is set back to true when the minimized icon reopens the offer, or when
     * paint finds the product neither showing nor minimized.
     */
    public static boolean shouldShow = true;

    public SpineSkeleton skeleton;
    public GUIObject minimizedButton;// when this button is pressed the actual view will be on display
    public CollisionSpine collision;//This collision is for detecting click on present (this is most important)
    public Bone textBone;//Place the price
    public Bone timerBone;//Place the timer
    public Bone chanceBone;//Place The highlighted price
    public String priceText;
    public String timeText;
    public GameFont font;

    /**
     * Current root-bone scale, eased toward targetProgress by update; paint keeps drawing the full
     * offer while it is above zero.
     */
    public float animProgress;
    /**
     * Set to product.animAlpha when the offer opens and to 0 when it is minimized.
     */
    public float targetProgress;
    public float scale;
    public float fontSize;
    public boolean unlimitedChances;
    public String priceLabel;

    /**
     * Static flag that is true while paint is drawing the full offer over the screen.
     */
    public static boolean showing;
    /**
     * Holds the most recently constructed client.
     */
    public static DynamicIAPClient instance;
    public DynamicIAPProduct product;

    /**
     * Loading is deferred with postRunnable, so skeleton, collision, font and the bones stay null
     * until that runnable has run on the render thread.
     */
    public DynamicIAPClient(DynamicIAPProduct product) {
        instance = this;
        showing = false;
        this.product = product;

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Asset loading and the ownership check sit in separate try blocks, so a loading
                // failure still lets the check and the price label computation run.
                try {
                    log("START");
                    loadAssets();
                    log("loaded IAP Assets");
                    if (skeleton != null)
                        skeleton.updateFrame();
                    log("spineSkeleton.updateFrame");
                    product.productState = DynamicIAPProduct.State.SHOWING;

                    log("product.productState = DynamicIAPProduct.State.SHOWING");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING && product.downloaded) {
                        // The stored flag defaults to "false", so an owned purchase whose offer
                        // has not been viewed has its rewards granted when purchaseProduct finds
                        // it.
                        boolean viewedAgo = Boolean.parseBoolean(Storage.getValue("Dynamic_" + product.id, "false"));
                        purchaseProduct(product, !viewedAgo);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Computed after loadAssets because the label depends on chanceBone.
                priceLabel = getPriceLabel();
            }
        });
    }

    /**
     * Only scrolling products change their downloaded flag.
     */
    public final void updateScrolling() {
        try {
            if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                toggleScrollFlag();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * downloaded ends up as the opposite of countDown: a countdown product becomes not downloaded
     * and any other product becomes downloaded.
     */
    public final void toggleScrollFlag() {
        try {
            if (product.countDown) {
                product.downloaded = false;
            } else {
                product.downloaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void log(String msg) {
        System.out.println("DynamicIAPClient>>>  " + msg);
    }

    public static void onDismiss() {
    }

    /**
     * Grants product.rewards directly, with the IAP flag taken from productType. It then shows
     * dialog 10022 with the product's successFeedback, or the default text when that is empty.
     * handleTouch calls this in debug mode instead of a real purchase.
     */
    public void showRewardPopup() {
        try {
            boolean isIap = product.productType == DynamicIAPProduct.Type.IAP;
            DynamicConfigClient.fulfillPurchase(product, product.rewards, isIap, 0);
            String message = "Your have received the rewards.";
            if (product != null && product.successFeedback != null && !product.successFeedback.isEmpty()) {
                message = product.successFeedback;
            }
            PlatformService.showDialogWithButtons(10022, "Thank You",
                    message, new String[]{"OK"});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from purchaseProduct's background thread. Ad removal, reward granting and
     * updateScrolling are posted to the render thread, while product.onPurchased runs on the
     * calling thread without waiting for that posted work.
     */
    public final void onPurchaseComplete(String pId, IAPPurchase iapPurchase) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Game.removeAds();
                DynamicConfigClient.fulfillPurchase(product, product.getRewards(pId), true, 0);
                updateScrolling();
            }
        });
        product.onPurchased(iapPurchase);
    }

    /**
     * Queries the store on a new thread so the caller is not blocked. Only the first returned
     * product is examined. If it carries a purchase, the product is owned: rewards are granted if
     * fulfillPurchase is set, the state becomes PURCHASED, and countdown products are consumed so
     * they can be bought again.
     */
    public final void purchaseProduct(DynamicIAPProduct product, boolean fulfillPurchase) {
        Thread productLoader = new Thread(new Runnable() {
            @Override
            public void run() {
                IAPProduct[] arr = IAP.getProducts(new String[]{product.id});
                if (arr.length > 0) {
                    if (arr[0].purchase != null) {

                        if (fulfillPurchase) {

                            onPurchaseComplete(product.id, arr[0].purchase);
                        }
                        product.productState = DynamicIAPProduct.State.PURCHASED;
                        if (product.countDown) {
                            IAP.consumePurchase(arr[0].purchase);
                        }
                    }
                }
            }
        });

        productLoader.start();
    }


    /**
     * Uses the first reward value, so at least one reward must exist. For example, a first value
     * of 500 with a chance bone named "coin_slot" gives "~500", and with no chance bone it gives
     * "500".
     */
    public String getPriceLabel() {
        if (chanceBone == null) {
            return "" + product.rewards.values()[0];
        }
        return chanceBone.getData().getName().contains("coin") ? "~" + product.rewards.values()[0] : "" + product.rewards.values()[0];
    }

    public DynamicIAPProduct getProduct() {
        return product;
    }

    /**
     * isOffer is ignored; the single product is returned either way.
     */
    public DynamicIAPProduct getProductWith(boolean isOffer) {
        return product;
    }

    /**
     * A purchaseCount below 5 returns a chance count instead of time: for example, 3 gives
     * "Chances left : 2". As a side effect, counts of 1000 or more set unlimitedChances, which
     * hides the timer and chance label in paint. Counts below 5 leave that flag at its previous
     * value.
     */
    public final String formatTimeLeft(long timeLeftMillis) {

        int chances = product.purchaseCount;
        if (chances < 5) {
            return "Chances left : " + (chances - 1);
        }

        if (chances >= 1000) {
            unlimitedChances = true;
        } else {
            unlimitedChances = false;
        }

        // Example: 125000 ms gives 125 s, hence 0 h, 2 m and 5 s, and returns "2m:5s". 90061000 ms
        // gives 25 h, 1 m and 1 day, and returns "1D:1H". Seconds and minutes are not zero-padded.
        int timeLeftSeconds = (int) (timeLeftMillis / 1000);

        int hours = timeLeftSeconds / 3600;
        int minutes = (timeLeftSeconds - hours * 3600) / 60;
        int seconds = timeLeftSeconds - (hours * 3600 + minutes * 60);
        int days = hours / 24;

        if (days == 0) {// less than day
            if (hours == 0) {
                if (minutes == 0) {
                    // Zero or a small negative time such as -30 s truncates hours and minutes to
                    // 0, so it returns "Last Chance".
                    if (seconds <= 0) {
                        return "Last Chance";
                    } else {
                        return seconds + "s";
                    }
                } else {
                    return minutes + "m" + ":" + seconds + "s";
                }
            } else {
                return hours + "h" + ":" + minutes + "m";
            }
        } else {// More than day
            return days + "D" + ":" + (hours % 24) + "H";
        }

    }

    public final void loadAssets() {
        // All assets between here and the end of this method are created while
        // ListsToDisposeLists.addToDisposeList is false.
        ListsToDisposeLists.addToDisposeList = false;
        Point position = new Point();
        Point buttonPos = new Point();

        position.x = product.x;
        position.y = product.y;

        // The target is set here, so the offer starts growing on the first update calls after
        // loading.
        targetProgress = product.animAlpha;
        scale = product.animScale;
        fontSize = product.fontSize;
        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.skeletonAtlas));
        // A JSON skeleton is used when its file exists; otherwise the binary .skel file is read.
        // If the binary read fails, the error is only printed, skeleton stays null, and the next
        // line throws into the constructor's catch.
        if (product.skeletonJson != null && product.skeletonJson.exists()) {
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(product.skeletonScale);
            SkeletonData data = json.readSkeletonData(new FileHandle(product.skeletonJson));

            skeleton = new SpineSkeleton(this, atlas, data);
        } else {
            try {
                SkeletonBinary binary = new SkeletonBinary(atlas);
                binary.setScale(product.skeletonScale);
                SkeletonData data = binary.readSkeletonData(new FileHandle(product.skeletonSkel));

                skeleton = new SpineSkeleton(this, atlas, data);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Routes animation events to the empty listener methods at the end of the class.
        skeleton.setListener(this);
        skeleton.skeleton.setPosition(position.x, position.y);
        skeleton.playAnimation(product.animation, true);


        // Spine's findBone returns null for an unknown name; paint checks timerBone for null but
        // not textBone.
        textBone = skeleton.skeleton.findBone(product.priceBone);
        timerBone = skeleton.skeleton.findBone(product.timerBone);
        collision = new CollisionSpine(skeleton.skeleton);//the collider


        // price text starts at its first digit
        int decimal_index = 0;
        // Example: "US$4.99" finds its first digit at index 3 and becomes "4.99". With no digit,
        // the index stays 0 and the label is kept whole. The trimmed value is written back into
        // product.priceLabel.
        for (int i = 0; i < product.priceLabel.length(); i++) {
            char c = product.priceLabel.charAt(i);

            if (Character.isDigit(c)) {
                decimal_index = i;
                break;
            }
        }
        product.priceLabel = product.priceLabel.substring(decimal_index, product.priceLabel.length());
        // A currency that is a single space is replaced by "USD", so priceText becomes, for
        // example, "USD:4.99".
        if (product.currency.equalsIgnoreCase(" ")) product.currency = "USD";
        priceText = product.currency.trim() + ":" + product.priceLabel.trim();
        timeText = formatTimeLeft(product.timeLeftInMillis);
        try {
            font = new GameFont("fonts/ludo/nameFont/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Bitmap bitmap = new Bitmap(new Texture(new FileHandle(product.iconFile)));

            // The sprite covers the whole icon texture and is flipped on the y axis before it
            // becomes the minimized button.
            bitmap.sprite = new Sprite(bitmap.texture, 0, 0, bitmap.texture.getWidth(), bitmap.texture.getHeight());
            bitmap.sprite.flip(false, true);
            minimizedButton = GUIObject.fromBitmap(1, (int) buttonPos.x, (int) buttonPos.y, bitmap);
            minimizedButton.setScale(product.buttonScale);
            minimizedButton.setPosition(buttonPos.x, buttonPos.y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ListsToDisposeLists.addToDisposeList = true;
    }

    /**
     * Only the target and state change here; update then shrinks animProgress, and paint keeps
     * drawing the full view until animProgress is no longer above zero.
     */
    public final void minimize() {
        targetProgress = 0;
        product.productState = DynamicIAPProduct.State.MINIMIZED;
    }

    /**
     * The checks run in order and return true when the tap is used. A tap inside the collider
     * while showing buys the product, or grants it directly in debug mode. A tap on the icon while
     * minimized reopens the offer and logs an impression that is not automatic. Any other tap
     * while showing dismisses the offer.
     */
    public boolean handleTouch(int x, int y) {
        if (collision != null && collision.isInside(x, y)) {
            if (product.productState == DynamicIAPProduct.State.SHOWING) {
                if (Debug.debugMode) {
                    showRewardPopup();
                    product.productState = DynamicIAPProduct.State.MINIMIZED;
                } else {
                    Game.playClickSound();
                    product.startPurchase(true);
                }
                return true;
            }
        }
        if (minimizedButton != null) {
            if (minimizedButton.containsPoint(x, y) && product.productState == DynamicIAPProduct.State.MINIMIZED) {
                onShown();
                shouldShow = true;
                targetProgress = product.animAlpha;
                product.productState = DynamicIAPProduct.State.SHOWING;
                priceLabel = getPriceLabel();
                showing = true;
                Game.playClickSound();
                DictionaryKeyValue eventProperties = new DictionaryKeyValue();
                eventProperties.put("isAutoImpression", false);
                product.logEventWithProperties(DynamicIAPProduct.EVENTS.IMPRESSION, product.id, eventProperties);
                return true;
            }

        }
        // Reached only when the tap missed the collider, so any tap outside the offer closes it.
        if (targetProgress != 0 && product.productState == DynamicIAPProduct.State.SHOWING) {//Check for close call
            minimize();
            product.logEvent(DynamicIAPProduct.EVENTS.DISMISS, product.id);
            onDismiss();
            return true;
        }
        return false;
    }

    public void onShown() {
    }


    /**
     * Draws one of three things: the full offer while it is showing or still shrinking, the icon
     * while it is minimized, and nothing in any other state, where the flags are reset.
     */
    public void paint(PolygonSpriteBatch poly) {
        try {
            if (product.productState == DynamicIAPProduct.State.SHOWING || animProgress > 0) {
                showing = true;
                // The dark backdrop, at alpha 200, spans from -20% to 120% of
                // GameManager.worldWidth and GameManager.worldHeight, so it overfills the screen
                // edges.
                Bitmap.fillRect(poly, -GameManager.worldWidth * (0.2f), -GameManager.worldHeight * (0.2f), GameManager.worldWidth * (1.4f), GameManager.worldHeight * (1.4f), 0, 0, 0, 200);
                SpineSkeleton.render(poly, skeleton.skeleton);

                // The price follows the price bone, with the bone's rotation negated for the text.
                font.drawCentered(poly, priceText, textBone.getWorldX(), textBone.getWorldY(), fontSize, -textBone.getRotation());

                if (timerBone != null) {
                    // formatTimeLeft is called before the check because it refreshes
                    // unlimitedChances.
                    timeText = formatTimeLeft(product.timeLeftInMillis);
                    // The timer is centred on the bone plus the product offset and scaled by scale
                    // * animProgress, so it grows and shrinks with the offer.
                    if (!unlimitedChances)//If unlimited chances we are not showing count down
                        font.draw(poly, timeText, timerBone.getWorldX() + product.x - scale * animProgress * font.getStringWidth(timeText) / 2,//This AnimPrgress is for timer to be animated
                                timerBone.getWorldY() + product.y - scale * animProgress * font.getHeight() / 2, scale * animProgress);
                }

                // The chance label is centred on its bone using the bone's world scale.
                if (chanceBone != null && !unlimitedChances)
                    font.drawScaledTinted(poly, "" + priceLabel, chanceBone.getWorldX() - chanceBone.getWorldScaleX() * font.getStringWidth("" + priceLabel) / 2, chanceBone.getWorldY() - chanceBone.getScaleY() * font.getHeight() / 2, chanceBone.getWorldScaleX(), chanceBone.getWorldScaleY());
            } else if (product.productState == DynamicIAPProduct.State.MINIMIZED) {
                showing = false;
                minimizedButton.draw(poly);
            } else {
                shouldShow = true;
                showing = false;
            }
        } catch (Exception e) {

            // Any drawing error clears showing, so the offer is not reported as covering the
            // screen.
            showing = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * animProgress is never negative in this code, so the check passes every frame. This lets the
     * shrink after minimize finish.
     */
    public void update() {
        if (product.productState == DynamicIAPProduct.State.SHOWING || animProgress >= 0) {
            // Eases animProgress toward targetProgress with factor 0.07, and the result becomes
            // the root bone scale.
            animProgress = com.taltavik.gamemanager.Utility.lerp(animProgress, targetProgress, 0.07f);
            skeleton.skeleton.getRootBone().setScale(animProgress);
            skeleton.updateFrame();
            // Updated after the frame so the touch area matches the bones at their new scale.
            collision.update();
        }
    }

    /**
     * Animation callbacks for the listener set in loadAssets; the offer does not react to them.
     */
    @Override
    public void animationEventOfSkeleton(int trackIndex, float triggerLoopNumber, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

}
