/*
 * Shows a board-skin shop as a vertically scrolling list of Spine buttons, one per skin. The
 * constructor reads skin definitions from the remote config JSON or the bundled file and binds
 * each button to a gridN bone of the screen skeleton. One pointer at a time is captured: dragging
 * feeds a smoothed scroll velocity, and a release counts as a tap only if the drag stayed small. A
 * tap on the back box or on a button only starts an animation; the actual action (leaving,
 * equipping, buying or showing an ad) runs when that animation completes. Each update refreshes
 * the buttons, advances the screen skeleton and then applies the scroll to the move bone.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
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
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

import org.json.JSONObject;

public class ScreenBoardSkinSelect extends Screen
{
    public SpineSkeleton skeleton;
    public Bitmap background;

    public CollisionSpine collision;
    public Bone moveBone;
    public Bone topBone;
    public Bone bottomBone;
    public Bone bgBone;
    /**
     * Filled in JSON key order "1" to "n"; applyScroll treats the first entry as the top of the
     * list and the last as the bottom.
     */
    public ArrayList<DiceSelectButton>buttons;
    /**
     * Pointer y from the previous drag event, used to compute the per-event delta.
     */
    public int lastY;
    /**
     * Sum of absolute smoothed velocities since the press; more than 10 makes the release a drag
     * instead of a tap.
     */
    public int dragTotal;
    // -999 means no pointer is being tracked
    public int touchedPointer=-999;
    /**
     * Per-event movement whose sign follows the change in pointer y; applyScroll subtracts it from
     * the move bone's y.
     */
    public float scrollVelocity=0f;
    /**
     * Weight passed to lerp toward zero on each update that applies scroll, slowing the list after
     * release.
     */
    public  float damping=0.06f;

    /**
     * Animation ids are name hashes, compared against skeleton.currentAnimation.
     */
    public static final int ANIM_ENTER = PlatformService.hashString("enter");
    public static final int ANIM_IDLE = PlatformService.hashString("idle");
    public static final int ANIM_BACK_PRESS  = PlatformService.hashString("backPress");
    public GameFont nameFont;
    public GameFont blueFont;


    public ScreenBoardSkinSelect(int screenTitle, GameView gameView) {
        super(screenTitle, gameView);

        name = "ScreenBoardSkinSelect";

        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/themeUnlockBg_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("themeScreenScale")));

        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);

        bindBones();
        buttons = new ArrayList<>();
        try {
            // Remote config takes priority; the bundled JSON file is read only when no remote
            // object is set.
            JSONObject json = RemoteConfigReader.boardSkinsJson;
            if (json == null) {
                 json = new JSONObject(LoadResources.readText("jsonFiles/boardSkins.json"));
            }
            // Keys must run "1" to size with no gaps; a missing key throws and is caught below,
            // keeping the buttons built so far.
            int size = json.length();
            for (int i = 0; i < size; i++) {
                JSONObject skinJso = json.getJSONObject("" + (i + 1));
                // cost and numberOfAdsRequiredToWatch are stored as strings and parsed; an absent
                // field means 0. The type passed as 1 is what refresh checks before setting the
                // product attachment.
                int cost = skinJso.has("cost") ? Integer.parseInt(skinJso.getString("cost")) : 0;
                int adsRequired = skinJso.has("numberOfAdsRequiredToWatch") ? Integer.parseInt(skinJso.getString("numberOfAdsRequiredToWatch")) : 0;
                GamePlaySkin skin = new GamePlaySkin(skinJso.getString("ID"), skinJso.getString("displayName"), cost, 1, adsRequired);
                // The button reads this bone's world position on each refresh to place itself.
                DiceSelectButton btn = new DiceSelectButton(skin, skeleton.skeleton.findBone("grid" + (i + 1)));
                buttons.add(btn);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }


        background = new Bitmap("Images/GUI/themeUnlockBg_skeleton/middleBg.png");
        try {
             nameFont = new GameFont("fonts/ludo/nameFont/fonts");
             blueFont = new GameFont("fonts/ludo/blueFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bones are looked up by name once; applyScroll uses top, bottom and move, and paint uses bg.
     */
    private void bindBones() {
        this.moveBone= skeleton.skeleton.findBone("move");
        this.topBone=skeleton.skeleton.findBone("top");
        this.bottomBone=skeleton.skeleton.findBone("bottom");
        this.bgBone=skeleton.skeleton.findBone("bg");
    }





    public void doCommand(String command) {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onResume() {

    }


    @Override
    public void pointerMoved(int x, int y) {

    }

    /**
     * Smooths the velocity toward the latest y delta with weight 0.5. When the smoothed value is
     * above 100 the event is not added to dragTotal, though lastY is still updated.
     */
    private void onDrag(int x,int y){
        scrollVelocity=Utility.lerp(scrollVelocity,(y-lastY),0.5f);
        lastY=y;
        if(scrollVelocity>100){
            return;
        }
        dragTotal+=Math.abs(scrollVelocity);
    }

    /**
     * Moves the list unless doing so would push the first button's top above the top bone or the
     * last button's bottom below the bottom bone. Velocity decays only when the move is applied.
     */
    private void applyScroll(){
        if(buttons.size()==0){
            return;
        }
        if(scrollVelocity>0&&buttons.get(0).collision.getTop()+scrollVelocity>topBone.getWorldY()){
        return;
        }
        else if(scrollVelocity<0&&buttons.get(buttons.size()-1).collision.getBottom()+scrollVelocity<bottomBone.getWorldY()){
            return;
        }
        moveBone.setY(moveBone.getY()-scrollVelocity);
        scrollVelocity=Utility.lerp(scrollVelocity,0,damping);

    }



    @Override
    public void keyPressed(int key) {

    }

    @Override
    public void keyReleased(int keyAction) {

    }

    @Override
    public void pointerDragged(int pointer,int x, int y) {
        // Only the captured pointer scrolls; other fingers are ignored.
        if(touchedPointer==pointer)
            onDrag(x,y);
    }

    @Override
    public void pointerPressed(int pointer,int x, int y) {
        // The first pointer down is captured and its drag state reset; later pointers do not
        // replace it until it is released.
        if(touchedPointer==-999){
            touchedPointer=pointer;
            lastY=y;
            dragTotal=0;
        }
    }

    @Override
    public void pointerReleased(int pointer,int x, int y) {
        // A release from a pointer other than the captured one skips the drag check and is treated
        // as a tap.
        if(touchedPointer==pointer){
           touchedPointer=-999;
            if(dragTotal>10){
                return;
            }
        }


        // Starts the back animation once; the screen is closed when it completes in
        // animationStateCompleteOfSkeleton.
        if (collision.getCollidedBoxName(x, y).equals("back_box")) {
            if (skeleton.currentAnimation != ANIM_BACK_PRESS) {
                skeleton.setAnimation(ANIM_BACK_PRESS, false);
            }
        }

        for (int i = 0; i < buttons.size(); i++) {
            // Taps reach buttons only between the top bone and 20 units above the bottom bone.
            if(y>topBone.getWorldY()&&y<bottomBone.getWorldY()-20){
                ((DiceSelectButton)buttons.get(i)).onPress(x,y);
            }
        }
    }


    @Override
    public void update() {
        // Buttons are refreshed before the screen skeleton updates, so they read grid bone
        // positions from the previous update's pose.
        for (int i = 0; i < buttons.size(); i++) {
            ((DiceSelectButton)buttons.get(i)).refresh();
        }
        skeleton.skeleton.setPosition(GameManager.worldWidth / 2f, GameManager.worldHeight / 2f);
        skeleton.updateFrame();
        collision.update();
        applyScroll();
    }

    @Override
    public void paint(PolygonSpriteBatch g) {

        // Drawn first so the skeleton and buttons appear on top of it.
        Bitmap.drawBitmap(g,background,bgBone.getWorldX()- (background.getWidth() / 2f),bgBone.getWorldY()- (background.getHeight() / 2f));
        SpineSkeleton.render(g, skeleton.skeleton);
        for (int i = 0; i < buttons.size(); i++) {
            ((DiceSelectButton)buttons.get(i)).render(g);
        }

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g) {

    }

    @Override
    public void onUserSelection(int eventType, int gameState, String[] message) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // enter is followed by a looping idle; completing backPress closes this screen via
        // showScreen.
        if (animationId == ANIM_ENTER) {
            skeleton.setAnimation(ANIM_IDLE, true);
        } else if (animationId == ANIM_BACK_PRESS) {
            gameView.showScreen(null, false);
        }
    }

    @Override
    public void onEnter() {
        // Resets all drag and capture state so nothing carries over from an earlier visit; the
        // screen skeleton goes straight to idle while each button plays enter.
        for (int i = 0; i < buttons.size(); i++) {
            ((DiceSelectButton)buttons.get(i)).playEnter();
        }
        lastY=0;
        dragTotal=0;
        touchedPointer=-999;
        scrollVelocity=0f;

        skeleton.setAnimation(ANIM_IDLE, true);
    }

    @Override
    public void deallocate() {

    }

    /**
     * One skin card with its own skeleton. A tap plays press, and on completion it equips, buys or
     * requests a rewarded ad, receiving ad callbacks through AdEventListener.
     */
    public class DiceSelectButton implements AnimationEventListener, AdEventListener {
        public GamePlaySkin skin;
        /**
         * Looping idle animation picked by updateState from the skin's status.
         */
        public int stateAnim;
        public int enterAnim;
        public int exitAnim;
        public int pressAnim;
        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        public Bone productBone;
        public Bone gridBone;

        public Bone coinBone;
        public Bone nameBone;
        public DiceSelectButton(GamePlaySkin skin, Bone gridBone) {
            // Called before themeUnlockSkeleton is used to build this button's skeleton.
            BitmapCacher.loadThemeUnlock();
            this.gridBone=gridBone;
            this.skin=skin;
            enterAnim = PlatformService.hashString("enter");
            exitAnim = PlatformService.hashString("exit");
            pressAnim = PlatformService.hashString("press");
            updateState(skin);
            skeleton = new SpineSkeleton(this, BitmapCacher.themeUnlockSkeleton);
            collision = new CollisionSpine(skeleton.skeleton);
            productBone = skeleton.skeleton.findBone("product");
            coinBone = skeleton.skeleton.findBone("coin");
            nameBone = skeleton.skeleton.findBone("name");
        }
        /**
         * Three states: unlocked and equipped shows selected_idle, unlocked otherwise shows
         * select_idle, and locked shows price_idle.
         */
        public final void updateState(GamePlaySkin skin) {
            if (skin.isUnlocked()) {
                String skinId = PlayerDataLudoGame.getEquippedBoardSkin();
                if (skinId.equals(skin.id))
                    stateAnim = PlatformService.hashString("selected_idle");
                else
                    stateAnim = PlatformService.hashString("select_idle");
            } else
                stateAnim = PlatformService.hashString("price_idle");
        }

        @Override
        public void animationEventOfSkeleton(int animationNameHash, float trackTime, String eventName) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int animationNameHash) {

            if (animationNameHash == enterAnim) {
                skeleton.setAnimation(stateAnim, true);
            } else if (animationNameHash == pressAnim) {
                // An unlocked skin that is not equipped gets applyUnlock; pressing the equipped
                // one changes nothing.
                if (this.skin.isUnlocked()) {
                    String skinId = PlayerDataLudoGame.getEquippedBoardSkin();
                    if (!skinId.equals(skin.id)) {
                        this.skin.applyUnlock();
                    }
                } else {

                    // Ad-gated skins request a rewarded ad with this button as listener; progress
                    // is counted later in onAdShown.
                    if (skin.adsRequired != 0) {
                        Game.showRewardedAd("emoji_" + skin.id, this, "emoji_" + skin.id);
                    } else {
                        int cost = this.skin.cost;
                        // Compares the cost with the int balance of currency 1; debug mode skips
                        // the check.
                        if (cost > (int) PlayerWallet.getBalance(1) && !Debug.debugMode) {
                            SoundManager.playSoundSimple(152, false);
                            PlatformService.showOkDialogChecked("Insufficient Coins", "Not enough coins to unlock this theme");


                        } else {
                            // A locked skin with cost 0 and no ads does nothing on press. For a
                            // paid skin the coins are spent before unlocking, applying and logging
                            // the sink.
                            if (skin.cost != 0) {
                                PlayerWallet.spend(cost, 1);
                                SoundManager.playSoundSimple(153, false);
                                this.skin.unlockAndSave();
                                this.skin.applyUnlock();
                                ScoreManager.logCurrencySink("Dice_"+ skin.id, cost, "NA", "NA");
                            }
                        }
                    }
                }
                // The state is recomputed after the action so the idle matches the new status; ad
                // results arriving later are picked up by refresh.
                updateState(this.skin);
                skeleton.setAnimation(stateAnim, true);
            }
        }

        public void playEnter() {
            skeleton.setAnimation(enterAnim, false);
        }


        public void render(PolygonSpriteBatch g) {
            SpineSkeleton.render(g, skeleton.skeleton);
            collision.paint(g, Point.ZERO);
            // Locked skins show a label: a countdown to the free offer's end when cost and ads are
            // both 0, ads watched over ads required when ads apply, otherwise the cost.
            if (!skin.isUnlocked()) {
                if (skin.cost == 0 && skin.adsRequired == 0) {
                    // Milliseconds left until the free offer's end time.
                    long time = LudoMenuView.freeOfferEndTime - System.currentTimeMillis();
                    ScreenBoardSkinSelect.getBlueFont(ScreenBoardSkinSelect.this).draw(g, "" + Time.formatDuration(time), coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getWorldScaleX());

                }
                else if(skin.adsRequired!=0){
                    ScreenBoardSkinSelect.getBlueFont(ScreenBoardSkinSelect.this).draw(g, "^ "+skin.adsWatched+"/"+skin.adsRequired, coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getWorldScaleX());
                }
                else {
                    ScreenBoardSkinSelect.getBlueFont(ScreenBoardSkinSelect.this).draw(g, "~ "+ skin.cost, coinBone.getWorldX(), coinBone.getWorldY(),coinBone.getWorldScaleX());
                }
            }
            ScreenBoardSkinSelect.getNameFont(ScreenBoardSkinSelect.this).draw(g, "" + skin.displayName, nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getWorldScaleX());

        }

        /**
         * Press is not restarted while it is already playing, so repeated taps during the
         * animation are ignored.
         */
        public void onPress(float x, float y) {
            if(collision.isInside(x,y)){
                if (skeleton.currentAnimation != pressAnim) {
                    skeleton.setAnimation(pressAnim, false);
                }

            }
        }

        /**
         * Runs every update. For type-1 skins it sets the product attachment named by the skin id,
         * printing any failure. It keeps enter, exit, press or the current state animation
         * running, and otherwise switches to the state idle. It then moves the card to its grid
         * bone.
         */
        public void refresh() {
            try {
                if (skin.type == 1) {
                    this.skeleton.skeleton.setAttachment("product", skin.id);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            updateState(skin);
            if (skeleton.currentAnimation != enterAnim && skeleton.currentAnimation != exitAnim && skeleton.currentAnimation != pressAnim && skeleton.currentAnimation != stateAnim) {
                skeleton.setAnimation(stateAnim, true);
            }
            skeleton.skeleton.setPosition(gridBone.getWorldX(), gridBone.getWorldY());
            skeleton.updateFrame();
            collision.update();
            // Free-offer handling for the fort skin while it is locked: it is unlocked when
            // already equipped, saved as unlocked with a sound once the offer expires, and locked
            // otherwise.
            if(LudoMenuView.showFreeTimer && skin.id.equals("fort") && !skin.isUnlocked()) {
                if ( PlayerDataLudoGame.getEquippedBoardSkin().equals("fort") ) {
                    skin.unlock();
                } else if (LudoMenuView.isFreeOfferExpired()) {
                    SoundManager.playSoundSimple(337, false);
                    skin.unlockAndSave();
                }  else {
                    skin.lock();
                }
            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int animationNameHash, int repeatCount) {

        }

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdFailed() {

        }

        @Override
        public void onAdShown() {
            // Each shown ad increments and saves the watched count; reaching the required count
            // unlocks and saves the skin.
            skin.adsWatched++;
            skin.saveAdsWatched();
            if (skin.adsWatched >= skin.adsRequired) {
                skin.unlockAndSave();
            }
        }

        @Override
        public void onAdClosed() {

        }
    }

    /**
     * Static accessors that the inner button calls with ScreenBoardSkinSelect.this to reach the
     * outer screen's fonts.
     */
    public static GameFont getBlueFont(ScreenBoardSkinSelect s) {
        return s.blueFont;
    }

    public static GameFont getNameFont(ScreenBoardSkinSelect s) {
        return s.nameFont;
    }
}
