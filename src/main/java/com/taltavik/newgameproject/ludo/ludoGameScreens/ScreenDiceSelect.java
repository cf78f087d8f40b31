/*
 * Builds a scrollable grid of dice skins, with one button for each entry of the dice skin JSON,
 * and lets the player equip a skin, buy it with coins or unlock it through rewarded ads. The
 * screen's Spine skeleton supplies the frame, the scroll bone and one grid bone per button. Each
 * DiceSelectButton places its own skeleton on its grid bone on every update. Touch handling
 * separates drags from taps: drags feed scrollVelocity, which update applies through updateScroll,
 * and short taps either start the back animation or start a button's press animation. Purchases
 * happen only when a press animation completes, in the button's animationStateCompleteOfSkeleton.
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
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.GamePlaySkin;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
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

public class ScreenDiceSelect extends Screen {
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
     * -999 means no pointer is tracked. Only the first finger down drives scrolling until it
     * lifts, and onEnter restores this value.
     */
    public int touchPointer = -999;
    public float scrollVelocity = 0;
    /**
     * Fraction handed to Utility.lerp on every update to ease scrollVelocity toward zero.
     */
    public float scrollFriction = 0.06f;

    public ScreenDiceSelect(int id, GameView gameView) {
        super(id, gameView);
        this.name = "ScreenDiceSkinSelect";
        BitmapCacher.loadDiceUnlockBg();
        skeleton = new SpineSkeleton(this, BitmapCacher.diceUnlockBgSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        initBones();
        buttons = new ArrayList();

        try {
            // Remote config JSON is used when it is loaded; otherwise the bundled file is read.
            // Entries are keyed "1" to "n", where n is the number of keys, so keys must run
            // without gaps: with keys "1", "2" and "4" the length is 3, reading "3" throws, and
            // the catch below keeps only the buttons built so far.
            JSONObject jsonObject = RemoteConfigReader.diceSkinsJson != null ? RemoteConfigReader.diceSkinsJson : new JSONObject(LoadResources.readText("jsonFiles/diceSkins.json"));
            int numberOfSkins = jsonObject.length();
            for (int i = 0; i < numberOfSkins; i++) {
                JSONObject jsnObj = jsonObject.getJSONObject("" + (i + 1));
                // Cost and ad count are read as strings and parsed, and a missing key gives 0. A
                // non-numeric value throws NumberFormatException, which ends the loop the same
                // way.
                int price = jsnObj.has("cost") ? Integer.parseInt(jsnObj.getString("cost")) : 0;
                int adsRequired = jsnObj.has("numberOfAdsRequiredToWatch") ? Integer.parseInt(jsnObj.getString("numberOfAdsRequiredToWatch")) : 0;
                GamePlaySkin skin = new GamePlaySkin(jsnObj.getString("ID"), jsnObj.getString("displayName"), price, 2, adsRequired);
                // Button i anchors to bone "grid" + (i + 1) of the screen skeleton, so that
                // skeleton needs at least as many grid bones as there are skins.
                buttons.add(new DiceSelectButton(skin, skeleton.skeleton.findBone("grid" + (i + 1))));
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
        // Buttons draw before the screen skeleton, so the skeleton rendered next covers any part
        // of a button where the two overlap.
        for (int i = 0; i < buttons.size(); i++) {
            ((DiceSelectButton)buttons.get(i)).draw(batch);
        }
        SpineSkeleton.render(batch, this.skeleton.skeleton);
        // The heading's X is the bone X minus half the text width scaled by the bone. Y works the
        // same way using the font height.
        nameFont.drawCentered(batch, "DICE", headingBone.getWorldX() - nameFont.getStringWidth("DICE") / 2 * headingBone.getWorldScaleX(), headingBone.getWorldY() - (nameFont.getHeight() / 2) * headingBone.getWorldScaleY(), headingBone.getWorldScaleX(), headingBone.getWorldScaleY());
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
        // A second finger pressed while one is already tracked is ignored.
        if (touchPointer != -999) return;
        touchPointer = pointer;
        lastTouchY = y;
        dragDistance = 0;
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // Only the tracked pointer's release can end a drag. If it moved more than 10 units in
        // total, the release counts as a scroll and not a tap. A release from any other pointer
        // goes straight to tap handling.
        if (touchPointer == pointer) {
            touchPointer = -999;
            if (dragDistance > 10) return;
        }
        if (collision.getCollidedBoxName(x, y).equals("back_box")) {
            // Starts the back animation only once. The screen leaves when that animation
            // completes.
            if (skeleton.currentAnimation != BACK_PRESS_ANIM) {
                skeleton.setAnimation(BACK_PRESS_ANIM, false);
            }
        }
        for (int i = 0; i < buttons.size(); i++) {
            // Taps outside the band between the top bone and 20 units short of the bottom bone
            // never reach the buttons, so buttons scrolled out of that band can't be pressed.
            if (y > topBone.getWorldY() && y < bottomBone.getWorldY() - 20) {
                ((DiceSelectButton)buttons.get(i)).onHover(x, y);
            }
        }
    }

    private void dragScroll(int x, int y) {
        // Velocity moves halfway toward the distance covered since the last drag event, which
        // smooths jitter.
        scrollVelocity = Utility.lerp(scrollVelocity, y - lastTouchY, 0.5f);
        lastTouchY = y;
        // A step above 100 is not added to dragDistance, while negative steps are added by their
        // size. For example, smoothed steps of 4, -5 and 3 add up to 12, which is more than 10, so
        // the release scrolls instead of tapping.
        if (scrollVelocity > 100) return;
        dragDistance += (int) Math.abs(scrollVelocity);
    }

    /**
     * The first and last buttons set the scroll limits; with no buttons nothing scrolls.
     */
    private void updateScroll() {
        if (buttons.size() == 0) return;
        DiceSelectButton firstButton = (DiceSelectButton) buttons.get(0);
        DiceSelectButton lastButton = (DiceSelectButton) buttons.get(buttons.size() - 1);
        // The limits come from the collision boxes of the first and last buttons, which update
        // refreshed earlier in this frame.
        float scrollTopLimit = DiceSelectButton.getCollision(firstButton).getTop();
        float scrollBottomLimit = DiceSelectButton.getCollision(lastButton).getBottom();

        // A move is refused if it would carry the first button's top past the top bone, or the
        // last button's bottom past the bottom bone. For example, a top limit of 300 plus a
        // velocity of 8 gives 308, which is more than a top bone at 305, so nothing moves. The
        // early return also skips friction, so the velocity stays at 8 until a drag changes it.
        if (scrollVelocity > 0 && scrollTopLimit + scrollVelocity > topBone.getWorldY()) return;
        if (scrollVelocity < 0 && scrollBottomLimit + scrollVelocity < bottomBone.getWorldY()) return;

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
        // After the enter animation the screen loops idle. When the back animation finishes, it
        // calls gameView.showScreen with null and false.
        if (i == ENTER_ANIM) {
            skeleton.setAnimation(IDLE_ANIM, true);
        } else if (i == BACK_PRESS_ANIM) {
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
        // Buttons update before the screen skeleton below them, so they read grid bone positions
        // posed in the previous frame.
        for (int i = 0; i < buttons.size(); i++) {
            ((DiceSelectButton)buttons.get(i)).update();
        }
        // The skeleton is re-centered every frame so the layout follows the current world size.
        skeleton.skeleton.setPosition(GameManager.worldWidth / 2.0f, GameManager.worldHeight / 2.0f);
        skeleton.updateFrame();
        collision.update();
        // Scrolling runs last. It reads button collisions refreshed above, and the moved bone
        // shows up on the next pose.
        updateScroll();
    }

    @Override
    public void onResize(int width, int height) {

    }

    @Override
    public void onEnter() {
        for (int i = 0; i < buttons.size(); i++) {
            ((DiceSelectButton)buttons.get(i)).reset();
        }
        // Touch and velocity state are cleared, but moveBone is not, so the scroll offset carries
        // over to the next visit.
        lastTouchY = 0;
        dragDistance = 0;
        touchPointer = -999;
        scrollVelocity = 0;
        // The screen skeleton goes straight to idle. The ENTER_ANIM branch of the completion
        // handler only runs if something else starts that animation.
        skeleton.setAnimation(IDLE_ANIM, true);
    }

    @Override
    public void deallocate() {

    }

    /**
     * One grid cell: its own skeleton, a preview skeleton of the dice skin, the price or
     * ad-progress label and the name. It listens both to its skeleton's animations and to
     * rewarded-ad events for its skin.
     */
    public class DiceSelectButton implements AnimationEventListener, AdEventListener {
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

        public DiceSelectButton(GamePlaySkin skin, Bone anchorBone) {
            BitmapCacher.loadDiceUnlock();
            this.anchorBone = anchorBone;
            this.skin = skin;
            enterAnim = PlatformService.hashString("enter");
            exitAnim = PlatformService.hashString("exit");
            pressAnim = PlatformService.hashString("press");
            // This can run before the skeleton exists because here it only sets idleAnim.
            chooseIdleAnim(skin);

            skeleton = new SpineSkeleton(this, BitmapCacher.diceUnlockSkeleton);
            collision = new CollisionSpine(skeleton.skeleton);
            productBone = skeleton.skeleton.findBone("product");
            // Preview assets come from a folder named after the skin id, scaled by the "diceScale"
            // entry of the scale config.
            SkeletonResources resources = new SkeletonResources("Images/GameObjects/dice/" + skin.id, Float.parseFloat(( String ) BitmapCacher.scaleConfig.get("diceScale")));
            previewSkeleton = new SpineSkeleton(this, resources);
            previewSkeleton.setAnimation(PlatformService.hashString("guiIdle"), true);
            coinBone = skeleton.skeleton.findBone("coin");

            nameBone = skeleton.skeleton.findBone("name");
        }

        private void chooseIdleAnim(GamePlaySkin skin) {
            // There are three states: the equipped skin loops selected_idle, an owned but
            // unequipped skin loops select_idle, and a locked skin loops price_idle.
            if (skin.isUnlocked()) {
                if (PlayerDataLudoGame.getEquippedDiceSkin().equals(skin.id)) {
                    idleAnim = PlatformService.hashString("selected_idle");
                } else {
                    idleAnim = PlatformService.hashString("select_idle");
                }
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
                // Pressing an owned skin that isn't equipped calls applyUnlock. Pressing the
                // equipped skin changes nothing.
                if (skin.isUnlocked()) {
                    if (!PlayerDataLudoGame.getEquippedDiceSkin().equals(skin.id))
                        skin.applyUnlock();
                } else {
                    // Ad-unlocked skins open a rewarded ad with this button as the listener.
                    // Progress is counted in onAdShown, not here.
                    if(skin.adsRequired!=0) {
                        Game.showRewardedAd("skin_" + skin.id, this, "skin_" + skin.id);
                    }
                    else {
                        int price = skin.cost;
                        // The balance is truncated to int before the compare. Debug.debugMode skips
                        // the balance check, but the price is still spent.
                        if (price <= (int) PlayerWallet.getBalance(1) || Debug.debugMode) {
                            PlayerWallet.spend(price, 1);
                            SoundManager.playSoundSimple(153, false);
                            skin.unlockAndSave();
                            skin.applyUnlock();
                            ScoreManager.logCurrencySink("Board_" + skin.id, price, "NA", "NA");
                        }
                        else {
                            SoundManager.playSoundSimple(152, false);
                            PlatformService.showOkDialogChecked("Insufficient Coins", "Not enough coins to unlock this skin");
                        }
                    }
                }
                // Recomputed because the purchase above may have changed the skin's state, then
                // looped.
                chooseIdleAnim(skin);
                skeleton.setAnimation(idleAnim, true);
            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int i, int j) {

        }

        public static CollisionSpine getCollision(DiceSelectButton diceSelectButton) {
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
            // Locked skins show ad progress when they need ads and the coin price otherwise. Owned
            // skins show neither label.
            if(!skin.isUnlocked()) {
                if(skin.adsRequired!=0){
                    getBlueFont(ScreenDiceSelect.this).drawCenteredScaled(batch, "^ " + skin.adsWatched + "/" + skin.adsRequired, coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getWorldScaleX());
                } else {
                    getBlueFont(ScreenDiceSelect.this).drawCenteredScaled(batch, "~ " + skin.cost, coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getWorldScaleX());
                }
            }
            getNameFont(ScreenDiceSelect.this).drawCenteredScaled(batch, "" + skin.displayName, nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getWorldScaleX());
        }

        /**
         * Starts the press animation only when the point is inside this button and it isn't
         * already pressing, so repeated taps don't restart it.
         */
        public void onHover(float x, float y) {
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
            // The counter is saved after every shown ad. For example, with adsRequired 3, the
            // third shown ad makes adsWatched 3, which is at least 3, so the skin unlocks and is
            // applied.
            skin.adsWatched++;
            skin.saveAdsWatched();
            if(skin.adsWatched>=skin.adsRequired){
                skin.unlockAndSave();
                skin.applyUnlock();
            }
        }

        @Override
        public void onAdClosed() {

        }

        public void update() {
            // Re-evaluated every frame so the idle follows changes made elsewhere. After another
            // button equips its skin, this button's current selected_idle no longer equals the new
            // idleAnim, select_idle, so the check below switches it.
            chooseIdleAnim(skin);

            if (skeleton.currentAnimation!=enterAnim && skeleton.currentAnimation!=exitAnim && skeleton.currentAnimation!=pressAnim && skeleton.currentAnimation!=idleAnim) {
                skeleton.setAnimation(idleAnim, true);
            }
            // Following the grid bone is what makes scrolling move the button.
            skeleton.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
            skeleton.updateFrame();
            collision.update();

            // The preview is placed and scaled from the product bone after the updateFrame above,
            // so it uses this frame's pose.
            previewSkeleton.skeleton.setPosition(productBone.getWorldX(), productBone.getWorldY());
            previewSkeleton.skeleton.getRootBone().setScale(productBone.getWorldScaleX());
            previewSkeleton.updateFrame();
        }
    }
    
    /**
     * Inner buttons reach the outer screen's fonts through these accessors.
     */
    public static GameFont getNameFont(ScreenDiceSelect screenDiceSelect) {
        return screenDiceSelect.nameFont;
    }
    public static GameFont getBlueFont(ScreenDiceSelect screenDiceSelect) {
        return screenDiceSelect.blueFont;
    }
}
