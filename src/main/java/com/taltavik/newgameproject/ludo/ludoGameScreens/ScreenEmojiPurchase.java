/*
 * Shows a scrollable grid of emojis for sale, reusing the dice unlock skeletons and layout, and
 * lets the player buy each one with coins or unlock it by watching rewarded ads. Entries that cost
 * nothing and need no ads are left out, and the rest fill grid bones in order. Drags set
 * scrollVelocity, and update moves the scroll bone within limits set by the first and last
 * buttons. A short tap starts the back animation or a button's press animation. Unlocking happens
 * when that press animation completes, or in onAdShown once enough ads have been shown.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.GamePlaySkin;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

import org.json.JSONObject;

public class ScreenEmojiPurchase extends Screen {
    public SpineSkeleton skeleton;
    public static final int ENTER_ANIM = PlatformService.hashString("enter");
    public static final int IDLE_ANIM = PlatformService.hashString("idle");
    public static final int BACK_PRESS_ANIM = PlatformService.hashString("backPress");
    public CollisionSpine collision;
    public ArrayList buttons;
    public Bitmap background;
    public GameFont nameFont;
    public GameFont blueFont;
    public Bone moveBone;
    public Bone topBone;
    public Bone bottomBone;
    public Bone bgBone;
    public Bone headingBone;
    public int lastTouchY;
    public int dragDistance;
    /**
     * -999 marks that no pointer is tracked, so only one finger scrolls at a time.
     */
    public int touchPointer = -999;
    public float scrollVelocity = 0;
    public float scrollFriction = 0.06f;

    public ScreenEmojiPurchase(int id, GameView gameView) {
        super(id, gameView);
        this.name = "ScreenEmojiSkinSelect";
        BitmapCacher.loadDiceUnlockBg();
        skeleton = new SpineSkeleton(this, BitmapCacher.diceUnlockBgSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        initBones();
        buttons = new ArrayList();

        try {
            // Remote config JSON is used when it is loaded; otherwise the bundled file is read.
            // Keys "1" to "n" are read in order, and a gap or a non-numeric value throws into the
            // catch, which stops adding buttons.
            JSONObject jsonObject = RemoteConfigReader.emojiJson != null ? RemoteConfigReader.emojiJson : new JSONObject(LoadResources.readText("jsonFiles/emojis.json"));
            int numberOfSkins = jsonObject.length();
            // Kept separate from i so grid bones fill without gaps when entries are skipped. For
            // example, if entry 1 is free and entry 2 is priced, entry 2 takes grid1.
            int itemIndex  = 0;
            for (int i = 0; i < numberOfSkins; i++) {
                JSONObject jsnObj = jsonObject.getJSONObject("" + (i + 1));
                int price = jsnObj.has("cost") ? Integer.parseInt(jsnObj.getString("cost")) : 0;
                int adsRequired = jsnObj.has("numberOfAdsRequiredToWatch") ? Integer.parseInt(jsnObj.getString("numberOfAdsRequiredToWatch")) : 0;
                // An emoji with no price and no ads is not listed.
                if(adsRequired==0 && price==0) continue;
                GamePlaySkin skin = new GamePlaySkin(jsnObj.getString("ID"), jsnObj.getString("displayName"), price, 3, adsRequired);
                Bone tempBone = skeleton.skeleton.findBone("grid" + (itemIndex + 1));
                // When the grid bones run out, the dialog is shown and the entry is skipped.
                // Because itemIndex doesn't advance, every later listed entry shows the dialog
                // again.
                if(tempBone==null){
                    PlatformService.showOkDialogChecked("ERROR","Emoji Purchase Bones are less than emoji that are available to buy! Assign it to Animator :p ");
                    continue;
                }
                buttons.add(new EmojiSelectButton(skin, tempBone));
                itemIndex++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        background = BitmapCacher.diceUnlockMiddleBg;
        try {
            nameFont = new GameFont("fonts/ludo/nameFont/fonts");
            blueFont = new GameFont("fonts/ludo/blueFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initBones() {
        Skeleton skeleton = this.skeleton.skeleton;
        moveBone = skeleton.findBone("move");
        topBone = skeleton.findBone("top");
        bottomBone = skeleton.findBone("bottom");
        bgBone = skeleton.findBone("bg");
        headingBone = skeleton.findBone("heading");
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        Bitmap.drawBitmap(batch, background, bgBone.getWorldX() - background.getWidth() / 2.0f, bgBone.getWorldY() - background.getHeight() / 2.0f);
        // Buttons draw first, then the screen skeleton over them, then the heading text.
        for (int i = 0; i < buttons.size(); i++) {
            ((EmojiSelectButton)buttons.get(i)).draw(batch);
        }
        SpineSkeleton.render(batch, this.skeleton.skeleton);
        nameFont.drawCentered(batch, "EMOJIS", headingBone.getWorldX() - nameFont.getStringWidth("EMOJIS") / 2 * headingBone.getWorldScaleX(), headingBone.getWorldY() - (nameFont.getHeight() / 2) * headingBone.getWorldScaleY(), headingBone.getWorldScaleX(), headingBone.getWorldScaleY());
    }

    @Override
    public void onPause() {

    }

    @Override
    public void pointerDragged(int i, int x, int y) {
        if (touchPointer == i) dragScroll(x, y);
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        // A press is ignored while another pointer is being tracked.
        if (touchPointer != -999) return;
        touchPointer = pointer;
        lastTouchY = y;
        dragDistance = 0;
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // A tracked release that moved more than 10 units counts as a scroll. A release from any
        // other pointer still goes on to tap handling.
        if (touchPointer == pointer) {
            touchPointer = -999;
            if (dragDistance > 10) return;
        }
        if (collision.getCollidedBoxName(x, y).equals("back_box")) {
            if (skeleton.currentAnimation != BACK_PRESS_ANIM) {
                skeleton.setAnimation(BACK_PRESS_ANIM, false);
            }
        }

        for (int i = 0; i < buttons.size(); i++) {
            // Only taps between the top bone and 20 units short of the bottom bone are passed to
            // the buttons.
            if (y > topBone.getWorldY() && y < bottomBone.getWorldY() - 20) {
                ((EmojiSelectButton)buttons.get(i)).onHover(x, y);
            }
        }
    }

    private void dragScroll(int x, int y) {
        scrollVelocity = Utility.lerp(scrollVelocity, y - lastTouchY, 0.5f);
        lastTouchY = y;
        // Steps above 100 aren't added to dragDistance, but negative steps are added by their
        // size. For example, steps of -6 and 7 add up to 13, so the release scrolls.
        if (scrollVelocity > 100) return;
        dragDistance += (int) Math.abs(scrollVelocity);
    }

    private void updateScroll() {
        // With no buttons there are no limits to test, so nothing scrolls.
        if (buttons.size() == 0) return;
        EmojiSelectButton firstButton = (EmojiSelectButton) buttons.get(0);
        EmojiSelectButton lastButton = (EmojiSelectButton) buttons.get(buttons.size() - 1);
        float scrollTopLimit = EmojiSelectButton.getCollision(firstButton).getTop();
        float scrollBottomLimit = EmojiSelectButton.getCollision(lastButton).getBottom();

        // For example, a bottom limit of 900 with a velocity of -12 gives 888; if that is below a
        // bottom bone at 890, the move is refused. The early return also skips friction, so the
        // velocity stays at -12.
        if (scrollVelocity > 0 && scrollTopLimit + scrollVelocity > topBone.getWorldY()) return;
        if (scrollVelocity < 0 && scrollBottomLimit + scrollVelocity < bottomBone.getWorldY()) return;

        // Otherwise the scroll bone moves against the velocity's sign, and friction then eases the
        // velocity toward zero.
        moveBone.setY(moveBone.getY() - scrollVelocity);
        scrollVelocity = Utility.lerp(scrollVelocity, 0, scrollFriction);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void keyReleased(int i) {

    }

    @Override
    public void keyPressed(int i) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        if (i == ENTER_ANIM) {
            skeleton.setAnimation(IDLE_ANIM, true);
        } else if (i == BACK_PRESS_ANIM) {
            // A finished back animation calls gameView.showScreen with null and false.
            gameView.showScreen(null, false);
        }

    }

    public void deactivate() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onUserSelection(int i, int j, String[] strings) {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch batch) {

    }

    @Override
    public void update() {
        // Buttons update before the screen skeleton, so their anchors use the previous frame's
        // grid bone positions.
        for (int i = 0; i < buttons.size(); i++) {
            ((EmojiSelectButton)buttons.get(i)).update();
        }
        skeleton.skeleton.setPosition(GameManager.worldWidth / 2.0f, GameManager.worldHeight / 2.0f);
        skeleton.updateFrame();
        collision.update();
        // Runs after the button collisions were refreshed above, which the scroll limits depend
        // on.
        updateScroll();
    }

    @Override
    public void onResize(int width, int height) {

    }

    @Override
    public void onEnter() {
        // Each reset reloads the skin's saved unlock state and replays the button's enter
        // animation.
        for (int i = 0; i < buttons.size(); i++) {
            ((EmojiSelectButton)buttons.get(i)).reset();
        }
        // Input and velocity are cleared, but the scroll bone keeps its offset between visits.
        lastTouchY = 0;
        dragDistance = 0;
        touchPointer = -999;
        scrollVelocity = 0;
        skeleton.setAnimation(IDLE_ANIM, true);
    }

    @Override
    public void deallocate() {

    }

    /**
     * One grid cell: the shared unlock button skeleton with an emoji preview and a price or
     * ad-progress label. It reacts to its press animation and to rewarded-ad events.
     */
    public class EmojiSelectButton implements AnimationEventListener, AdEventListener {
        public int enterAnim;
        public int pressAnim;
        public int exitAnim;
        public int idleAnim;
        public Bone anchorBone;
        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        public SpineSkeleton previewSkeleton;
        public Bone productBone;
        public Bone coinBone;
        public Bone nameBone;
        public GamePlaySkin skin;

        public EmojiSelectButton(GamePlaySkin skin, Bone anchorBone) {
            BitmapCacher.loadDiceUnlock();
            // Loads the emoji message skeleton used below for the preview.
            BitmapCacher.loadEmojiGUISkeleton();
            this.anchorBone = anchorBone;
            this.skin = skin;
            enterAnim = PlatformService.hashString("enter");
            exitAnim = PlatformService.hashString("exit");
            pressAnim = PlatformService.hashString("press");


            skeleton = new SpineSkeleton(this, BitmapCacher.diceUnlockSkeleton);
            // The button skeleton shows the emojiBox attachment in the diceBox slot.
            skeleton.skeleton.setAttachment("diceBox", "emojiBox");
            // Must follow skeleton creation because the owned state also changes an attachment on
            // it.
            chooseIdleAnim(skin);
            collision = new CollisionSpine(skeleton.skeleton);
            productBone = skeleton.skeleton.findBone("product");
            previewSkeleton = new SpineSkeleton(this, BitmapCacher.emojiMessageSkeleton);
            // The preview animation name is the skin id followed by "_idle".
            previewSkeleton.playAnimation(skin.id+"_idle", true);
            coinBone = skeleton.skeleton.findBone("coin");

            nameBone = skeleton.skeleton.findBone("name");
        }

        private void chooseIdleAnim(GamePlaySkin skin) {
            if (skin.isUnlocked()) {
                // Owned emojis loop purchased_idle and show the purchased attachment; locked ones
                // loop price_idle. Because update calls this every frame, the attachment appears
                // on the frame after an unlock.
                idleAnim = PlatformService.hashString("purchased_idle");
                skeleton.skeleton.setAttachment("buttons", "purchased");
            } else {
                idleAnim = PlatformService.hashString("price_idle");
            }
        }

        @Override
        public void animationEventOfSkeleton(int i, float v, String s) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int i) {
            if (i == enterAnim) {
                skeleton.setAnimation(idleAnim, true);
            } else if (i == pressAnim) {
                // Pressing an owned emoji only replays idle. Locked emojis start either the ad or
                // the coin purchase.
                if (!skin.isUnlocked()) {
                    if (skin.adsRequired != 0) {
                        Game.showRewardedAd("emoji_" + skin.id, this, "emoji_" + skin.id);
                    } else {
                        int price = skin.cost;
                        // Same purchase rule as dice: the balance is truncated to int, and
                        // Debug.debugMode skips only the check.
                        if (price <= (int) PlayerWallet.getBalance(1) || Debug.debugMode) {
                            PlayerWallet.spend(price, 1);
                            SoundManager.playSoundSimple(153, false);
                            // The coin purchase unlocks and saves the emoji but calls nothing to
                            // apply it. The sink is logged with a "Board_" prefix.
                            skin.unlockAndSave();
                            ScoreManager.logCurrencySink("Board_" + skin.id, price, "NA", "NA");
                        } else {
                            SoundManager.playSoundSimple(152, false);
                            PlatformService.showOkDialogChecked("Insufficient Coins", "Not enough coins to unlock this skin");
                        }
                    }
                }
                // Recomputed so a purchase that just succeeded switches the loop to
                // purchased_idle.
                chooseIdleAnim(skin);
                skeleton.setAnimation(idleAnim, true);
            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int i, int j) {

        }

        public static CollisionSpine getCollision(EmojiSelectButton diceSelectButton) {
            return diceSelectButton.collision;
        }

        public void reset() {
            skin.reloadUnlockState();
            skeleton.setAnimation(enterAnim, false);
        }

        public void draw(PolygonSpriteBatch batch) {
            SpineSkeleton.render(batch, skeleton.skeleton);
            SpineSkeleton.render(batch, previewSkeleton.skeleton);
            collision.paint(batch, Point.ZERO);
            // Locked emojis show ad progress or the coin price. No name label is drawn on this
            // button.
            if (!skin.isUnlocked()) {
                if (skin.adsRequired != 0) {
                    getBlueFont(ScreenEmojiPurchase.this).drawCenteredScaled(batch, "^ " + skin.adsWatched + "/" + skin.adsRequired, coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getWorldScaleX());
                } else {
                    getBlueFont(ScreenEmojiPurchase.this).drawCenteredScaled(batch, "~ " + skin.cost, coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getWorldScaleX());
                }
            }
        }

        public void onHover(float x, float y) {
            // The press animation starts only for a point inside this button and not while one is
            // already playing. The purchase runs when it completes.
            if (collision.isInside(x, y)) {
                if (skeleton.currentAnimation != pressAnim) {
                    skeleton.setAnimation(pressAnim, false);
                }
            }
        }

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdFailed() {

        }

        @Override
        public void onAdShown() {
            // Progress is saved after every shown ad. For example, with adsRequired 2, the second
            // ad makes adsWatched 2, which unlocks the emoji.
            skin.adsWatched++;
            skin.saveAdsWatched();
            if (skin.adsWatched >= skin.adsRequired) {
                skin.unlockAndSave();
            }
        }

        @Override
        public void onAdClosed() {

        }

        public void update() {
            // Re-evaluated each frame, so an unlock from an ad switches idleAnim, and the check
            // below then replaces the old loop.
            chooseIdleAnim(skin);

            if (skeleton.currentAnimation!=enterAnim && skeleton.currentAnimation!=exitAnim && skeleton.currentAnimation!=pressAnim && skeleton.currentAnimation!=idleAnim) {
                skeleton.setAnimation(idleAnim, true);
            }
            // Anchoring to the grid bone lets scrolling carry the button.
            skeleton.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
            skeleton.updateFrame();
            collision.update();

            // Placed and scaled from the product bone after the button skeleton's updateFrame, so
            // the preview uses this frame's pose.
            previewSkeleton.skeleton.setPosition(productBone.getWorldX(), productBone.getWorldY());
            previewSkeleton.skeleton.getRootBone().setScale(productBone.getWorldScaleX());
            previewSkeleton.updateFrame();
        }
    }

    /**
     * Lets inner buttons reach the outer screen's blue font.
     */
    public static GameFont getBlueFont(ScreenEmojiPurchase screenDiceSelect) {
        return screenDiceSelect.blueFont;
    }
}
