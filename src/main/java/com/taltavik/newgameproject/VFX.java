/*
 * Runs short-lived Spine skeleton effects (text pop-ups, customer and food effects, coin warnings)
 * as pooled game objects. A createVFX overload takes an instance from the static pool, resets it
 * through the private initialize and adds it to whichever play view is active. From then on,
 * update moves it with an optional bone, a horizontal velocity and any scroll.
 * animationStateComplete notifies the caller and flags the effect for removal, and onDestroy
 * returns it to the pool. initVFXPool must run before any createVFX, because a null pool makes
 * getObject throw.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenWinner;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A pooled GameObject: one instance is reused many times, so each use starts from what the private
 * initialize resets, not from a fresh object.
 */
public class VFX extends GameObject {

    /**
     * The single live "noMoney" effect. While it is set, createVFX refuses further noMoney
     * requests. onDestroy, initVFXPool and _deallocateStatic clear it.
     */
    private static VFX notEnoughMoneyVFX;
    /**
     * Shared pool of VFX instances. It is null until initVFXPool runs and again after either
     * deallocation method.
     */
    public static ObjectPool pool;

    /**
     * Hashed animation names for the text effects; the getRandom methods pick from the arrays
     * built out of these.
     */
    private static final int GOOD = PlatformService.hashString("text_good");
    private static final int NICE = PlatformService.hashString("text_nice");
    private static final int AMAZING = PlatformService.hashString("text_amazing");
    private static final int AWESOME = PlatformService.hashString("text_awesome");
    private static final int BEAUTIFUL = PlatformService.hashString("text_beautiful");
    private static final int GREAT = PlatformService.hashString("text_great");
    private static final int MARVELLEOUS = PlatformService.hashString("text_marvellous");
    private static final int SUPERB = PlatformService.hashString("text_superb");
    private static final int SWEET = PlatformService.hashString("text_sweet");
    private static final int MIRACULOUS = PlatformService.hashString("text_miraculous");
    private static final int WONDERFUL = PlatformService.hashString("text_wonderful");

    public static final int LEVEL_CLEAR_BALOON_START = PlatformService.hashString("levelClear_start");
    public static final int LEVEL_CLEAR_BALOON_LOOP = PlatformService.hashString("levelClear_loop");

    /**
     * Candidate lists for the random pickers. combo2VFX and combo3VFX hold the same five names,
     * and combo4VFX and combo5VFX the same six.
     */
    private static final int[] killVFX = new int[]{NICE, GOOD, SWEET};
    private static final int[] targetReachedVFX = new int[]{AMAZING, AWESOME, BEAUTIFUL, GREAT, MARVELLEOUS, SUPERB};
    private static final int[] combo2VFX = new int[]{SWEET, NICE, GOOD, WONDERFUL, GREAT};
    private static final int[] combo3VFX = new int[]{SWEET, NICE, GOOD, WONDERFUL, GREAT};
    private static final int[] combo4VFX = new int[]{AMAZING, SUPERB, AWESOME, MIRACULOUS, MARVELLEOUS, BEAUTIFUL};
    private static final int[] combo5VFX = new int[]{AMAZING, SUPERB, AWESOME, MIRACULOUS, MARVELLEOUS, BEAUTIFUL};

    /**
     * Animation ids passed to createVFX as vfxID; initialize stores the id as type and plays it
     * through setAnimation.
     */
    public static final int CUSTOMER_ENTRY_1 = PlatformService.hashString("_customerEntry1");
    public static final int CUSTOMER_ENTRY_2 = PlatformService.hashString("_customerEntry2");
    public static final int CUSTOMER_SPAWN = PlatformService.hashString("customerSpawn");
    public static final int CUSTOMER_EXIT = PlatformService.hashString("customerExit");
    public static final int CUSTOMER_EXIT_1 = PlatformService.hashString("_customerExit1");
    public static final int CUSTOMER_EXIT_2 = PlatformService.hashString("_customerExit2");
    public static final int POWER_UP_TAKEN = PlatformService.hashString("_powerupTaken");
    public static final int FIRST_ORDER_TAKEN = PlatformService.hashString("_firstOrderTaken");
    public static final int PLAYER_FAST_RUN_1 = PlatformService.hashString("_fastServeTrail1");
    public static final int PLAYER_FAST_RUN_2 = PlatformService.hashString("_fastServeTrail2");
    public static final int PLAYER_FAST_RUN_3 = PlatformService.hashString("_fastServeTrail3");
    public static final int PLAYER_FAST_RUN_4 = PlatformService.hashString("_fastServeTrail4");
    public static final int PLAYER_FAST_RUN_5 = PlatformService.hashString("_fastServeTrail5");
    public static final int UNLOCK = PlatformService.hashString("unlock");
    public static final int EXCLAMATION = PlatformService.hashString("exclamation");
    public static final int FOOD_SPAWN = PlatformService.hashString("foodSpawn");
    public static final int NOT_ENOUGH_MONEY = PlatformService.hashString("noMoney");
    public static final int FOOD_SERVED = PlatformService.hashString("_foodServed");
    public static final int SMALL_BLAST = PlatformService.hashString("smallBlast");
    public static final int PLAYER_IN = PlatformService.hashString("in");
    public static final int PLAYER_OUT = PlatformService.hashString("out");
    public static final int GO = PlatformService.hashString("go");
    public static final int GLOW = PlatformService.hashString("glowVfx");
    public static final int HUD_STAR_1 = PlatformService.hashString("star_hud1");
    public static final int HUD_STAR_2 = PlatformService.hashString("star_hud2");
    public static final int HUD_STAR_3 = PlatformService.hashString("star_hud3");
    public static int SPAWN_EFFECT_X = PlatformService.hashString("ray_vertical");
    public static int SPAWN_EFFECT_Y = PlatformService.hashString("ray_horizontal");
    /**
     * Screen-centre anchor, computed once when the class loads from the world size GameManager
     * holds at that moment.
     */
    public static final float COMBO_VFX_X = GameManager.worldWidth / 2f;
    public static final float COMBO_VFX_Y = GameManager.worldHeight / 2f;
    /**
     * Set while _deallocateClass runs, so a nested call on this same object during that teardown
     * returns at once instead of repeating it.
     */
    boolean blockDeallocation = false;
    /**
     * When true, paint hands the object to PolygonMap's pending list instead of rendering it on
     * that call. initialize resets it to false.
     */
    private boolean shouldAddToAboveGUIDrawList = false;
    /**
     * The one SkeletonAnimation built in the constructor and reused on every pool use; null after
     * _deallocateClass.
     */
    private SkeletonAnimation vfxAnimation;
    private boolean moveWithBone;
    private float offset;
    private Bone bone;
    public boolean isTextVFX;
    /**
     * Entity that gets the onVFXEvent and onVFXComplete callbacks; its draw orders plus one become
     * this effect's draw orders.
     */
    private Entity caller;
    /**
     * Text drawn at the coin bone, but only while the current animation is NOT_ENOUGH_MONEY; set
     * through setCoinBoneText.
     */
    private String coinsStr;
    private Bone coinBone;
    private boolean flipX;

    public boolean isImpVFX = false;

    /**
     * Builds the skeleton animation and looks up the coin bone once per instance; per-use state is
     * set later by the private initialize.
     */
    public VFX() {
        super(422);
        initialize();

    }

    /**
     * Walks every list in the pool's map and tears down each non-null VFX with _deallocateClass.
     * It then empties the lists and the pool and drops both static references.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] lists = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList list = (ArrayList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) ((VFX) list.get(j))._deallocateClass();
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
        notEnoughMoneyVFX = null;
    }

    public static void initVFXPool() {
        // Default capacity of 20 pooled effects.
        initVFXPool(20);
    }

    /**
     * Full factory that every overload funnels into. It returns null in two cases: a noMoney
     * effect is already live, or the pool has no free instance. Callers must handle null.
     */
    public static VFX createVFX(int vfxID, float x, float y, boolean moveWithBone, int loopIndex, float rotationZ, float scale, boolean flipX, float r, float g, float b, float a, Bone bone, Entity caller, boolean hasMusic, boolean isGUIEntity) {

        // only one "not enough money" effect is shown at a time
        if (vfxID == NOT_ENOUGH_MONEY && notEnoughMoneyVFX != null) return null;

        VFX vfx = (VFX) pool.getObject(VFX.class);
        if (vfx == null) {
            Debug.v("VFX Pool Empty");
            return null;
        }

        vfx.initialize(vfxID, x, y, moveWithBone, loopIndex, rotationZ, scale, flipX, r, g, b, a, bone, caller, hasMusic, isGUIEntity);

        vfx.gameObject = null;
        // Routing by active view, checked in order: Ludo, then Snakes and Ladders, then the meta
        // loop, else PolygonMap. In the first two views, a caller that is an InvalidEntity puts
        // the effect on the overlay or late list instead of the normal one.
        if (LudoGamePlayView.instance != null) {
            if (caller instanceof InvalidEntity) LudoGamePlayView.instance.addOverlayObject(vfx);
            else LudoGamePlayView.instance.addEffect(vfx);
        } else if (SnakesAndLaddersGamePlayView.instance != null) {
            if (caller instanceof InvalidEntity)
                SnakesAndLaddersGamePlayView.instance.addLateObject(vfx);
            else SnakesAndLaddersGamePlayView.instance.addEntity(vfx);
        } else
        if (ViewMetaLoop.getInstance() != null) ViewMetaLoop.getInstance().entities.add(vfx);
        else PolygonMap.getInstance().addEntity(vfx);

        // Recorded only after the effect is placed, so the refusal check above applies to later
        // requests only.
        if (vfxID == NOT_ENOUGH_MONEY) notEnoughMoneyVFX = vfx;
        return vfx;
    }

    public static void deallocateVFXPool() {
        // Teardown is delegated to Bullet.deallocatePool with this class's pool. pool is then
        // nulled, so initVFXPool must run again before the next createVFX.
        Bullet.deallocatePool(pool, VFX.class);
        pool = null;
    }

    public static int getRandom2XComboVFX() {
        // Picks one entry by using randomIntBelow of the array length as the index.
        return VFX.combo2VFX[PlatformService.randomIntBelow(VFX.combo2VFX.length)];
    }

    public static int getRandom3XComboVFX() {
        return VFX.combo3VFX[PlatformService.randomIntBelow(VFX.combo3VFX.length)];
    }

    public static int getRandom4XComboVFX() {
        return VFX.combo4VFX[PlatformService.randomIntBelow(VFX.combo4VFX.length)];
    }

    public static int getRandom5XComboVFX() {
        return VFX.combo5VFX[PlatformService.randomIntBelow(VFX.combo5VFX.length)];
    }

    public static int getRandomKillVFX() {
        return VFX.killVFX[PlatformService.randomIntBelow(VFX.killVFX.length)];
    }

    public static int getRandomTargetReachedVFX() {
        return VFX.targetReachedVFX[PlatformService.randomIntBelow(VFX.targetReachedVFX.length)];
    }

    /**
     * Also clears the noMoney slot, so a leftover reference cannot block the first noMoney effect
     * in the new pool. Any exception is logged and not rethrown.
     */
    public static void initVFXPool(int maxVFXs) {
        try {
            notEnoughMoneyVFX = null;
            pool = new ObjectPool();
            pool.createPool(VFX.class, maxVFXs);
        } catch (Exception e) {
            Debug.v("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    /**
     * Point-based overloads route here: no bone, hasMusic true and isGUIEntity false are fixed
     * before the full factory.
     */
    public static VFX createVFX(int vfxID, float x, float y, boolean moveWithBone, int loopIndex, float rotationZ, float scale, boolean flipX, float r, float g, float b, float a, Entity caller) {
        return VFX.createVFX(vfxID, x, y, moveWithBone, loopIndex, rotationZ, scale, flipX, r, g, b, a, null, caller, true, false);
    }

    public static VFX createVFX(int vfxID, float x, float y, int loopIndex, Entity caller) {
        return createVFX(vfxID, x, y, false, loopIndex, 0f, 1f, false, 1f, 1f, 1f, 1f, caller);
    }

    public static VFX createVFX(int vfxID, float x, float y, int loopIndex, float scale, Entity caller) {
        return createVFX(vfxID, x, y, false, loopIndex, 0f, scale, false, 1f, 1f, 1f, 1f, caller);
    }

    public static VFX createVFX(int vfxID, Point point, boolean moveWithBone, int loopIndex, Entity caller) {
        return createVFX(vfxID, point.x, point.y, moveWithBone, loopIndex, 0f, 1f, false, 1f, 1f, 1f, 1f, caller);
    }

    public static VFX createVFX(int vfxID, Point point, boolean moveWithBone, int loopIndex, float rotationZ, float scaleFactor, Entity caller) {
        return createVFX(vfxID, point.x, point.y, moveWithBone, loopIndex, rotationZ, scaleFactor, false, 1f, 1f, 1f, 1f, caller);
    }

    public static VFX createVFX(int vfxID, Point point, boolean moveWithBone, int loopIndex, float rotationZ, float scaleFactor, boolean flipX, Entity caller) {
        return createVFX(vfxID, point.x, point.y, moveWithBone, loopIndex, rotationZ, scaleFactor, flipX, 1f, 1f, 1f, 1f, caller);
    }

    public static VFX createVFX(int vfxID, float x, float y, boolean moveWithBone, int loopIndex, float rotationZ, float scaleFactor, boolean flipX, Entity caller) {
        return createVFX(vfxID, x, y, moveWithBone, loopIndex, rotationZ, scaleFactor, flipX, 1f, 1f, 1f, 1f, caller);
    }

    public static VFX createVFX(int vfxID, float x, float y, boolean moveWithBone, int loopIndex, Entity caller) {
        return VFX.createVFX(vfxID, x, y, moveWithBone, loopIndex, 0f, 1f, false, 1f, 1f, 1f, 1f, caller);
    }

    public static VFX createVFX(int vfxID, float x, float y, boolean moveWithBone, int loopIndex, float rotationZ, float scaleFactor, Entity caller) {
        return VFX.createVFX(vfxID, x, y, moveWithBone, loopIndex, rotationZ, scaleFactor, false, 1f, 1f, 1f, 1f, caller);
    }

    /**
     * Integer channels are scaled from 0–255 to 0–1 by dividing by 255f; for example r = 128 gives
     * about 0.502.
     */
    public static VFX createVFX(int vfxID, float x, float y, boolean moveWithBone, int loopIndex, float rotationZ, float scaleFactor, int r, int g, int b, int a, Entity caller) {
        return VFX.createVFX(vfxID, x, y, moveWithBone, loopIndex, rotationZ, scaleFactor, false, r / 255f, g / 255f, b / 255f, a / 255f, caller);
    }

    public static VFX createVFX(int vfxID, float x, float y, boolean moveWithBone, int loopIndex, float rotationZ, float scaleFactor, Color color, Entity caller) {
        // The colour's r, g, b, a fields are passed, in that order, as r, g, b, a.
        return VFX.createVFX(vfxID, x, y, moveWithBone, loopIndex, rotationZ, scaleFactor, false, color.r, color.g, color.b, color.a, caller);
    }

    /**
     * Bone overloads pass 0,0 as coordinates, because initialize takes the start position from the
     * bone's world position whenever a bone is given.
     */
    public static VFX createVFX(int vfxID, Bone bone, boolean moveWithBone, int loopIndex, Entity caller) {
        return VFX.createVFX(vfxID, 0f, 0f, moveWithBone, loopIndex, 0f, 1f, false, 1f, 1f, 1f, 1f, bone, caller, true, false);
    }

    public static VFX createVFX(int vfxID, Bone bone, boolean moveWithBone, int loopIndex, boolean flipX, Entity caller) {
        return VFX.createVFX(vfxID, 0f, 0f, moveWithBone, loopIndex, 0f, 1f, flipX, 1f, 1f, 1f, 1f, bone, caller, true, false);
    }

    /**
     * coinBone is null if the shared VFX skeleton has no bone named "coin", since Spine's findBone
     * returns null on a miss.
     */
    public void initialize() {
        vfxAnimation = new SkeletonAnimation(this, BitmapCacher.vfxSkeleton);
        coinBone = vfxAnimation.spineSkeleton.skeleton.findBone("coin");
    }

    public static VFX createVFX(int vfxID, Bone bone, boolean moveWithBone, int loopIndex, float scale, Entity caller) {
        return VFX.createVFX(vfxID, 0f, 0f, moveWithBone, loopIndex, 0f, scale, false, 1f, 1f, 1f, 1f, bone, caller, true, false);
    }

    public static VFX createVFX(int vfxID, Bone bone, boolean moveWithBone, int loopIndex, Entity caller, boolean isGUIEntity) {
        return VFX.createVFX(vfxID, 0f, 0f, moveWithBone, loopIndex, 0f, 1f, false, 1f, 1f, 1f, 1f, bone, caller, true, isGUIEntity);
    }

    private void initialize(int vfxID, float x, float y, boolean moveWithBone, int loopIndex, float rotationZ, float scale, boolean flipX, float r, float g, float b, float a, Bone bone, Entity caller, boolean hasMusic, boolean isGUIEntity) {
        // A given bone wins over x and y for the starting position.
        if (bone != null) {
            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
        } else {
            this.position.x = x;
            this.position.y = y;
        }

        this.velocity.set(0, 0);
        this.moveWithBone = moveWithBone;
        this.bone = bone;
        this.type = vfxID;
        setScale(scale);
        this.rotation = rotationZ;
        this.flipX = flipX;
        this.caller = caller;
        // Both draw orders become one more than the caller's; without a caller, the values left
        // from the previous pool use stay.
        if (caller != null) {
            this.baseDrawOrder = caller.baseDrawOrder + 1;
        }
        if (caller != null) {
            this.drawOrder = caller.drawOrder + 1;
        }

        animation = vfxAnimation;
        // Clears the pose left by the previous use of this pooled skeleton before the new
        // animation starts.
        animation.spineSkeleton.skeleton.setToSetupPose();
        animation.setAnimation(vfxID, true, loopIndex);

        tintColor.set(r, g, b, a);

        // The tint is applied to the whole skeleton, so the default 1,1,1,1 leaves the effect's
        // own colours unchanged.
        animation.spineSkeleton.skeleton.setColor(tintColor);

        updateObjectBounds();

        setVolume();
        // The animation is advanced twice here, before the effect is first painted.
        animation.update();
        animation.update();
        setRemove(false);
        // The GUI flag is taken from the current view id: false only in views 500 and 524, true
        // everywhere else.
        this.isGUIEntity = GameManager.currentView.viewId != 500 && GameManager.currentView.viewId != 524;
        this.hide = false;
        shouldAddToAboveGUIDrawList = false;
        isTextVFX = false;
    }

    private void removeVFX() {

        setRemove(true);

    }

    /**
     * The caller is torn down along with this effect, and the animation is deallocated and
     * dropped, so this instance cannot be initialized again.
     */
    @Override
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;
        if (caller != null) caller._deallocateClass();
        caller = null;
        bone = null;
        if (vfxAnimation != null) vfxAnimation.deallocate();
        vfxAnimation = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rectangle) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect g) {
        return g.contains(position);
    }

    @Override
    public void animationEvent(int eventId, float time, String eventName) {
        if (caller != null) caller.onVFXEvent(this, eventId, time, eventName);
        if (eventId == 200) ScreenWinner.onWinnerEvent();
    }

    @Override
    public void animationStateComplete(int animationId) {
        if (caller != null) caller.onVFXComplete(this, animationId);
        removeVFX();
    }

    @Override
    public void deallocate() {

        caller = null;

    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onDestroy() {
        if (isTextVFX) HUDPlayerInfo.vfxYOffset -= 50;
        pool.returnObject(this);

        if (this == notEnoughMoneyVFX) notEnoughMoneyVFX = null;
    }

    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        if (hide) return;
        if (shouldAddToAboveGUIDrawList && !ignoreGUIListFlagAfterAdding) {
            PolygonMap.getInstance().addPendingEntity(this);
            ignoreGUIListFlagAfterAdding = true;
        } else {
            ignoreGUIListFlagAfterAdding = false;
            SpineSkeleton.render(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPosition);
        }

        // the "not enough money" effect shows the coin text on its coin bone
        if (animation.currentAnimation == NOT_ENOUGH_MONEY)
            Game.labelFont.draw(polygonSpriteBatch, coinsStr, coinBone.getWorldX() - cameraPosition.x, coinBone.getWorldY() - cameraPosition.y, coinBone.getWorldScaleX());
    }

    @Override
    public void resetGameObject() {
        velocity.set(0, 0);
    }

    @Override
    public void setDrawOrderAccToBottom() {
        if (ViewMetaLoop.getInstance() != null) return;
        super.setDrawOrderAccToBottom();
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void update() {

        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        position.x += velocity.x * deltaTime;
        // Mirroring is a sign on the skeleton's X scale; size is applied separately through the
        // root bone.
        animation.spineSkeleton.skeleton.setScaleX((flipX) ? -1 : 1);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        animation.update();

        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().scrollVelocity.x * deltaTime;
            position.y -= SimpleObject.getInstance().scrollVelocity.y * deltaTime;
        }
    }

    @Override
    public void updateObjectBounds() {
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    public void setCoinBoneText(String coinsStr) {
        this.coinsStr = coinsStr;
    }

    /**
     * Both components are stored, but update applies only the x part.
     */
    public void setVelocity(float velX, float velY) {
        this.velocity.x = velX;
        this.velocity.y = velY;
    }
}
