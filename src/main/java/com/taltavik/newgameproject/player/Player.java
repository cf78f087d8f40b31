/*
 * Runs the café player character: it carries food orders in two hands, walks to queued destination
 * points, picks Spine animations from what it carries, and plays the end-of-level score sequence.
 * The constructor must run loadConfig, then initAfterLoad, then createCollision, then initialize,
 * because the collision is built from the skeleton and update() reads the timers that initialize
 * creates. Each frame, update() does these steps in order: it updates the order positions in both
 * hands and the idle/tutorial timers, then moveAlongPath steers toward the head of the
 * destinations queue, and updateMovement detects arrival and pops that head. After that it updates
 * the scale, animation, collision and timers, and finally the food score. The static animation ids
 * and speeds are shared by every Player instance. apply*Anims and the "runSpeed" switch event
 * rewrite them.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.Pathfinding.NodeV2;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.AboveGUIEntitiy;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.ConfettiGenerator;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.cafe.CafeFoodContainer;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.CornerCustomer;
import com.taltavik.newgameproject.cafe.FoodOrderPanel;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Player extends GameObject implements ControllerListener {

    public static float scaleFactor = 2.0f;
    public static boolean smoothMovement = true;
    /**
     * Current animation set, shared across all instances. It is rewritten as a group by one of the
     * four apply*Anims methods, which updateAnimationSet chooses from the hands' order counts.
     */
    public static int runAnimLeft;
    public static int runAnimRight;
    public static int turnAnimLeft;
    public static int idleAnim;
    public static int runAnim;
    public static int runStopAnim;
    public static int turnAnimRight;
    public static int jumpAnim;
    /**
     * Loaded by loadConfig each time a Player is built, so the most recent instance's config wins.
     * runSpeedX also sets both the path step length and the arrival tolerance in isNearPoint.
     */
    public static float runSpeedX;
    public static float runSpeedY;
    public static float timeToIdle;
    /**
     * Loaded from the CSV only when null, so every later Player reuses the cached map until
     * _deallocateStatic clears it.
     */
    public static DictionaryKeyValue<String, String> configMap;
    /**
     * Hashed names compared against animation.currentAnimation. isIdleAnim accepts any of the five
     * idle variants.
     */
    public static final int idleAnimId = PlatformService.hashString("idle");
    public static final int idle2AnimId = PlatformService.hashString("idle2");
    public static final int idle3AnimId = PlatformService.hashString("idle3");
    public static final int idle4AnimId = PlatformService.hashString("idle4");
    public static final int idle5AnimId = PlatformService.hashString("idle5");
    /**
     * While either of these plays, updateIdleState and updateMovement return at once, so the
     * player stays still after the level ends.
     */
    public static final int levelClearAnimId = PlatformService.hashString("levelClear");
    public static final int levelFailAnimId = PlatformService.hashString("levelFail");
    public static final int twoStarPlayerAnimId = PlatformService.hashString("2Star_player");
    public static final int oneStarPlayerAnimId = PlatformService.hashString("1Star_player");
    public static final int sadPlayerAnimId = PlatformService.hashString("state_sad");
    public static final int threeStarPlayerAnimId = PlatformService.hashString("3Star_player");
    public static final int twoStarChefAnimId = PlatformService.hashString("2Star_chef");
    public static final int oneStarChefAnimId = PlatformService.hashString("1Star_chef");
    public static final int sadChefAnimId = PlatformService.hashString("state_sad_chef");
    public static final int threeStarChefAnimId = PlatformService.hashString("3Star_chef");
    public static float defaultScale = 1.0f;
    /**
     * Centre and height used by playConfetti to place two confetti bursts mirrored about the
     * screen centre.
     */
    public static final float halfScreenWidth = GameManager.worldWidth / 2.0f;
    public static final float spawnHeight = GameManager.worldHeight * 0.4f;
    /**
     * When it completes inside updateTimers, it is stopped and the start ad is shown.
     */
    public Timer sadTimer = new Timer(1.0f);
    /**
     * Offset into CafeFoodContainer.allContainers for the score sequence. The container read on
     * each tick is foodIndexBase + foodServedCount.
     */
    public int foodIndexBase;
    public boolean levelEnded;
    public PlayerStateManager stateManager;
    public boolean visible;
    /**
     * Created in initialize as a copy of the start position, then overwritten with the current
     * position in delayedUpdate.
     */
    public Point lastPosition;
    public boolean isInitialized;
    public float speedScale;
    public Slot bodySlot;
    public int controllerId;
    public Timer attackTimer;
    public Timer chargeTimer;
    public Bone rootBone;
    public Timer eventTimer;
    public Timer idleTimer;
    /**
     * Result of getCameraScaleFactor, multiplied into the root bone scale every frame.
     */
    public float currentScale;
    /**
     * Assigned in onCreatedAllObjects. Until then moveAlongPath returns before any path work.
     */
    public DecorationPolygonMoving pathDecoration;
    /**
     * Index into currentPathV2 of the node being walked toward. It is reset to 1 on each new path,
     * so entry 0 is never used as a target.
     */
    public int pathIndex;
    public PlayerHand leftHand;
    public PlayerHand rightHand;
    /**
     * Used as sets, since every value put is 1. Both are cleared and rebuilt by refreshCustomers
     * whenever the carried orders change.
     */
    public DictionaryKeyValue<CornerCustomer, Integer> leftCustomers;
    public DictionaryKeyValue<CornerCustomer, Integer> rightCustomers;
    public boolean isDeallocating = false;
    public Point lastMovePoint = new Point();
    /**
     * Interval between score ticks in updateFoodScore. It is started by onLevelClearAnim.
     */
    public Timer foodScoreTimer = new Timer(0.12f);
    public Point scoreFoodPosition = new Point();
    public Point scorePosition = new Point();
    public int foodServedCount = 0;
    public int foodServedStep = 1;
    /**
     * Started after startup only when Game.isVideoRewardShown. Its tick advances to the next
     * level.
     */
    public Timer levelTimer = new Timer(1.0f);
    public Vector2 moveFrom = new Vector2();
    public Vector2 moveTo = new Vector2();
    public Vector2 moveDelta = new Vector2();
    /**
     * Starts at (-1, -1), the same pair hasPathTarget treats as "no target". destinationChanged
     * compares against it to decide whether to search for a new path.
     */
    public Point lastDestination = new Point(-1.0f, -1.0f);
    public float maxFallSpeed = 15.0f;
    public float pathProgress = 0.0f;
    public float slowdownRate = 0.1f;
    public float lerpRate = 0.1f;
    /**
     * FIFO queue of targets. The head is the only one steered toward, and it is popped in
     * updateMovement once it is within reach.
     */
    public LinkedList<DestinationPoint> destinations;
    public Timer tutorialTimer;
    public ArrayList<CafeFoodOrder> orders;
    public Timer throwTimer;
    /**
     * Index into the remote save-me cost array. It grows by one each time the save-me offer is
     * shown.
     */
    public int saveMeCount = 0;
    /**
     * Runs for five frames after construction so that the blocked-cell refresh in update happens
     * once other objects exist.
     */
    public Timer startupTimer;
    /**
     * Copy of the head destination's position, refreshed in each moveAlongPath. It is set to (-1,
     * -1) when the last path node is reached, which makes hasPathTarget false until the copy is
     * refreshed.
     */
    public Point destinationPoint = new Point();
    public Timer shootTimer;
    /**
     * Set by the apply* booster methods below. Nothing in this class clears them.
     */
    public boolean doubleMoneyActive, fastSpeedActive, assistantActive, instantCookActive;

    /**
     * Map-placed constructor. It passes type -1 and no bullet data, and preloads the
     * sideConfetti/1 sprite that playConfetti later spawns.
     */
    public Player(EntityMapInfo mapInfo) {
        this(-1, null, mapInfo);
        VFXData.preloadSprite("sideConfetti/1");
    }

    /**
     * Builds the player in a fixed order: config, then the skeleton and state manager
     * (initAfterLoad), then the collision that is built from that skeleton, then timers and hands.
     */
    public Player(int type, BulletData data, EntityMapInfo mapInfo) {
        super(100);
        // Moves the start position 200 units lower on y before anything else reads it.
        position.set(position.x, position.y - 200.0f);
        Debug.print("Player start");
        applyBulletData(data);
        this.type = type;
        loadConfig(mapInfo);
        initAfterLoad(mapInfo);
        createCollision();
        collision.setCollisionTag("playerLayer");
        destinations = new LinkedList<>();
        // Default health of 10, kept whenever the level has no entry in the health config.
        currentHP = 10.0f;
        maxHP = 10.0f;

        JSONObject healthConfig = Game.playerHealthJson;
        if (healthConfig != null) {
            try {
                // The key is the level id plus one, so level id 0 reads key "1". If getInt throws,
                // neither field is assigned and both stay at 10.
                maxHP = currentHP = healthConfig.getInt("" + (LevelInfo.getCurrentLevel().getId() + 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Creates the attack, shoot, throw, event, idle and charge timers, which update() and
        // updateTimers read every frame.
        initialize();
        saveMeCount = 0;
        leftHand = new PlayerHand(this, "left1", "left2", "left3");
        rightHand = new PlayerHand(this, "right1", "right2", "right3");
        orders = new ArrayList<>();
        // Delay before the tutorial hand appears while idle. The value comes from the current
        // level.
        tutorialTimer = new Timer(LevelInfo.getCurrentLevel().tutorialIdleTime);
        (startupTimer = new Timer(Timer.framesToSeconds(5.0f))).start();
        leftCustomers = new DictionaryKeyValue<>();
        rightCustomers = new DictionaryKeyValue<>();
    }

    /**
     * Static paint hook. It draws the path grid of the current gameplay player and does nothing
     * when there is no player or no path decoration yet.
     */
    public static void paintPlayerDecoration(PolygonSpriteBatch polygonSpriteBatch, Point relativePoint) {

        Player player = ViewGameplay.getPlayer();

        if (player != null) {
            DecorationPolygonMoving decorationPlayer = player.pathDecoration;
            if (decorationPlayer != null) {
                decorationPlayer.drawPathGrid(polygonSpriteBatch, relativePoint);
            }
        }
    }

    /**
     * Animation set used while both hands hold orders.
     */
    public static void applyBothHandsAnims() {
        runAnimLeft = Constants.Player.RUN_LEFT_BOTH_HANDS;
        runAnimRight = Constants.Player.RUN_RIGHT_BOTH_HANDS;
        turnAnimLeft = Constants.Player.TURN_LEFT_BOTH_HANDS;
        idleAnim = Constants.Player.IDLE_BOTH_HANDS;
        runAnim = Constants.Player.RUN_BOTH_HANDS;
        runStopAnim = Constants.Player.RUN_STOP_BOTH_HANDS;
        turnAnimRight = Constants.Player.TURN_RIGHT_BOTH_HANDS;
        jumpAnim = Constants.Player.JUMP_BOTH_HANDS;
    }

    /**
     * Sets facing from the position change since the last frame, but only for diagonal moves. If
     * either delta is zero, facing is left as is. Example: dx=+3, dy=+2 gives facing 1, and dx=+3,
     * dy=-2 gives facing -1.
     */
    private void updateFacingFromMovement() {
        float dx = position.x - oldX;
        float dy = position.y - oldY;

        if (dx == 0 || dy == 0) {
            return;
        }

        boolean movingRight = dx > 0;
        boolean movingDown = dy > 0;

        if ((movingRight && movingDown) || (!movingRight && !movingDown)) {
            setFacing(1);
            return;
        }

        setFacing(-1);
    }

    public static void applyRightHandAnims() {
        runAnimLeft = Constants.Player.RUN_LEFT_RIGHT_HAND;
        runAnimRight = Constants.Player.RUN_RIGHT_RIGHT_HAND;
        turnAnimLeft = Constants.Player.TURN_LEFT_RIGHT_HAND;
        idleAnim = Constants.Player.IDLE_RIGHT_HAND;
        runAnim = Constants.Player.RUN_RIGHT_HAND;
        runStopAnim = Constants.Player.RUN_STOP_RIGHT_HAND;
        turnAnimRight = Constants.Player.TURN_RIGHT_RIGHT_HAND;
        jumpAnim = Constants.Player.JUMP_RIGHT_HAND;
    }

    /**
     * Sets the same crossfade time for every ordered pair of skeleton animations, including an
     * animation with itself, so n animations cost n² setMix calls. Float.parseFloat accepts a
     * trailing "f", so the "0.1f" passed by initAfterLoad parses as 0.1.
     */
    private void setAllAnimationMixes(String value) {
        float fromAllMixing = Float.parseFloat(value);

        Animation anim1, anim2;
        Array<Animation> animations = animation.spineSkeleton.skeleton.getData().getAnimations();

        for (int i = 0; i < animations.size; i++) {
            anim1 = animations.get(i);
            for (int j = 0; j < animations.size; j++) {
                anim2 = animations.get(j);
                animation.spineSkeleton.setMix(anim1, anim2, fromAllMixing);
            }
        }
    }

    public static void applyNoHandAnims() {
        runAnimLeft = Constants.Player.RUN_LEFT_NO_HAND;
        runAnimRight = Constants.Player.RUN_RIGHT_NO_HAND;
        turnAnimLeft = Constants.Player.TURN_LEFT_NO_HAND;
        idleAnim = Constants.Player.IDLE_NO_HAND;
        runAnim = Constants.Player.RUN_NO_HAND;
        runStopAnim = Constants.Player.RUN_STOP_NO_HAND;
        turnAnimRight = Constants.Player.TURN_RIGHT_NO_HAND;
        jumpAnim = Constants.Player.JUMP_NO_HAND;
    }

    /**
     * Every branch returns 1.0. Inside the camera's Y band the interpolation has slope 0, so
     * halfway through the band (normalized 0.5) the result is still 0 * 0.5 + 1 = 1.0.
     */
    private float getCameraScaleFactor() {
        if (position.y < CameraController.getMinY()) return 1.0f;

        if (position.y > CameraController.getMinY() && position.y < CameraController.getMaxY()) {
            float range = CameraController.getMaxY() - CameraController.getMinY();
            float progress = position.y - CameraController.getMinY();
            float normalized = progress / range;
            return 0.0f * normalized + 1.0f;
        }

        if (position.y > CameraController.getMaxY()) return 1.0f;

        return 1.0f;
    }

    /**
     * Animation set used when updateAnimationSet sees only the right hand holding orders.
     */
    public static void applyLeftHandAnims() {
        runAnimLeft = Constants.Player.RUN_LEFT_LEFT_HAND;
        runAnimRight = Constants.Player.RUN_RIGHT_LEFT_HAND;
        turnAnimLeft = Constants.Player.TURN_LEFT_LEFT_HAND;
        idleAnim = Constants.Player.IDLE_LEFT_HAND;
        runAnim = Constants.Player.RUN_LEFT_HAND;
        runStopAnim = Constants.Player.RUN_STOP_LEFT_HAND;
        turnAnimRight = Constants.Player.TURN_RIGHT_LEFT_HAND;
        jumpAnim = Constants.Player.JUMP_LEFT_HAND;
    }

    /**
     * Clearing the cached config makes the next loadConfig read the CSV again.
     */
    public static void _deallocateStatic() {
        configMap = null;
    }

    public void onStart() {
    }

    /**
     * Balances orders between hands, with ties going left, so the first order goes left, the
     * second right and the third left. If an idle variant is playing, the idle pose switches to
     * the new hand set's idle so it matches the items now carried.
     */
    public void addOrder(CafeFoodOrder order) {
        if (leftHand.orderCount() <= rightHand.orderCount()) {
            leftHand.addOrder(order);
        } else {
            rightHand.addOrder(order);
        }

        SoundManager.playSoundInternal(226, false, 1.0f, 0.0f, 0.0f);

        // The flat orders list keeps insertion order, which removeFirstOrder relies on to remove
        // the oldest order.
        orders.add(order);
        updateAnimationSet();
        if (isIdleAnim(animation.currentAnimation)) animation.setAnimation(idleAnim, false, -1);
        refreshCustomers();
    }

    public void playConfetti() {
        ConfettiGenerator.getInstance().setActive(true);
        SoundManager.playSoundSimple(925, false);

        // The frame id is the hash of the normalized sprite path, the same key SpriteVFX looks
        // sprites up by.
        int frameId = PlatformService.hashString(Utility.normalizePath("Images/Sprites/sideConfetti/1"));

        // Two bursts, 400 units either side of the screen centre and 60 above spawnHeight in map
        // units, converted to screen space. They use mirrored angles (340 and 20) and opposite
        // flip flags, and are parented to the above-GUI layer.
        SpriteVFX.createVFX(frameId, Utility.polygonMapToScreenX(halfScreenWidth - -400), Utility.polygonMapToScreenY(spawnHeight - -60), false, 1, 340f, 1.8f, true, AboveGUIEntitiy.getInstance());
        SpriteVFX.createVFX(frameId, Utility.polygonMapToScreenX(halfScreenWidth + -400), Utility.polygonMapToScreenY(spawnHeight - -60), false, 1, 20.0f, 1.8f, false, AboveGUIEntitiy.getInstance());
    }

    /**
     * Requires configMap to be loaded, which loadConfig does before any caller.
     */
    public final String getConfig(String key, String defaultValue) {
        return configMap.getOrDefault(key, defaultValue);
    }

    public void removeOrder(CafeFoodOrder order) {
        removeOrderFromHands(order, false);
    }

    /**
     * Checks both hands on their own, so an order is dropped from whichever hand holds it. When
     * removeFromGame is true, the order is also flagged for removal from the scene. Afterwards the
     * animation set is recomputed, the idle animation is forced on, and the customer highlights of
     * the gameplay player are rebuilt.
     */
    public void removeOrderFromHands(CafeFoodOrder order, boolean removeFromGame) {
        // Remove from left hand
        if (leftHand.containsOrder(order)) {
            orders.remove(order);
            leftHand.removeOrder(order);
            if (removeFromGame) order.setRemove(true);
        }

        if (rightHand.containsOrder(order)) {
            orders.remove(order);
            rightHand.removeOrder(order);
            if (removeFromGame) order.setRemove(true);
        }

        // Update animation set accordingly
        updateAnimationSet();

        // Resets to the idle of the new hand set, so the pose no longer shows the removed item.
        animation.setAnimation(idleAnim, true, -1);

        ViewGameplay.getPlayer().refreshCustomers();
    }

    public void onUpdateEarly() {


    }

    public void onUpdateLate() {

    }

    /**
     * Chooses the animation set from which hands are non-empty. Both hands use the both-hands set,
     * right only uses applyLeftHandAnims, left only uses applyRightHandAnims, and empty hands use
     * the no-hand set.
     */
    public final void updateAnimationSet() {
        boolean leftHasOrders = leftHand.orderCount() > 0;
        boolean rightHasOrders = rightHand.orderCount() > 0;

        if (leftHasOrders && rightHasOrders) {
            applyBothHandsAnims();
        } else if (rightHasOrders) {
            applyLeftHandAnims();
        } else if (leftHasOrders) {
            applyRightHandAnims();
        } else {
            applyNoHandAnims();
        }
    }

    /**
     * Reads animation.spineSkeleton, so it can only run after initAfterLoad has created the
     * animation.
     */
    public void createCollision() {
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
    }

    /**
     * Appends to the queue rather than replacing it. -999 is passed for both stop-x values.
     */
    public void setDestination(float x, float y, Entity removeEntity, boolean playReach, float stopMethod, float arrowPrice) {
        addDestination(x, y, removeEntity, playReach, stopMethod, arrowPrice, -999, -999);
    }

    /**
     * stopMethod is stored as faceTowardsX, which updateMovement uses to choose facing on arrival.
     * removeEntity becomes targetEntity and gets event 622 on arrival, so it must not be null. The
     * destination is also registered with the map as an entity, and it is flagged for removal when
     * reached.
     */
    public void addDestination(float x, float y, Entity removeEntity, boolean playReach, float stopMethod, float arrowPrice, float stopXBefore, float stopXAfter) {
        DestinationPoint destinationPoint = new DestinationPoint();
        destinationPoint.position.x = x;
        destinationPoint.position.y = y;
        destinationPoint.faceTowardsX = stopMethod;
        destinationPoint.arrowPrice = arrowPrice;
        destinationPoint.stopXBefore = stopXBefore;
        destinationPoint.stopXAfter = stopXAfter;
        destinationPoint.targetEntity = removeEntity;
        destinations.add(destinationPoint);

        PolygonMap.getInstance().addEntity(destinationPoint);

        if (playReach) SoundManager.playSoundInternal(225, false, 1.0f, 0.0f, 0.0f);
    }

    public void resetThrowCooldown() {
        throwTimer.start();
    }

    /**
     * Starts the attack window and the event timer. While the attack runs, isAttacking doubles run
     * speed, and eventTimer ticks spawn run VFX in updateTimers until attackTimer completes and
     * stops it.
     */
    public void resetAttackCooldown() {
        attackTimer.start();
        eventTimer.startTimer(true);
    }

    public void resetShootCooldown() {
        shootTimer.start();
    }

    /**
     * Ends the stage once the score sequence finishes. It does nothing while the ad timer runs or
     * another screen is showing. Otherwise it stops music, bullets, vertical velocity and input,
     * switches the gameplay player's collision tag to ignore collisions, and removes laser beams
     * spawned by its children.
     */
    public void onStageComplete() {

        if (ViewGameplay.adTimer.isRunning()) {
            return;
        }


        if (ViewGameplay.currentScreen != null) {

            return;
        }


        MusicManager.suspendMusic();

        BulletSpawner.stopAll();
        velocity.y = 0;
        ControllerManager.disableController(controllerId);

        ViewGameplay.playerQuery.getPlayer().collision.setCollisionTag("ignoreCollisions");

        ArrayList<Entity> children = ViewGameplay.playerQuery.getPlayer().childrenList;
        if (children != null) {

            Iterator it = children.iterator();
            while (it.hasNext()) {
                Entity child = (Entity) it.next();

                // Children with ID 353 are cast to BulletSpawner, so that ID must only be used by
                // spawners. Null children are skipped.
                if (child == null || child.ID != 353) continue;

                LaserBeam laserBeam = ((BulletSpawner) child).laserBeam;
                if (laserBeam != null) laserBeam.setRemove(true);

            }
        }

        ViewGameplay.getInstance().resetAdTimer();



    }

    public void startChargeTimer() {
        chargeTimer.start();
    }

    /**
     * Starting foodScoreTimer is what makes updateFoodScore begin its per-container score ticks.
     * The quick shop is disabled for the rest of the level.
     */
    public void onLevelClearAnim() {
        foodScoreTimer.start();

        QuickShop.enabled = false;

        animation.setAnimation(levelClearAnimId, false, -1);
    }

    /**
     * Path-following step, used only when smoothMovement is on. It needs both a queued destination
     * and pathDecoration. A new path is searched only when the head destination differs from
     * lastDestination and is not the (-1, -1) marker. The player then walks node by node, or
     * straight to the destination when it is in the same grid cell or the path is empty. Each call
     * moves one step of getRunSpeedX length.
     */
    public final void moveAlongPath() {
        if (!smoothMovement) return;

        Point targetPoint = null;
        if (destinations.size() > 0) {
            targetPoint = ((DestinationPoint) destinations.get(0)).position;
            destinationPoint.copyFrom(targetPoint);
        }

        if (pathDecoration == null) return;
        if (targetPoint == null) return;

        // Grid cell indices of the player and the target. They select the start and goal nodes for
        // the pathfinder and test whether both share a cell.
        int fromRow = pathDecoration.getGridIndex(position.x, position.y);
        int toRow = pathDecoration.getGridIndex(destinationPoint.x, destinationPoint.y);

        if (destinationChanged()) {
            if (hasPathTarget()) {
                lastDestination.x = destinationPoint.x;
                lastDestination.y = destinationPoint.y;
                pathIndex = 1;


                // The previous path list is passed in to be reused.
                currentPathV2 = pathDecoration.pathFinder.findPath(currentPathV2, pathDecoration.pathFinder.nodes[fromRow], pathDecoration.pathFinder.nodes[toRow]);
            }
        }

        boolean samePath = fromRow == toRow;
        Point pathChecker = new Point();

        if (currentPathV2 != null && currentPathV2.size() > 0 && !samePath) {
            // Before the last node: steer to the current node, and once within reach advance to
            // the next one in the same frame. Because pathIndex < size - 1, the incremented index
            // is still in range.
            if (pathIndex < currentPathV2.size() - 1) {
                NodeV2 node = currentPathV2.get(pathIndex);

                pathChecker.set(node.getX(), node.getY());

                if (isNearPoint(pathChecker.x, pathChecker.y)) {
                    node = currentPathV2.get(++this.pathIndex);

                    pathChecker.set(node.getX(), node.getY());
                }
            } else if (pathIndex == currentPathV2.size() - 1) {
                NodeV2 node = currentPathV2.get(pathIndex);

                pathChecker.set(node.getX(), node.getY());

                if (isNearPoint(pathChecker.x, pathChecker.y)) {
                    pathChecker.set(((DestinationPoint) destinations.get(0)).position.x, ((DestinationPoint) destinations.get(0)).position.y);
                    destinationPoint.x = -1;
                    destinationPoint.y = -1;
                    pathIndex = 1;

                    currentPathV2.clear();

                    pathProgress = 0f;
                }
            }
        } else {
            // Same cell or no path: head directly to the queued destination.
            pathChecker.set(((DestinationPoint) destinations.get(0)).position.x, ((DestinationPoint) destinations.get(0)).position.y);
        }

        moveFrom.x = position.x;
        moveFrom.y = position.y;
        moveTo.x = pathChecker.x;
        moveTo.y = pathChecker.y;

        // The offset is normalized and scaled by getRunSpeedX, so every step has that length
        // regardless of distance. For example, with runSpeedX 4 a diagonal step is 4 units in
        // total, not 4 per axis.
        moveDelta = Vector2.subtract(moveFrom, moveTo, moveDelta);
        moveDelta.normalize();
        Vector2.scale(moveDelta, getRunSpeedX());

        // The near box has the same half-size as the step length, so the player stops within one
        // step of the target instead of stepping past and back.
        if (!isNearPoint(pathChecker.x, pathChecker.y)) {

            float deltaX = moveDelta.x;
            float deltaY = moveDelta.y;
            position.x += deltaX;
            position.y += deltaY;
        }
    }

    public void setControllerId(int id) {
        controllerId = id;
    }

    /**
     * Rebuilds the customer highlights from the orders in both hands. If no waiting customer
     * matches any carried dish, every customer on every panel goes back to idle. Otherwise only
     * matching customers are told to walk back, and unmatched customers are left in their current
     * state.
     */
    public void refreshCustomers() {
        leftCustomers.clear();
        rightCustomers.clear();

        ArrayList<CafeFoodOrder> rightHandItems = rightHand.getOrders();
        for (int i = 0; i < rightHandItems.size(); i++) {
            CafeFoodOrder tempFoodItem = rightHandItems.get(i);
            markCustomerForOrder(tempFoodItem);
        }

        ArrayList<CafeFoodOrder> leftHandItems = leftHand.getOrders();
        for (int i = 0; i < leftHandItems.size(); i++) {
            CafeFoodOrder tempFoodItem = leftHandItems.get(i);
            markCustomerForOrder(tempFoodItem);
        }


        // No customer matches a carried order: every customer resumes idle
        if (leftCustomers.size() == 0 && rightCustomers.size() == 0) {
            for (int i = 0; i < FoodOrderPanel.panels.size(); i++) {
                FoodOrderPanel panel = (FoodOrderPanel) FoodOrderPanel.panels.get(i);
                ArrayList<CafeFoodOrder> orders = panel.orders;
                for (int j = 0; j < orders.size(); j++) {
                    CornerCustomer customer = orders.get(j).customer;
                    if (customer != null) customer.resumeIdle();
                }
            }
            return;
        }

        // Customers matching a carried order walk back
        Iterator leftIt = leftCustomers.keyIterator();
        while (leftIt.hasNext()) {
            CornerCustomer customer = (CornerCustomer) leftIt.next();
            if (customer != null) {
                customer.resumeWalkBack();
                rightCustomers.remove(customer);

            }

        }

        Iterator rightIt = rightCustomers.keyIterator();
        while (rightIt.hasNext()) {
            CornerCustomer customer = (CornerCustomer) rightIt.next();
            if (customer != null) customer.resumeIdle();
        }
    }

    /**
     * Compares the carried order with every order on every panel by ingredients, so one carried
     * dish can mark several customers who ordered the same thing.
     */
    public final void markCustomerForOrder(CafeFoodOrder order) {
        for (int i = 0; i < FoodOrderPanel.panels.size(); i++) {
            FoodOrderPanel panel = (FoodOrderPanel) FoodOrderPanel.panels.get(i);
            ArrayList<CafeFoodOrder> orders = panel.orders;
            for (int j = 0; j < orders.size(); j++) {
                CafeFoodOrder panelOrder = orders.get(j);
                if (panelOrder.hasSameIngredients(order)) {
                    CornerCustomer customer = panelOrder.customer;
                    leftCustomers.put(customer, 1);
                    rightCustomers.put(customer, 1);
                }
            }
        }
    }

    public void setHidden(boolean isHidden) {

    }

    /**
     * Drives two timers. The idle timer runs only while an idle or turn-right pose plays with both
     * hands empty, and its tick plays the idle variant. The tutorial timer runs while idle in
     * either sense, never runs when tutorials are disabled, and on its tick stops and shows the
     * tutorial hand once.
     */
    public final void updateIdleState() {
        if (animation.currentAnimation == levelClearAnimId || animation.currentAnimation == levelFailAnimId) return;

        if (isIdleState() && leftHand.orderCount() == 0 && rightHand.orderCount() == 0) {
            if (!idleTimer.isRunning()) idleTimer.start();
        } else {
            idleTimer.stop();
        }

        if (!isIdleState() && !isIdleAnim(animation.currentAnimation)) {
            tutorialTimer.stop();
        } else {

            if (!tutorialTimer.isRunning()) {
                tutorialTimer.start();
                // Started then stopped at once, so with tutorials disabled the tutorial timer
                // never counts down.
                if (TutorialHand2.disabled) tutorialTimer.stop();
            }
        }

        if (idleTimer.tick()) animation.setAnimation(idleAnimId, false, 1);

        if (tutorialTimer.tick()) {
            tutorialTimer.stop();
            TutorialHand2.getInstance().setActive(true);


        }
    }

    public void setInteractive(boolean bool) {

    }

    /**
     * Spawns a randomly chosen fast-run effect attached to the root bone, so it follows the
     * player.
     */
    public final void spawnRunVfx() {
        VFX.createVFX(
                pickRunVfxId(), rootBone, false, 1, 1.0f, this
        );
    }

    public void setPlayerPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }

    /**
     * Maps the random value 1 to 5 onto the five run effects. Any other value falls back to the
     * first effect.
     */
    public final int pickRunVfxId() {
        int base = PlatformService.randomIntInRange(1, 6);

        if (base == 1) {
            return VFX.PLAYER_FAST_RUN_1;
        } else if (base == 2) {
            return VFX.PLAYER_FAST_RUN_2;

        } else if (base == 3) {
            return VFX.PLAYER_FAST_RUN_3;
        } else if (base == 4) {
            return VFX.PLAYER_FAST_RUN_4;


        } else if (base == 5) {
            return VFX.PLAYER_FAST_RUN_5;

        }
        else return VFX.PLAYER_FAST_RUN_1;

    }

    /**
     * Doubles while the gameplay player is attacking. For example, runSpeedX 4 gives 8. The check
     * reads ViewGameplay.getPlayer(), not this instance, and because isNearPoint uses this value,
     * the arrival tolerance doubles too.
     */
    public final float getRunSpeedX() {

        float runSpeed = runSpeedX;


        if (ViewGameplay.getPlayer().isAttacking()) {
            runSpeed = runSpeedX * 2;
        }


        return runSpeed;
    }

    public final float getRunSpeedY() {

        float runSpeed = runSpeedY;


        if (ViewGameplay.getPlayer().isAttacking()) {
            runSpeed = runSpeedY * 2;
        }


        return runSpeed;
    }

    /**
     * Chooses the animation from last frame's motion. When still, anything that is neither an idle
     * variant nor the run animation is replaced: run-stop moves on to turn-right, everything else
     * goes to idle. Only diagonal moves change the animation while moving. dy > 0 in either x
     * direction plays turnAnimLeft, and dy < 0 plays runStopAnim. Straight horizontal or vertical
     * moves leave it unchanged.
     */
    public final void updateRunAnimation() {
        float dx = position.x - oldX;
        float dy = position.y - oldY;

        if (dx == 0 && dy == 0) {
            // Not moving — handle idle or stop
            if (!isIdleAnim(animation.currentAnimation) && !isRunAnim(animation.currentAnimation)) {
                if (animation.currentAnimation == runStopAnim) {
                    animation.setAnimation(turnAnimRight, false, -1);
                } else {
                    animation.setAnimation(idleAnim, false, -1);
                }
            }
            return;
        }

        boolean movingRight = dx > 0;
        boolean movingDown = dy > 0;

        if (dx != 0 && dy != 0) {
            if (movingRight && movingDown) {
                animation.setAnimation(turnAnimLeft, false, -1);
                return;
            }

            if (!movingRight && movingDown) {
                animation.setAnimation(turnAnimLeft, false, -1);
                return;
            }

            animation.setAnimation(runStopAnim, false, -1);
        }


    }

    /**
     * True when the head target differs from the last target a path was searched for, which
     * triggers a new search in moveAlongPath.
     */
    public final boolean destinationChanged() {
        return (lastDestination.x != destinationPoint.x || lastDestination.y != destinationPoint.y);
    }

    /**
     * The isDeallocating flag blocks re-entry while the cleanup, including
     * super._deallocateClass(), is running. It is cleared afterwards so a later call can run
     * again.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        if (stateManager != null) stateManager.destroy();
        stateManager = null;
        if (lastPosition != null) lastPosition.release();
        lastPosition = null;
        if (sadTimer != null) sadTimer.dispose();
        sadTimer = null;

        bodySlot = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    public void onKeyPressed(AG2Action actionMap) {

    }

    public void onKeyReleased(AG2Action actionMap) {

    }

    /**
     * Sends a release for each mapped action, so no action stays held after input is taken away.
     */
    public void releaseAllKeys() {
        onKeyReleased(AG2Action.RIGHT);
        onKeyReleased(AG2Action.LEFT);
        onKeyReleased(AG2Action.UP);
        onKeyReleased(AG2Action.DOWN);
        onKeyReleased(AG2Action.SHOOT);
        onKeyReleased(AG2Action.JUMP);
        onKeyReleased(AG2Action.THROW);
        onKeyReleased(AG2Action.STOP_PLAYER);
        onKeyReleased(AG2Action.CHARGE_GUN);
    }

    public final boolean isRunAnim(int runAnim1) {
        return runAnim1 == runAnim;
    }

    /**
     * Handles Spine events by substring match. "playerExit" spawns an additive effect on the body
     * bone, and "saveMe" prices the save-me offer. Every other event is passed to the state
     * manager.
     */
    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        if (eventName.contains("playerExit")) {
            int frameId = PlatformService.hashString("playerExit");

            AdditiveVFX.createAdditiveVFX(
                    frameId,
                    position.x, position.y,
                    true, 1, 0, 1,
                    false, 1, 1, 1, 1, 1,
                    this,
                    true,
                    animation.spineSkeleton.skeleton.findBone("body")
            );
        } else if (eventName.contains("saveMe")) {

            // The remote config holds an array of costs keyed by level id plus one. Example with
            // [50,100,200]: counts 0, 1 and 2 give costs 50, 100 and 200 and offer the screen. At
            // count 3 the array is exhausted, so the cost stays 200, the count stops growing and
            // the after-ad screen is queued instead. Without config, or on a JSON error, the cost
            // is 100 and the offer is shown.
            JSONObject object = Game.remoteConfigJson;

            boolean requestShow = true;

            int value = 100;
            if (object != null) {
                try {
                    String key = "" + (LevelInfo.getCurrentLevel().getId() + 1);
                    JSONArray array = object.getJSONArray(key);

                    if (array.length() <= saveMeCount) {
                        requestShow = false;
                        value = array.getInt(array.length() - 1);
                    } else {
                        value = array.getInt(saveMeCount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ScreenSaveME.setSaveMeCost(value);

            if (requestShow) {
                saveMeCount++;
            } else {
                ViewGameplay.setPendingScreen(ViewGameplay.afterAdScreen);
            }

        } else stateManager.dispatchMessage(trackIndex, time, eventName);
    }


    /**
     * When an idle variant finishes, it returns to the hand set's idle and restarts the idle
     * countdown for the next variant.
     */
    @Override
    public void animationStateComplete(int animationId) {

        if (isIdleAnim(animationId)) {
            idleTimer.start();
            animation.setAnimation(idleAnim, false, -1);

        }
    }

    /**
     * Runs after moveAlongPath in update(). It sets animation and facing from the frame's motion,
     * then handles the queue head. In non-smooth mode it moves each axis on its own with separate
     * X and Y speeds. On arrival it faces toward faceTowardsX (1 when left of it, otherwise -1),
     * sends event 622 to the target entity, flags the destination entity for removal, and pops it.
     */
    public final void updateMovement() {
        if (animation.currentAnimation == levelClearAnimId || animation.currentAnimation == levelFailAnimId) return;

        updateRunAnimation();
        updateFacingFromMovement();

        if (destinations.size() <= 0) return;

        DestinationPoint destinationPoint = (DestinationPoint) destinations.get(0);

        if (!smoothMovement) {
            position.x = Utility.moveTowards(position.x, destinationPoint.position.x, getRunSpeedX());
            position.y = Utility.moveTowards(position.y, destinationPoint.position.y, getRunSpeedY());
        }

        if (isNearPoint(destinationPoint.position.x, destinationPoint.position.y)) {

            if (position.x < destinationPoint.faceTowardsX) {
                setFacing(1);

            } else {
                setFacing(-1);

            }

            destinationPoint.targetEntity.onExternalEvent(622, destinationPoint);

            destinationPoint.setRemove(true);
            destinations.removeAt(0);
        }
    }

    /**
     * Square-box test, not a distance test: both axis gaps must be within getRunSpeedX. Example:
     * speed 4, position (100,100) and target (103,96) give gaps 3 and 4, so the result is true.
     */
    public boolean isNearPoint(float targetX, float targetY) {
        float moveSpeed = getRunSpeedX();

        return Math.abs(position.x - targetX) <= moveSpeed
                && Math.abs(position.y - targetY) <= moveSpeed;
    }

    public boolean isDashing() {
        return false;
    }

    /**
     * Same test as hasReadyOrderInHand: true when either hand holds a ready order.
     */
    public boolean hasAnyFood() {
        return leftHand.hasReadyOrder() || rightHand.hasReadyOrder();
    }

    public boolean hasReadyOrderInHand() {
        return leftHand.hasReadyOrder() || rightHand.hasReadyOrder();
    }

    /**
     * True while a burned order is held, so the tutorial hand points at the dust bin.
     */
    public boolean shouldDiscard() {
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).isBurned()) return true;
        }
        return false;
    }

    public void applyDoubleMoney() {
        doubleMoneyActive = true;
    }

    public void applyFastSpeed() {
        fastSpeedActive = true;
    }

    public void applyAssistant() {
        assistantActive = true;
    }

    public void applyInstantCook() {
        instantCookActive = true;
    }

    /**
     * Removes the oldest carried order from the hands, flags it for removal and drops it from the
     * global order list. Returns false only when nothing is carried.
     */
    public boolean removeFirstOrder() {
        if (orders.size() == 0) return false;
        CafeFoodOrder order = orders.get(0);
        removeOrder(order);
        order.setRemove(true);
        CafeFoodOrder.allOrders.remove(order);

        return true;
    }

    public void unlockController() {
        ControllerManager.enableControllers();
    }

    /**
     * Uses the cached player skeleton, so BitmapCacher.loadPlayerSkeleton must have run first, as
     * it does in initAfterLoad.
     */
    public final void createAnimation() {
        animation = new SkeletonAnimation(this, BitmapCacher.playerSkeleton);
    }

    /**
     * Loads the skeleton, builds the animation and the state manager, caches the root bone used
     * for run effects, starts with the no-hand set, and sets a 0.1 crossfade between all
     * animations.
     */
    public void initAfterLoad(EntityMapInfo mapInfo) {
        BitmapCacher.loadPlayerSkeleton();

        createAnimation();

        stateManager = new PlayerStateManager(this);

        findRootBone();
        applyNoHandAnims();
        setAllAnimationMixes("0.1f");
    }

    /**
     * Advances the animation, then updates the collision, so the collision box follows the posed
     * skeleton.
     */
    public void refreshAnimation() {
        animation.update();
        animation.update();

        collision.update();
    }

    @Override
    public void deallocateGameObject() {
        if (animation != null) animation.deallocate();
        collision = null;

        super.deallocateGameObject();
    }

    /**
     * Keeps lastPosition in step with the position at the end of each update.
     */
    @Override
    public void delayedUpdate() {
        lastPosition.x = position.x;
        lastPosition.y = position.y;
    }

    public final void findRootBone() {
        rootBone = animation.spineSkeleton.skeleton.findBone("root");
    }

    /**
     * Event 612 completes the level through the same path as the "levelClear" switch. Event 617
     * asks the state manager to change state when it exists.
     */
    @Override
    public void onExternalEvent(int eventId, Entity callerObject) {
        super.onExternalEvent(eventId, callerObject);

        switch (eventId) {
            case 612:
                onLevelComplete(true);
                break;
            case 617:
                if (stateManager != null) stateManager.changeState();
                break;
        }
    }

    /**
     * Each timer that completes this frame is stopped, so its is* query turns false. The end of an
     * attack also stops the event timer. While the event timer runs, each of its ticks spawns a
     * run effect unless an idle/turn pose or the run animation is playing.
     */
    public void updateTimers() {
        if (sadTimer.update(deltaTime)) {
            sadTimer.stop();
            ViewGameplay.getInstance().showStartAd();
        }

        if (chargeTimer.update(deltaTime)) chargeTimer.stop();
        if (throwTimer.update(deltaTime)) throwTimer.stop();
        if (shootTimer.update(deltaTime)) shootTimer.stop();

        if (attackTimer.update(deltaTime)) {
            eventTimer.stop(); // stop the event timer when the attack ends

            attackTimer.stop();
        }

        if (eventTimer.tick() && !isIdleState() && !isRunAnim(animation.currentAnimation)) spawnRunVfx();
    }

    /**
     * Counts the four turn-right poses as idle as well, so the turn that follows a run-stop keeps
     * the idle and tutorial timers going.
     */
    public final boolean isIdleState() {
        int current = animation.currentAnimation;
        return current == Constants.Player.IDLE_NO_HAND || current == Constants.Player.IDLE_RIGHT_HAND
                || current == Constants.Player.IDLE_LEFT_HAND || current == Constants.Player.IDLE_BOTH_HANDS
                || current == Constants.Player.TURN_RIGHT_NO_HAND || current == Constants.Player.TURN_RIGHT_RIGHT_HAND
                || current == Constants.Player.TURN_RIGHT_LEFT_HAND || current == Constants.Player.TURN_RIGHT_BOTH_HANDS;
    }

    public final boolean isIdleAnim(int runAnim1) {
        return runAnim1 == idleAnimId || runAnim1 == idle2AnimId || runAnim1 == idle3AnimId || runAnim1 == idle4AnimId || runAnim1 == idle5AnimId;
    }

    public final void applyBulletData(BulletData data) {

    }

    /**
     * Applies map placement. When resetPosition is true, the start is the map point shifted 40
     * units in x, unless a checkpoint exists, which replaces both x and y. Facing is the opposite
     * sign of the map x scale, and the scale itself is stored as absolute, so mirroring comes only
     * from facingDirection in update().
     */
    public void applyMapInfo(EntityMapInfo entityMapInfo, boolean resetPosition) {
        this.entityMapInfo = entityMapInfo;
        name = entityMapInfo.name;

        if (resetPosition) {
            float startX = entityMapInfo.position[0] + 40.0f;
            float startY = entityMapInfo.position[1];

            // A checkpoint overrides the map start position
            CheckpointInfo checkpoint = ViewGameplay.checkpointInfo;
            if (checkpoint != null) {
                startX = checkpoint.getX();
                startY = ViewGameplay.checkpointInfo.getY();
            }

            setPlayerPosition(startX, startY);
            position.z = entityMapInfo.position[2];
            setFacing(-Utility.signNonZero(entityMapInfo.scale[0]));
            setCinematicUpdateType(entityMapInfo);
            animation.update();
            collision.update();
        }

        setScale(Math.abs(entityMapInfo.scale[0]), entityMapInfo.scale[1]);
        refreshAnimation();
    }

    @Override
    public void onClick(float x, float y) {
        super.onClick(x, y);
    }

    /**
     * A "deltaTime" event carries "start-end[-duration]". For example, "1-0.3-0.5" tweens time
     * scale from 1 to 0.3 over 0.5, and the duration defaults to 0.2. Because "-" is the
     * separator, negative values cannot be written.
     */
    @Override
    public void onCinematicEvent(String eventName, String[] fullParts, Cinematic eventDispatcher) {
        super.onCinematicEvent(eventName, fullParts, eventDispatcher);
        if (eventName.equals("deltaTime")) {
            String[] values = null;
            values = Utility.splitString(fullParts[1], "-");
            float startValue = Float.parseFloat(values[0]);
            float endValue = Float.parseFloat(values[1]);
            float duration = values.length > 2 ? Float.parseFloat(values[2]) : 0.2f;
            ViewGameplay.startTimeScaleTween(startValue, endValue, duration);

        } else if (eventName.equals("autoMoveInAir")) {

        }
    }

    public boolean isInputLocked() {
        return false;
    }

    /**
     * Same "start-end[-duration]" time-scale format as the cinematic event. Event names are
     * matched without regard to case.
     */
    @Override
    public void onSwitchEvent(Switch_v2 toDispatch, String event, String value) {
        if (event.equalsIgnoreCase("deltaTime")) {
            String[] values = null;
            values = Utility.splitString(value, "-");
            float startValue = Float.parseFloat(values[0]);
            float endValue = Float.parseFloat(values[1]);
            float duration = values.length > 2 ? Float.parseFloat(values[2]) : 0.2f;
            ViewGameplay.startTimeScaleTween(startValue, endValue, duration);
        } else if (event.equalsIgnoreCase("startLevelTimer")) {
            ScoreManager.restartTimer();
        }
    }

    /**
     * Numeric switch events. "lock" 1 disables this player's controller, and any other value
     * enables all controllers. "runSpeed" overwrites the shared static speed. "facingDirection"
     * accepts only 1 or -1. "visible" is true only for 1. "levelClear" acts only on 1.
     */
    @Override
    public void onSwitchEvent(Switch_v2 toDispatch, String event, float value) {
        if (event.equalsIgnoreCase("setParachuteState")) {

        } else if (event.equalsIgnoreCase("startLevelTimer")) {
            ScoreManager.restartTimer();
        } else if (event.equalsIgnoreCase("lock")) {
            if (value == 1) {
                releaseController();
            } else {
                unlockController();
            }
        } else if (event.equalsIgnoreCase("runSpeed")) {
            runSpeedX = value;
        } else if (event.equalsIgnoreCase("facingDirection")) {
            if (value == 1 || value == -1) {
                facingDirection = (int) value;
            }
        } else if (event.equalsIgnoreCase("visible")) {
            visible = value == 1;
        } else if (event.equalsIgnoreCase("levelClear")) {
            if (value == 1) {
                onLevelComplete(false);
            }
        } else if (event.equalsIgnoreCase("showTutorial")) {
            TutorialHand2.getInstance().show(value);

        } else if (event.equalsIgnoreCase("stopTutorial")) {
            TutorialHand2.getInstance().deactivate();

        }


    }

    /**
     * The star count from computeNextLevel chooses the outcome. One or more stars starts the clear
     * animation and the score sequence, and zero plays the fail animation and shows the start ad.
     * In both cases the HUD, quick shop and tutorial hand are turned off, and levelEnded stops
     * carried orders from being drawn.
     */
    public void onLevelComplete(boolean wasGameCleared) {
        int starCount = ScreenLevelClear.computeNextLevel();
        HUDManager.active = false;
        QuickShop.enabled = false;

        if (starCount >= 1) {
            onLevelClearAnim();
        } else {
            animation.setAnimation(levelFailAnimId, false, 1);
            ViewGameplay.getInstance().showStartAd();
        }
        TutorialHand2.getInstance().deactivate();
        levelEnded = true;
    }

    /**
     * A missing speed key gives 0, and a malformed value makes Float.parseFloat throw. "visible"
     * defaults to true.
     */
    public final void loadConfig(EntityMapInfo mapInfo) {
        if (configMap == null) configMap = LoadResources.loadKeyValues("Configs/GameObjects/Player/PlayerConfig.csv");

        runSpeedX = configMap.containsKey("runSpeedX") ? Float.parseFloat(configMap.get("runSpeedX")) : 0.0f;
        runSpeedY = configMap.containsKey("runSpeedY") ? Float.parseFloat(configMap.get("runSpeedY")) : 0.0f;
        timeToIdle = configMap.containsKey("timeToIdle") ? Float.parseFloat(configMap.get("timeToIdle")) : 0.0f;

        visible = Boolean.parseBoolean(getConfig("visible", "true"));
    }

    public void releaseController() {
        ControllerManager.disableController(controllerId);
    }

    @Override
    public void onDestroy() {
        ViewGameplay.playerQuery.remove(this);
    }

    /**
     * Creates the timers that update() and updateTimers use. It must run before the first update.
     */
    public void initialize() {
        lastPosition = new Point(position);
        attackTimer = new Timer(25.0f);
        shootTimer = new Timer(25.0f);
        throwTimer = new Timer(25.0f);
        eventTimer = new Timer(0.04f);
        idleTimer = new Timer(5.0f);
        chargeTimer = new Timer(60.0f);


    }

    /**
     * The order of steps matters here. Movement runs before the scale and animation update so the
     * skeleton is posed at the new position. The collision box follows the animation because it is
     * built from the skeleton. The timers are updated last, after both.
     */
    @Override
    public void update() {

        // Five frames after construction, blocked pathfinding cells are recomputed once. If a
        // video reward was shown, the level timer also starts.
        if (startupTimer.tick()) {
            if (DecorationPolygonMoving.pathfindingInstance != null) {
                DecorationPolygonMoving.pathfindingInstance.updateBlockedCells();
            }

            startupTimer.stop();
            if (Game.isVideoRewardShown) {
                Debug.print("Level loaded: " + LevelInfo.getCurrentLevel().getName());
                levelTimer.start();
            }
        }

        // On its tick after a reward, the next level starts and view 500 is pushed. The early
        // return skips the rest of this frame. Without a reward, the timer is simply stopped.
        if (levelTimer.tick()) {
            if (Game.isVideoRewardShown) {
                LevelInfo.startLevelById(LevelInfo.getCurrentLevel().getId() + 1);
                Game.pushView(500);
                return;
            } else levelTimer.stop();
        }


        leftHand.updateOrderPositions();
        rightHand.updateOrderPositions();
        updateIdleState();
        moveAlongPath();
        updateMovement();

        currentScale = getCameraScaleFactor();
        // The skeleton is mirrored by facing, and the root bone scale combines the entity scale
        // with the camera factor.
        animation.spineSkeleton.skeleton.setScaleX((facingDirection == -1) ? -1 : 1);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX() * currentScale);

        animation.update();
        collision.update();
        updateTimers();

        onUpdateEarly();

        onUpdateLate();
        updateFoodScore();


    }

    public boolean isShooting() {
        return shootTimer.isRunning();

    }

    public boolean isThrowing() {

        return throwTimer.isRunning();
    }

    public boolean canMove() {
        return true;
    }

    public boolean isAttacking() {
        return attackTimer.isRunning();
    }

    /**
     * (-1, -1) marks "no target", so a real destination at exactly (-1, -1) would count as none.
     */
    public final boolean hasPathTarget() {
        return destinationPoint.x != -1 || destinationPoint.y != -1;
    }

    /**
     * True while any of the throw, attack or shoot windows is running. isDashing always returns
     * false here.
     */
    public boolean isActionLocked() {
        return isThrowing() || isAttacking() || isDashing() || isShooting();
    }

    @Override
    public void setDrawOrderAccToBottom() {
        super.setDrawOrderAccToBottom();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect camera) {
        return true;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean shouldUpdateObject(Rect camera) {
        return true;
    }

    @Override
    public void takeDamage(Entity entity, float health) {

    }

    /**
     * True only while a state manager exists and reports isDead.
     */
    public boolean isStateActive() {
        return stateManager != null && stateManager.isDead();
    }

    /**
     * When path debugging is on, it draws a pin at the current target and white lines between
     * consecutive path nodes, offset by the camera point. The skeleton is drawn only when neither
     * hidden nor invisible. The tint is set after rendering, so a tint change shows from the next
     * frame. Carried orders are drawn only until the level ends.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        if (currentPathV2 != null && currentPathV2.size() > 0 && Debug.debugPath) {

            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.pinBitmapB,
                    destinationPoint.x - point.x - BitmapCacher.pinBitmapB.getWidth() / 2f,
                    destinationPoint.y - point.y - BitmapCacher.pinBitmapB.getHeight() / 2f,
                    BitmapCacher.pinBitmapB.getWidth() / 2,
                    BitmapCacher.pinBitmapB.getHeight() / 2, rotation, 0.2f, 0.2f);

            for (int i = 0; i < currentPathV2.size() - 1; i++) {
                Bitmap.drawLine(polygonSpriteBatch, currentPathV2.get(i).getX() - point.x, currentPathV2.get(i).getY() - point.y, currentPathV2.get(i + 1).getX() - point.x, currentPathV2.get(i + 1).getY() - point.y, 4, 255, 255, 255, 255, Point.ZERO);
            }


        }


        if (Debug.debugPlayerInfo) {
            entityProperiesDebug.add("deltTime: " + deltaTime);
            entityProperiesDebug.add("deltaTimeWorld: " + ViewGameplay.getTimeScale());
            entityProperiesDebug.add("lives: " + PlayerProfile.getLives());
            entityProperiesDebug.add("pos: " + position);
        }

        if (!hide) {
            if (visible) {
                SpineSkeleton.render(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
                if (tintColor != null) animation.spineSkeleton.skeleton.setColor(tintColor);
            }
        }

        collision.paint(polygonSpriteBatch, point);

        if (!levelEnded) {
            leftHand.renderOrders(polygonSpriteBatch, point);
            rightHand.renderOrders(polygonSpriteBatch, point);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        drawPosition(polygonSpriteBatch, point);

        DebugScreenDisplay.addDebugText("pos: ", position);

        if (PlayerInventory.getEquippedGun(this) != null)
            DebugScreenDisplay.addDebugText("gun", PlayerInventory.getEquippedGun(this).name);
    }

    @Override
    public void setFacing(int i) {
        facingDirection = i;
    }

    /**
     * Shows exactly one of the two shadow slots, chosen by whether the current level uses light
     * shadows.
     */
    public final void updateShadowLayer() {
        if (!LevelInfo.getCurrentLevel().isLightShadow()) {
            animation.spineSkeleton.skeleton.setAttachment("shadow_light", "shadow");
            animation.spineSkeleton.skeleton.setAttachment("shadow_dark", null);

        } else {
            animation.spineSkeleton.skeleton.setAttachment("shadow_dark", "shadow");
            animation.spineSkeleton.skeleton.setAttachment("shadow_light", null);
        }
    }

    /**
     * Uses the root bone as the foot bone, and only once the skeleton exists.
     */
    @Override
    public void searchForFootBone() {
        if (animation != null && animation.spineSkeleton != null) {
            feetBone = animation.spineSkeleton.skeleton.findBone("root");
        }
    }

    /**
     * Takes the pathfinding decoration here because it exists once all objects are created.
     * moveAlongPath does nothing before this point. A failure while setting the shadow is caught
     * and logged so setup can continue.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        TutorialHand2.create4();
        pathDecoration = DecorationPolygonMoving.pathfindingInstance;
        try {
            updateShadowLayer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once onLevelClearAnim starts foodScoreTimer, each tick scores one container. It shows a
     * floating "+3" at the container's screen position, adds 3 to the score, sends a star orb to
     * the HUD info bone, and plays a tick sound. When all containers are done, the timer stops and
     * confetti plus onStageComplete follow.
     */
    public final void updateFoodScore() {
        int foodCount = CafeFoodContainer.allContainers.size();

        if (foodScoreTimer.isRunning()) {

            if (foodScoreTimer.tick()) {
                // With foodIndexBase 0 and step 1, the index runs 0 to size-1. The completion
                // check below runs after each increment, so no tick reads past the end.
                scoreFoodPosition = ((CafeFoodContainer) CafeFoodContainer.allContainers.get(foodIndexBase + foodServedCount)).position;
                scorePosition.x = Utility.worldToScreenX(scoreFoodPosition.x);
                scorePosition.y = Utility.worldToScreenY(scoreFoodPosition.y);
                PolygonMap.getInstance().addMessage("+3", 2000, scorePosition, new Point(0, -1.5f), 255, 255, 255, .8f, true, 67.0f, Game.gameFont);

                ScoreManager.addAmount(3);

                FlyingScoreOrb orb = FlyingScoreOrb.spawn(
                        1,
                        scoreFoodPosition,
                        45f,
                        Utility.polygonMapToScreenX(HUDManager.infoBone.getWorldX()),
                        Utility.polygonMapToScreenY(HUDManager.infoBone.getWorldY()),
                        false,
                        150f, 0.001f
                );

                // The fourth sound argument is lerped by (count+1)*2/total, which reaches 1
                // halfway through the containers. With 4 containers the fractions are 0.5, 1.0,
                // 1.5 and 2.0.
                SoundManager.playSoundInternal(Constants.SOUND.SCORE_TICK, false, 1.0f, Utility.lerp(0.0f, 2.5f, (foodServedCount + 1) * (2.0f / CafeFoodContainer.allContainers.size() / 1.0f)), 0.0f);

                if (orb != null) orb.setImagePrefix("scoreStars");

                foodServedCount += foodServedStep;
            }

            if (foodServedCount >= foodCount) {
                foodScoreTimer.stop();

                playConfetti();

                onStageComplete();
            }
        }
    }
}
