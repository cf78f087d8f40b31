/*
 * Drives one cafe customer from the spawn point through a queue slot, a table seat and out again,
 * using an integer state: 2 while queued, 1 while walking a path to the table, 3 while seated and
 * 4 after getting up. Queue and seat behaviour advance mainly through animationStateComplete,
 * which picks the next looping animation from patience and a random roll. Walking paths are not
 * steered directly: a per-customer copy of the table formation skeleton plays an entry or exit
 * animation, and update copies the world position of a customerN bone each frame. The static
 * customer lists are shared by every instance and are created lazily by the first constructor.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Customer actor for the cafe level.
 * <p>
 * Handles queueing, seating, ordering behaviour,
 * waiting patience logic and exit movement paths.
 * Animation state transitions are driven by Spine events.
 */
public class CornerCustomer extends GameObject {
    /**
     * Every customer built; entries are added by the constructor and not removed anywhere in this
     * class.
     */
    public static ArrayList allCustomers;
    /**
     * Customers still taking part in play; leaving, exiting and destroyed customers take
     * themselves out.
     */
    public static ArrayList activeCustomers;
    /**
     * Customers whose skins are in use, read by pickResources so a new customer avoids repeating a
     * skin already on screen.
     */
    public static ArrayList waitingCustomers;
    public static final int FRONT_WALK_IN = PlatformService.hashString("front_walkIn");
    public static final int FRONT_WAITING_STAND = PlatformService.hashString("front_waiting_stand");
    public static final int FRONT_WAITING_IDLE = PlatformService.hashString("front_waiting_idle");
    public static final int FRONT_WAITING_ANGRY = PlatformService.hashString("front_waiting_angry");
    public static final int FRONT_TABLE_MENU_READ = PlatformService.hashString("front_table_menuRead");
    public static final int FRONT_TABLE_HAND_WAVE = PlatformService.hashString("front_table_handWave");
    public static final int FRONT_TABLE_WAITING = PlatformService.hashString("front_table_waiting");
    public static final int FRONT_TABLE_IDLE = PlatformService.hashString("front_table_idle");
    public static final int FRONT_TABLE_ANGRY = PlatformService.hashString("front_table_angry");
    public static final int FRONT_TABLE_HAPPY = PlatformService.hashString("front_table_happy");
    public static final int FRONT_TABLE_SITTING = PlatformService.hashString("front_table_sitting");
    public static final int FRONT_TABLE_GETTING_UP = PlatformService.hashString("front_table_gettingUp");
    public static final int BACK_WALK_IN = PlatformService.hashString("back_walkIn");
    public static final int BACK_WAITING_STAND = PlatformService.hashString("back_waiting_stand");
    public static final int BACK_WAITING_IDLE = PlatformService.hashString("back_waiting_idle");
    public static final int BACK_WAITING_ANGRY = PlatformService.hashString("back_waiting_angry");
    public static final int BACK_TABLE_MENU_READ = PlatformService.hashString("back_table_menuRead");
    public static final int BACK_TABLE_HAND_WAVE = PlatformService.hashString("back_table_handWave");
    public static final int BACK_TABLE_WAITING = PlatformService.hashString("back_table_waiting");
    public static final int BACK_TABLE_IDLE = PlatformService.hashString("back_table_idle");
    public static final int BACK_TABLE_ANGRY = PlatformService.hashString("back_table_angry");
    public static final int BACK_TABLE_HAPPY = PlatformService.hashString("back_table_happy");
    public static final int BACK_TABLE_SITTING = PlatformService.hashString("back_table_sitting");
    public static final int BACK_TABLE_GETTING_UP = PlatformService.hashString("back_table_gettingUp");
    /**
     * Shared cursor into the level's customer folder order; each customer advances it once, the
     * first time update checks its tutorial flags.
     */
    public static int customerCounter = -1;
    public static final int ENTRY_ANIM = PlatformService.hashString("entry");
    public static final int EXIT_ANIM = PlatformService.hashString("exit");
    public static final int WAITING_ANGRY_ANIM = PlatformService.hashString("waiting_angry");
    public static final int WAITING_HAPPY_ANIM = PlatformService.hashString("waiting_happy");
    public static final int WAITING_ORDER_CALL_ANIM = PlatformService.hashString("waiting_orderCall");
    /**
     * Pixels moved per update while walking to a queue slot; equal to the isAtPoint tolerance, so
     * a step cannot jump past the slot.
     */
    public final float speed;
    /**
     * 2 queued, 1 walking to the table on the formation path, 3 seated, 4 getting up and leaving;
     * other values are stored by setState but have no branch in update.
     */
    public int state;
    public boolean tutorialPending;
    public boolean tutorialCustomer;
    public ArrayList foodOrders;
    public CafeCornerCustomerQueue.QueueSlot queueSlot;
    public boolean tutorialChecked;
    public CafeTable table;
    public boolean orderCalled;
    public boolean served;
    public boolean isOrdering;
    public Timer patienceTimer;
    public Timer longTimer;
    public VFX exclamationVfx;
    public Vector2 startPos = new Vector2();
    public Vector2 targetPos = new Vector2();
    public Vector2 moveVector = new Vector2();
    /**
     * Seat-specific animation hashes filled by assignAnimationSet from the seat bone name; they
     * stay 0 until a seat is assigned.
     */
    public int menuReadAnim, handWaveAnim, waitingAnim, idleAnim;
    /**
     * exitAnim holds whichever path animation is playing on the formation skeleton, entry or exit,
     * so its completion can be told apart in animationStateComplete.
     */
    public int angryAnim, happyAnim, sittingAnim, gettingUpAnim, exitAnim;
    /**
     * World anchor for the formation skeleton, copied from the customer position when a path
     * starts so the path plays relative to where the customer stood.
     */
    public final Point skeletonOffset;
    /**
     * customerBone is the formation bone the customer follows, seatBone pins a seated customer,
     * vfxBone anchors the order exclamation, and pathBone is the matching bone in the table's own
     * skeleton.
     */
    public Bone customerBone, seatBone, targetBone, vfxBone, pathBone;
    public ArrayList debugPath;
    public Timer debugTimer;
    /**
     * Private copy of the table formation skeleton whose entry and exit animations carry the
     * customer along a path.
     */
    public SpineSkeleton spineSkeleton;

    /**
     * Name is an order-queue key for loadOrders, not a display name.
     */
    public CornerCustomer(SkeletonResources skeletonResources, CafeCornerCustomerQueue cafeCornerCustomerQueue, int Name) {
        super(367);

        if (allCustomers == null) {
            allCustomers = new ArrayList();
        }
        if (activeCustomers == null) {
            activeCustomers = new ArrayList();
        }

        // A null argument picks an unused skin; a given skin instead resets the shared pool's
        // cursor.
        if (skeletonResources == null)
            skeletonResources = pickResources();
        else
            BitmapCacher.customerPool.reset();

        // Covers the case where pickResources itself returned null.
        if (skeletonResources == null) {
            skeletonResources = pickResources();
        }


        // A failure is only printed, so construction continues without rethrowing.
        try {
            this.animation = new SkeletonAnimation(this, new SpineSkeleton(this, skeletonResources));
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.collision = new CollisionSpine(this.animation.spineSkeleton.skeleton);
        // The vfx bone anchors the exclamation shown when the customer calls for an order.
        this.vfxBone = this.animation.spineSkeleton.skeleton.findBone("vfx");


        allCustomers.add(this);
        activeCustomers.add(this);

        loadOrders(Name);

        speed = 5F;

        // With no empty slot the customer keeps state 0 and its default position, so the queue
        // branch of update does not run for it.
        CafeCornerCustomerQueue.QueueSlot slot = cafeCornerCustomerQueue.findEmptySlot();
        if (slot != null) {
            slot.addCustomer(this);
            queueSlot = slot;
            this.state = 2;
            this.position.y = CustomerSpawner.instance.position.y;
            this.position.x = CustomerSpawner.instance.position.x;

        }
        this.isClickable = true;

        // The level gives a "min-max" string; the casts truncate both ends and the upper one is
        // raised by one, so "20.5-40" becomes randomFloatInRange(20, 41).
        String[] timeRange = LevelInfo.getCurrentLevel().getTimerForCustomer().split("-");

        float[] times = new float[]{
                Float.parseFloat(timeRange[0]),
                Float.parseFloat(timeRange[1])
        };
        patienceTimer = new Timer(PlatformService.randomFloatInRange((int) times[0], (int) times[1] + 1));
        patienceTimer.start();
        served = false;

        skeletonOffset = new Point();
        // The formation skeleton must be loaded before the per-customer copy below is built from
        // it.
        BitmapCacher.loadTableSkeletons();
        spineSkeleton = new SpineSkeleton(this, BitmapCacher.tableFormationSkeleton);

        // Added only after pickResources ran above, so the new customer's own skin is not counted
        // as taken.
        if (waitingCustomers == null) waitingCustomers = new ArrayList();
        waitingCustomers.add(this);
        // Non-repeating long timer; update ticks it every frame and stops it when it fires.
        longTimer = new Timer(99999F);
        longTimer.setAutoReset(false);
        longTimer.start();
        // Float.parseFloat accepts the trailing f, so this reads as 0.1.
        setMixDurations("0.1f");

    }

    /**
     * Builds the customer, registers it on the polygon map under "customer" plus a random integer,
     * then calls createdAllObjects once it is registered.
     */
    public static void spawn(CafeCornerCustomerQueue cafeCornerCustomerQueue, SkeletonResources skeletonResources, int Name) {
        Entity customer = new CornerCustomer(skeletonResources, cafeCornerCustomerQueue, Name);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), customer, "customer" + PlatformService.randomInt(), null);
        customer.createdAllObjects();
    }

    /**
     * Sets the same crossfade for every ordered pair of animations, the pair of an animation with
     * itself included, so n animations give n times n mix entries.
     */
    public final void setMixDurations(String singleDuration) {
        float duration = Float.parseFloat(singleDuration);
        Array animations = animation.spineSkeleton.skeleton.getData().getAnimations();

        for (int s1 = 0; s1 < animations.size; s1++) {
            Animation a = (Animation) animations.get(s1);
            for (int s2 = 0; s2 < animations.size; s2++) {
                Animation b = (Animation) animations.get(s2);
                animation.spineSkeleton.setMix(a, b, duration);
            }
        }
    }


    /**
     * Requires a queue slot, since it is removed from first; the table is stored before the table
     * is told about the waiting customer, and setState(3) later reads it.
     */
    public void seatAt(CafeTable newTable) {
        // Leave the queue slot
        queueSlot.removeCustomer(this, false);
        queueSlot = null;
        this.table = newTable;
        newTable.addWaitingCustomer(this);
    }

    /**
     * Copies the pool array into a list so pickResources can drop entries by index.
     */
    public final ArrayList toResourceList(SkeletonResources[] resourcesArray) {
        ArrayList list = new ArrayList<>();
        for (int i = 0; i < resourcesArray.length; i++) {
            list.add(resourcesArray[i]);
        }
        return list;
    }

    /**
     * Transitions the customer to a new behavioural state.
     * <p>
     * State 3 seats the customer at the table's seat bone,
     * state 1 starts the walk to the table.
     */
    public void setState(int newState) {
        // The state is stored before the branches run, so moveToEntry sees state 1 either way.
        this.state = newState;

        // Seating needs table already set by seatAt; the seat bone decides the animation set, then
        // the sitting animation plays once and a spawn effect appears at the seat.
        if (newState == 3) {
            this.seatBone = this.table.getSeatBone(this);
            assignAnimationSet();
            animation.setAnimation(sittingAnim, false, 1);
            VFX.createVFX(VFX.CUSTOMER_SPAWN, this.seatBone.getWorldX(), this.seatBone.getWorldY(), false, 1, this);
        }

        if (newState == 1) {
            moveToEntry();
        }
    }

    /**
     * Only the front-facing walk and queue animations count, so onServed uses this to choose
     * between the front and back angry loops.
     */
    public final boolean isWaiting() {
        int current = animation.currentAnimation;
        return (current == FRONT_WALK_IN || current == FRONT_WAITING_STAND || current == FRONT_WAITING_IDLE || current == FRONT_WAITING_ANGRY);
    }

    /**
     * Each order gets a back-reference to this customer so later order handling can reach it.
     */
    public final void loadOrders(int key) {
        foodOrders = (ArrayList) CafeFoodOrder.orderQueues.get(key);

        for (int i = 0; i < foodOrders.size(); i++) {
            ((CafeFoodOrder) foodOrders.get(i)).customer = this;
        }
    }

    /**
     * With nobody waiting it takes the pool's next skin. Otherwise it removes from the full pool
     * every skin whose name matches a waiting customer's and picks one of the rest at random; with
     * pool A, B, C and waiting customers wearing A and C only B remains. If every skin is taken it
     * falls back to getNext, resetting the pool once when that returns null.
     */
    public final SkeletonResources pickResources() {
        if (waitingCustomers == null)
            waitingCustomers = new ArrayList();

        if (waitingCustomers.size() == 0) {
            return (SkeletonResources) BitmapCacher.customerPool.getNext();
        }

        SkeletonResources[] all = (SkeletonResources[]) BitmapCacher.customerPool.getAll();
        ArrayList available = toResourceList(all);

        for (int i = 0; i < waitingCustomers.size(); i++) {
            CornerCustomer customer = (CornerCustomer) waitingCustomers.get(i);
            SkeletonResources current = customer.animation.spineSkeleton.resources;
            for (int j = 0; j < available.size(); j++) {
                SkeletonResources res = (SkeletonResources) available.get(j);
                if (res.name.equals(current.name)) {
                    // Stepping j back re-checks the entry that shifted into the removed index, so
                    // duplicate names are all dropped.
                    available.removeAt(j);
                    j--;
                }
            }
        }

        int count = available.size();

        if (count == 0) {
            SkeletonResources temp = (SkeletonResources) BitmapCacher.customerPool.getNext();
            if (temp == null) {
                BitmapCacher.customerPool.reset();
                temp = ((SkeletonResources) BitmapCacher.customerPool.getNext());
                return temp;
            } else
                return temp;
        } else {
            int rand = PlatformService.randomIntBelow(count);
            SkeletonResources result = (SkeletonResources) available.get(rand);
            return result;
        }
    }

    /**
     * Removes the customer from the cafe.
     * Disassociates from table and customer lists,
     * sets up the exit path and marks object for destruction.
     */
    public final void leaveCafe() {
        // Starts the exit walk from the seat: the customer leaves its table and both lists, is
        // drawn at the player's order, and the formation skeleton is anchored at the current
        // position.
        table.removeCustomer(this);

        activeCustomers.remove(this);
        waitingCustomers.remove(this);

        this.baseDrawOrder = ViewGameplay.getPlayer().baseDrawOrder;
        skeletonOffset.copyFrom(this.position);

        ArrayList layoutBones = this.table.layoutBones;
        Bone targetBone = null;
        // Large start value, so the first path bone measured always becomes the nearest.
        float minDist = 2.1474836E9F;

        for (int i = 0; i < layoutBones.size(); i++) {
            Bone current = (Bone) layoutBones.get(i);
            // Only bones whose names contain "path" are exit routes; the nearest one to the
            // customer wins.
            if (!current.getData().getName().contains("path")) continue;
            if (targetBone == null) targetBone = current;

            // Distance from customer position to bone
            float dist = Utility.squaredDistance(position.x, position.y, current.getWorldX(), current.getWorldY());
            if (dist < minDist) {
                minDist = dist;
                targetBone = current;
            }
        }

        if (targetBone != null) {
            String animName = targetBone.getData().getName();
            // The part before the first underscore names the route, so "path2_left" gives "path2"
            // and, through parseTrailingInt, the bone customer followed by that number.
            String baseBoneName = animName.contains("_") ? animName.split("_")[0] : animName;

            this.pathBone = this.table.skeleton.skeleton.findBone(targetBone.getData().getName());

            // The exit animation is looked up by the path bone's name plus "_exit" and played once
            // on the formation skeleton.
            this.exitAnim = PlatformService.hashString(targetBone.getData().getName() + "_exit");
            spineSkeleton.setAnimation(exitAnim, false);

            int customerIndex = Utility.parseTrailingInt(baseBoneName);
            this.customerBone = spineSkeleton.skeleton.findBone("customer" + customerIndex);
            this.targetBone = spineSkeleton.skeleton.findBone(targetBone.getData().getName());

            // In debug mode the first customer to use a path records its trail into the table's
            // debugPoints every 0.05 timer ticks in update; later users of that path do not
            // record.
            if (this.table.debugPoints.get(targetBone.getData().getName()) == null && Debug.debugMode) {

                ArrayList newList = new ArrayList();
                this.table.debugPoints.put(targetBone.getData().getName(), newList);
                debugTimer = new Timer(0.05F);
                debugPath = newList;
                debugTimer.start();
            }
        }

        // The customer is marked for removal straight after the exit path is set up.
        this.setRemove(true);
    }

    /**
     * Completes ordering interaction and resets animation state.
     *
     * @param waitResume true if customer should return to waiting state
     */
    public void finishOrdering(boolean waitResume) {
        // Hands the whole order list to the table; with waitResume the seated waiting loop
        // restarts, otherwise the current animation is left alone.
        this.removeExclamation();
        this.table.addOrders(this.foodOrders);

        if (waitResume) {
            this.animation.setAnimation(this.waitingAnim, true, 1);
        }
    }

    /** Returns true if patience timer is nearly exhausted. */
    public final boolean isImpatient() {
        // Impatience starts when the timer's duration minus getSeconds() drops below 10, so a
        // 30-second timer reading 21 gives 9 and counts.
        return patienceTimer.getDurationSeconds() - patienceTimer.getSeconds() < 10;

    }

    /** Confirms that customer has sat down and is ready to order. */
    public boolean isSeatedAndReady() {
        // Test builds never report ready here, since animationEvent finishes their ordering
        // directly.
        if (Game.isTestBuild) return false;
        // Ready means hand-waving, or still reading the menu after the orderCall event has fired.
        return animation.currentAnimation == handWaveAnim || (animation.currentAnimation == menuReadAnim && orderCalled);
    }

    /** Assigns table to customer and triggers sit-down behaviour. */
    public void assignTable(CafeTable newTable) {

        // The sound flag also chooses how seating happens: when it is set the customer appears at
        // the seat at once, which needs a non-null table; when it is clear it walks the entry path
        // in state 1.
        if (Game.soundEnabled) {
            if (newTable != null) {
                seatAt(newTable);
                setState(3);

            }

        } else {
            seatAt(newTable);
            setState(1);
        }
    }

    /**
     * Prepares the walk to the table: anchors the formation skeleton at the current position,
     * picks the path bone nearest the table and plays the level formation's "_entry" animation.
     */
    public final void moveToEntry() {
        this.state = 1;
        activeCustomers.add(this);
        skeletonOffset.copyFrom(this.position);

        ArrayList layoutBones = this.table.layoutBones;
        Bone targetBone = null;
        float minDist = 2.1474836E9F;

        for (int i = 0; i < layoutBones.size(); i++) {
            Bone current = (Bone) layoutBones.get(i);
            if (!current.getData().getName().contains("path")) continue;
            // No null check follows, so the table layout must hold at least one bone whose name
            // contains "path".
            if (targetBone == null) targetBone = current;

            // Distance from table position to bone

            float dist = Utility.squaredDistance(table.position.x, table.position.y, current.getWorldX(), current.getWorldY());

            if (dist < minDist) {
                minDist = dist;
                targetBone = current;
            }
        }

        String animName = targetBone.getData().getName();
        String baseBoneName = animName.contains("_") ? animName.split("_")[0] : animName;

        this.pathBone = this.table.skeleton.skeleton.findBone(targetBone.getData().getName());

        // The entry animation is stored in exitAnim so that its completion in
        // animationStateComplete, seen while state is 1, seats the customer.
        this.exitAnim = PlatformService.hashString(LevelInfo.getCurrentLevel().getFormation() + "_entry");
        spineSkeleton.setAnimation(exitAnim, false);

        int customerIndex = Utility.parseTrailingInt(baseBoneName);
        this.customerBone = spineSkeleton.skeleton.findBone("customer" + customerIndex);
        this.targetBone = spineSkeleton.skeleton.findBone(targetBone.getData().getName());

        if (this.table.debugPoints.get(targetBone.getData().getName()) == null && Debug.debugMode) {

            ArrayList newList = new ArrayList();
            this.table.debugPoints.put(targetBone.getData().getName(), newList);
            debugTimer = new Timer(0.05F);
            debugPath = newList;
            debugTimer.start();
        }

    }

    @Override
    public void searchForFootBone() {
        // The "shadow" bone acts as the foot reference and is looked up only once animation and
        // its skeleton exist.
        if (animation != null && animation.spineSkeleton != null)
            feetBone = animation.spineSkeleton.skeleton.findBone("shadow");
    }

    /**
     * Handles Spine animation event triggers.
     */
    @Override
    public void animationEvent(int trackIndex, float time, String event) {
        // Only events on track 0 at time zero are acted on.
        if (trackIndex == 0 && time == 0) {

            if ("orderCall".equals(event)) {
                orderCalled = true;
                // The exclamation stays until removeExclamation clears it, which happens in
                // finishOrdering, onDestroy and onSleep.
                this.exclamationVfx = VFX.createVFX(VFX.EXCLAMATION, this.vfxBone, false, -1, this);
                JsonValue json = LevelInfo.getCurrentLevel().tutorialHandTimerOrder;

                // The tutorial hand runs only while the level's tutorialHandTimerOrder list still
                // has unused entries, counted by FoodOrderPanel.spawnCounter.
                if (json != null && FoodOrderPanel.spawnCounter < json.size) {

                    ArrayList stages = CafeFoodContainer.parseStageList(json);
                    for (int i = 0; i < stages.size(); i++) {
                        ArrayList classStages = (ArrayList) stages.get(i);
                        for (int j = 0; j < foodOrders.size(); j++) {

                            CafeFoodOrder order = (CafeFoodOrder) foodOrders.get(j);
                            // Each order whose next ingredient belongs to this stage shows the
                            // hand and uses up one tutorial entry.
                            if (order.isNextIngredientOf(classStages)) {
                                TutorialHand2.getInstance().show(0.4F);
                                FoodOrderPanel.spawnCounter++;
                            }
                            // The first ingredient whose container is flipped has that container's
                            // slot food cleared, and the break limits this to one container per
                            // order.
                            for (int k = 0; k < order.ingredients.size(); k++) {
                                String classId = (String) order.ingredients.get(k);
                                CafeFoodContainer container = CafeFoodContainer.findContainerById(classId);
                                if (container != null && container.info != null && container.info.flipY) {
                                    container.removeAllSlotFood();
                                    break;
                                }
                            }


                        }
                    }

                }

                // Test builds skip the waiting step and hand the orders to the table right away,
                // without restarting the waiting loop.
                if (Game.isTestBuild) {
                    finishOrdering(false);
                }
            }

        }
    }

    /**
     * Handles animation completion events and transitions
     * the customer state accordingly.
     */
    @Override
    public void animationStateComplete(int track) {

        // The track argument is compared with animation hashes, so it names the animation that
        // finished. In the queue each completion picks the next loop: angry when impatient,
        // otherwise a roll of 20 or less from randomIntInRange(1, 101) gives idle, else standing
        // again.
        if (this.state == 2) {
            if (track == BACK_WAITING_STAND) {
                if (isImpatient())
                    animation.setAnimation(BACK_WAITING_ANGRY, true, 1);
                else if (PlatformService.randomIntInRange(1, 100 + 1) <= 20) {
                    animation.setAnimation(BACK_WAITING_IDLE, true, 1);
                } else
                    animation.setAnimation(BACK_WAITING_STAND, true, 1);

            } else if (track == BACK_WAITING_IDLE) {
                if (isImpatient())
                    animation.setAnimation(BACK_WAITING_ANGRY, true, 1);
                else
                    animation.setAnimation(BACK_WAITING_STAND, true, 1);
            } else if (track == BACK_WAITING_ANGRY) {
                // A finished angry loop with a stopped patience timer means the customer gives up
                // and leaves the queue on the spot with an exit effect.
                if (!this.patienceTimer.isRunning()) {
                    if (queueSlot != null) {
                        activeCustomers.remove(this);
                        waitingCustomers.remove(this);
                        this.queueSlot.removeCustomer(this, false);
                        this.queueSlot = null;
                        setRemove(true);
                        VFX.createVFX(VFX.CUSTOMER_EXIT, this.position.x, this.position.y, false, 1, this);
                    }
                } else
                    animation.setAnimation(BACK_WAITING_STAND, true, 1);
            } else if (track == BACK_WAITING_STAND) {

                if (isImpatient())
                    animation.setAnimation(BACK_WAITING_ANGRY, true, 1);
                else if (PlatformService.randomIntInRange(1, 100 + 1) <= 20)
                    animation.setAnimation(BACK_WAITING_IDLE, true, 1);
                else
                    animation.setAnimation(BACK_WAITING_STAND, true, 1);
            } else if (track == FRONT_WAITING_IDLE) {
                if (this.isImpatient())
                    animation.setAnimation(FRONT_WAITING_ANGRY, true, 1);
                else
                    animation.setAnimation(FRONT_WAITING_STAND, true, 1);
            } else if (track == FRONT_WAITING_ANGRY) {
                // Same give-up path as the back-facing one, but the customer is not taken out of
                // the active and waiting lists here.
                if (!this.patienceTimer.isRunning()) {
                    if (this.queueSlot != null) {
                        this.queueSlot.removeCustomer(this, false);
                        this.queueSlot = null;
                        this.setRemove(true);
                        VFX.createVFX(VFX.CUSTOMER_EXIT, this.position.x, this.position.y, false, 1, this);
                    }
                } else
                    animation.setAnimation(FRONT_WAITING_STAND, true, 1);
            } else if (track == FRONT_WAITING_STAND) {
                if (this.isImpatient())
                    animation.setAnimation(FRONT_WAITING_ANGRY, true, 1);
                else if (PlatformService.randomIntInRange(1, 100 + 1) <= 20)
                    animation.setAnimation(FRONT_WAITING_IDLE, true, 1);
                else
                    animation.setAnimation(FRONT_WAITING_STAND, true, 1);
            } else if (track == FRONT_WAITING_IDLE) {
                if (this.isImpatient())
                    animation.setAnimation(FRONT_WAITING_ANGRY, true, 1);
                else
                    animation.setAnimation(FRONT_WAITING_STAND, true, 1);
            }

        } else if (track == handWaveAnim) {
            animation.setAnimation(waitingAnim, true, 1);
            isOrdering = false;
        } else if (track == menuReadAnim) {
            // Test builds loop the hand wave; otherwise it plays once and isOrdering marks that
            // the customer is waiting to be served.
            if (Game.isTestBuild) {
                animation.setAnimation(handWaveAnim, true, 1);
            } else {
                animation.setAnimation(handWaveAnim, false, -1);
            }
            isOrdering = true;
        } else if (track == waitingAnim) {
            if (isImpatient())
                animation.setAnimation(angryAnim, true, 1);
            else if (PlatformService.randomIntInRange(1, 100 + 1) <= 20)
                animation.setAnimation(idleAnim, true, 1);
            else
                animation.setAnimation(waitingAnim, true, 1);

        } else if (track == angryAnim) {
            // Anger ends the visit only after checkOrderPatience has stopped the timer; otherwise
            // the customer calms back to waiting.
            if (!patienceTimer.isRunning()) {
                startExit();
            } else
                animation.setAnimation(waitingAnim, true, 1);

        } else if (track == idleAnim) {
            if (isImpatient())
                animation.setAnimation(angryAnim, true, 1);
            else
                animation.setAnimation(waitingAnim, true, 1);
        } else if (track == happyAnim) {
            startExit();
        } else if (track == exitAnim && exitAnim != 0) {
            // After the entry path the customer sits; after an exit path it is removed.
            if (state == 1) {
                setState(3);
            } else {
                setRemove(true);
                activeCustomers.remove(this);
                waitingCustomers.remove(this);
            }
        } else if (track == gettingUpAnim) {
            // Getting up leads into the exit path.
            leaveCafe();
        } else if (track == sittingAnim) {
            animation.setAnimation(menuReadAnim, false, 1);
        }

    }

    /**
     * Draws the customer skeleton and its collision shape, plus the current animation name at the
     * position in debug mode.
     */
    public void drawSkeleton(PolygonSpriteBatch g, Point cameraPosition) {
        SpineSkeleton.render(g, animation.spineSkeleton.skeleton, cameraPosition);
        this.collision.paint(g, cameraPosition);
        if (Debug.debugMode)
            Bitmap.drawString(g, PlatformService.getStringByHash(animation.currentAnimation), position.x, position.y, cameraPosition);

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Always reports itself inside the given rect, so it is never culled by bounds.
        return true;
    }

    public void spawnEmoteVfx(String emote, int rand) {
        // The effect name is the emote plus a number from randomIntInRange(1, rand + 1), placed on
        // the vfx bone, drawn one step above the customer and scaled to 0.3.
        String vfxName = emote + PlatformService.randomIntInRange(1, rand + 1);
        Entity entity = VFX.createVFX(PlatformService.hashString(vfxName), animation.spineSkeleton.skeleton.findBone("vfx"), false, 1, this);
        if (entity != null) {
            entity.baseDrawOrder = this.baseDrawOrder + 1;
            entity.setScale(0.3F);
        }

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        if (hide) {
            return;
        }

        drawSkeleton(polygonSpriteBatch, cameraPosition);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean shouldUpdateObject(Rect camera) {
        // Updates every frame wherever the camera is.
        return true;
    }

    @Override
    public boolean isCollisionWithPoint(float xCord, float yCord) {
        // Served customers stop reacting to taps.
        if (served) return false;

        return collision.isInside(xCord, yCord);
    }

    @Override
    public void update() {

        // Queued customers walk toward their slot point and switch to a standing animation on
        // arrival.
        if (this.state == 2) {
            if (this.queueSlot != null) {
                this.baseDrawOrder = ViewGameplay.getPlayer().baseDrawOrder;
                Point slotPoint = this.queueSlot.getPoint(this);


                // On arrival a back walk becomes a front stand and a front walk a back stand, and
                // facing is reset to 1.
                if (isAtPoint(slotPoint)) {
                    if (this.animation.currentAnimation == BACK_WALK_IN) {
                        this.animation.setAnimation(FRONT_WAITING_STAND, false, 1);
                        this.facingDirection = 1;
                    } else if (this.animation.currentAnimation == FRONT_WALK_IN) {
                        this.animation.setAnimation(BACK_WAITING_STAND, false, 1);
                        this.facingDirection = 1;
                    }
                } else {

                    this.startPos.x = this.position.x;
                    this.startPos.y = this.position.y;

                    this.targetPos.x = slotPoint.x;
                    this.targetPos.y = slotPoint.y;
                    // The step is the normalised difference between start and target scaled to
                    // speed, so each update moves 5 units until isAtPoint succeeds.
                    this.moveVector = Vector2.subtract(this.startPos, this.targetPos, this.moveVector);

                    this.moveVector.normalize();
                    Vector2.scale(this.moveVector, speed);

                    this.position.x += this.moveVector.x;
                    this.position.y += this.moveVector.y;

                    playWalkAnimation();
                    updateFacingFromMovement();
                }

                if (!tutorialChecked) {
                    // customerCounter is shared by all customers and starts at -1 (ViewGameplay sets
                    // it back for each level), so the first customer checked reads entry 0.
                    customerCounter++;
                    String[] customers = LevelInfo.getCurrentLevel().getCustomerFolderOrder();
                    if (customers.length > customerCounter) {
                        String customer = customers[customerCounter];
                        // A folder entry "t_tut" marks both a tutorial customer and a pending sit
                        // tutorial; plain "t" marks only a tutorial customer, and "x_tut" only the
                        // pending tutorial.
                        if (customer.contains("_")) {
                            String[] split = customer.split("_");
                            tutorialCustomer = split[0].equals("t");
                            if (split[1].equals("tut")) {
                                tutorialPending = true;
                            }
                        } else {
                            tutorialCustomer = customer.equals("t");
                        }
                    }
                    tutorialChecked = true;
                }
                // Test builds and tutorial customers seat themselves as soon as a table has a free
                // seat, with the same sound-flag split as assignTable.
                if ((Game.isTestBuild||tutorialCustomer) && CafeTable.hasFreeSeat()) {

                    CafeTable newTable = CafeTable.findAvailableTable();

                    if (Game.soundEnabled) {
                        if (newTable != null) {
                            seatAt(newTable);
                            setState(3);
                        }
                    } else {
                        seatAt(newTable);
                        setState(1);
                    }
                }

                // The sit tutorial hand is shown once, when this customer stands at the front
                // slot.
                if (this.queueSlot != null && this.queueSlot.isFirst && this.isAtPoint(slotPoint)) {
                    if (tutorialPending) {
                        tutorialPending = false;
                        TutorialHand2.getInstance().showWithMessage(0.1f, "sitTutorial");
                    }
                }

            }

            // Patience also runs while queued, so a queued customer can fail an order before ever
            // being seated.
            checkOrderPatience();
        } else if (this.state == 1) {

            // The formation skeleton is placed at the anchor and advanced one frame before the
            // customer copies its customerN bone position.
            this.spineSkeleton.skeleton.setPosition(this.skeletonOffset.x, skeletonOffset.y);
            this.spineSkeleton.updateFrame();

            this.position.set((this.customerBone.getWorldX() + 0), this.customerBone.getWorldY());


            if (debugTimer != null && debugTimer.tick()) {
                this.debugPath.add(new Point(position));
            }

            if (this.state == 1) {
                playWalkAnimation();
                this.updateFacingFromMovement();
            }
        } else if (this.state == 4) {

            // While getting up the customer stays in place; the path follow resumes once another
            // animation is current.
            if (animation.currentAnimation != gettingUpAnim) {
                this.spineSkeleton.skeleton.setPosition(this.skeletonOffset.x, skeletonOffset.y);
                this.spineSkeleton.updateFrame();
                this.position.set((this.customerBone.getWorldX()), this.customerBone.getWorldY());
                if (debugTimer != null && debugTimer.tick()) {
                    this.debugPath.add(new Point(position));
                }
                playWalkAnimation();
                updateFacingFromMovement();
            }

        } else if (this.state == 3) {
            // Seated customers are pinned to the seat bone each frame.
            this.position.set(this.seatBone.getWorldX(), this.seatBone.getWorldY());
            checkOrderPatience();
        }
        if (longTimer.tick())
            longTimer.stop();

        // Facing flips the skeleton horizontally before the animation is updated, and the
        // collision is updated last so it matches the new pose.
        this.animation.spineSkeleton.skeleton.setScaleX((facingDirection == -1) ? -1 : 1);
        this.animation.update();
        collision.update();
    }

    /**
     * Compares the current position with oldX and oldY; movement of zero on either axis keeps the
     * previous facing. Same-sign diagonals face 1 and mixed ones face -1, so dx 3 and dy -2 gives
     * -1.
     */
    public final void updateFacingFromMovement() {

        float dx = position.x - oldX;
        float dy = position.y - oldY;
        if (dx == 0 || dy == 0) return;
        boolean movingRight = dx > 0;
        boolean movingUp = dy > 0;
        if (movingRight && movingUp) {
            facingDirection = 1;
        } else if (!movingRight && !movingUp) {
            facingDirection = 1;
        } else {
            facingDirection = -1;
        }
    }

    /**
     * Tells the spawner the customer is leaving and disables taps; success scores and plays the
     * happy animation, whose completion starts the exit, while failure loops an angry animation.
     */
    public void onServed(boolean success) {
        CustomerSpawner.instance.onCustomerLeft();
        served = true;
        if (success) {
            ScoreManager.addServed();
            animation.setAnimation(happyAnim, false, 1);
            spawnEmoteVfx("happy", 7);
        } else {
            if (table != null) {
                animation.setAnimation(angryAnim, true, 1);
                spawnEmoteVfx("angry", 8);
            } else {

                // Without a table the queue angry loop is chosen by whether a front-facing queue
                // animation is current.
                if (isWaiting()) {
                    animation.setAnimation(FRONT_WAITING_ANGRY, true, 1);
                } else {
                    animation.setAnimation(BACK_WAITING_ANGRY, true, 1);
                }
                spawnEmoteVfx("angry", 8);
            }
        }
    }

    /**
     * Assigns seating-specific animation IDs based on seat orientation.
     */
    public void assignAnimationSet() {
        // A seat bone name containing "front" or "back" selects that animation set; a name with
        // neither keeps the earlier values. A name containing 1 or 3 faces 1, anything else -1, so
        // "seat_front2" gets the front set facing -1.
        String boneName = this.seatBone.getData().getName();

        if (boneName.contains("front")) {
            this.menuReadAnim = FRONT_TABLE_MENU_READ;
            this.handWaveAnim = FRONT_TABLE_HAND_WAVE;
            this.waitingAnim = FRONT_TABLE_WAITING;
            this.idleAnim = FRONT_TABLE_IDLE;
            this.angryAnim = FRONT_TABLE_ANGRY;
            this.happyAnim = FRONT_TABLE_HAPPY;
            this.sittingAnim = FRONT_TABLE_SITTING;
            this.gettingUpAnim = FRONT_TABLE_GETTING_UP;
        } else if (boneName.contains("back")) {
            this.menuReadAnim = BACK_TABLE_MENU_READ;
            this.handWaveAnim = BACK_TABLE_HAND_WAVE;
            this.waitingAnim = BACK_TABLE_WAITING;
            this.idleAnim = BACK_TABLE_IDLE;
            this.angryAnim = BACK_TABLE_ANGRY;
            this.happyAnim = BACK_TABLE_HAPPY;
            this.sittingAnim = BACK_TABLE_SITTING;
            this.gettingUpAnim = BACK_TABLE_GETTING_UP;

        }
        if (boneName.contains("1") || boneName.contains("3")) {
            facingDirection = 1;
        } else {
            facingDirection = -1;
        }

    }

    /**
     * Moving up on screen plays the front walk, moving down the back walk; the horizontal sign
     * does not change the choice, and zero movement on either axis keeps the current animation.
     */
    public final void playWalkAnimation() {
        float dx = this.position.x - this.oldX;
        float dy = this.position.y - this.oldY;

        if (dx == 0 || dy == 0) return;

        boolean movingRight = dx > 0;
        boolean movingUp = dy > 0;

        if (movingRight && movingUp) {
            this.animation.setAnimation(FRONT_WALK_IN, false, -1);
        } else if (!movingRight && movingUp) {
            this.animation.setAnimation(FRONT_WALK_IN, false, -1);
        } else {
            this.animation.setAnimation(BACK_WALK_IN, false, -1);
        }
    }

    /**
     * Puts a hand-waving customer back to waiting when it is not in the middle of ordering.
     */
    public void resumeIdle() {
        if (!this.isOrdering && this.animation.currentAnimation == handWaveAnim) {
            this.animation.setAnimation(waitingAnim, true, 1);
        }

    }

    public final void checkOrderPatience() {
        // The bought double-wait item halves the multiplier passed to the patience timer.
        float speedMultiplier = (QuickShop.isItemBought(QuickShop.doubleWaitAnim)) ? 0.5f : 1f;
        for (int i = 0; i < foodOrders.size(); i++) {
            // The timer's update is called once per unserved order, so two unserved orders call it
            // twice in a frame.
            if (!((CafeFoodOrder) foodOrders.get(i)).isServed() && this.patienceTimer.update(speedMultiplier)) {
                // When patience runs out the order fails, the table cancels it and the timer
                // stops, and that stopped timer is what angry completion checks for.
                onServed(false);
                if (table != null) table.cancelOrder(this);
                patienceTimer.stop();
            }
        }
    }


    /**
     * Switches an idle, waiting or still-ordering hand-waving customer into a looping hand wave.
     */
    public void resumeWalkBack() {
        if ((this.animation.currentAnimation == idleAnim || this.animation.currentAnimation == waitingAnim) || (this.animation.currentAnimation == handWaveAnim && isOrdering))
            this.animation.setAnimation(this.handWaveAnim, true, -1);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeExclamation();
        activeCustomers.remove(this);
    }

    @Override
    public void onSleep() {
        super.onSleep();
        removeExclamation();
        waitingCustomers.remove(this);

    }

    public final void removeExclamation() {
        if (exclamationVfx != null) {
            exclamationVfx.setRemove(true);
            exclamationVfx = null;
        }
    }

    /**
     * Tells the spawner to check for the level end, enters state 4 and plays getting up once; its
     * completion calls leaveCafe.
     */
    public void startExit() {
        CustomerSpawner.instance.checkLevelEnd();
        this.state = 4;
        this.animation.setAnimation(gettingUpAnim, false, 1);
        VFX.createVFX(VFX.CUSTOMER_EXIT, this.position.x, this.position.y, false, 1, this);

    }

    /**
     * Arrival is a box test of 5 units on each axis, so a point 4 units off in x and 5 in y counts
     * as reached.
     */
    public boolean isAtPoint(Point point) {

        return (Math.abs(this.position.x - point.x) <= 5F && Math.abs(this.position.y - point.y) <= 5F);
    }


}
