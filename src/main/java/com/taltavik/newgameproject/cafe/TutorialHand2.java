/*
 * Draws a tutorial pointing hand that chooses its own target. A single instance is kept in a
 * static field, and create4 registers it with the PolygonMap. Each update, while active,
 * findTarget chooses an entity from the player's hands, the order panels, customers and tables,
 * falling back to findFallbackTarget. The hand then moves to that target, hiding itself when there
 * is nothing to point at. A Timer limits how often the target may change: a new target is taken
 * only while the timer is stopped, and taking one restarts it. show, showWithMessage,
 * pointAtDustBin, hideHand and reset3 let other code change the active, hide, target, timer and
 * hint state between updates.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class TutorialHand2 extends GameObject {

    /**
     * Set by the constructor and cleared by _deallocateStatic. The most recently built hand is the
     * one returned.
     */
    public static TutorialHand2 instance;

    public static final int idleAnim = PlatformService.hashString("idle");
    public static final int arrowAnim = PlatformService.hashString("arrow");
    public static final int arrowDoItAnim = PlatformService.hashString("arrowDoIt");
    public static final String TAP_ANIMATION = "tap";

    public Entity target;
    public boolean active;

    public static float defaultDuration = 250.0f;
    public static float shortDuration = 4;
    /**
     * When true, showWithMessage does nothing and no hint is marked pending at construction.
     */
    public static boolean disabled = false;

    public boolean atDustBin;
    public Timer timer;
    public boolean hintPending;
    public boolean stopped;
    public String hintMessage;

    public TutorialHand2() {
        // Draw order 100 keeps the hand above ordinary entities.
        super(-1);

        animation = new SkeletonAnimation(this, BitmapCacher.tutorialHandSkeletonB);

        instance = this;

        // Kept above entities to keep on top of everything
        drawOrder = 100;
        baseDrawOrder = 100;

        // The first timer runs for the level's tutorialIdleTime and is started straight away. This
        // blocks target switching until it has ticked out.
        timer = new Timer(LevelInfo.getCurrentLevel().tutorialIdleTime);
        setActive(false);

        collision = new CollisionSpine(animation.spineSkeleton.skeleton);

        timer.start();

        // - - - - - - - - - - - - - - - - - - - -

        if(LevelInfo.getCurrentLevel().hasTutorialTimings()) {
            // A hint starts pending only on levels with tutorial timings, and only if the hand is
            // not disabled.
            hintPending = true;

            if(disabled) {
                hintPending = false;
            }
        }

        stopped = false;
        hintMessage = "";
    }

    public static TutorialHand2 create4() {
        TutorialHand2 tutorialHand = new TutorialHand2();
        PolygonMap.getInstance().addEntity(tutorialHand);
        return tutorialHand;
    }

    static public TutorialHand2 getInstance() {
        return instance;
    }

    public static void _deallocateStatic() {
        instance = null;
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    // Finding positions & checks
    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    public void setActive(boolean active) {
        this.active = active;
    }

    // Finding Target Logic
    public final Entity findTarget() {
        Player player = ViewGameplay.getPlayer();

        // Order of priority: the bin when the player should discard, then an order in the right
        // hand, then one in the left. After that, for each order held, the next ingredient
        // container is chosen. The bin is chosen again if neither hand has a ready order, and
        // otherwise the fallback search runs.
        if((player.rightHand.orderCount() > 0) || (player.leftHand.orderCount() > 0)) {
            if(player.shouldDiscard())
                return CafeDustBin.getInstance();

            CafeFoodOrder cookedOrder = player.rightHand.findAnyOrder();
            if(cookedOrder != null) {
                return cookedOrder;
            }
            CafeFoodOrder pendingOrder = player.leftHand.findAnyOrder();
            if(pendingOrder != null) {
                return pendingOrder;
            }

            if(player.leftHand.orderCount() > 0) {
                ArrayList<CafeFoodOrder> hand = player.leftHand.getOrders();

                for(int i = 0; i < hand.size(); i++) {
                    CafeFoodOrder handOrder = hand.get(i);
                    CafeFoodOrder panelOrder = FoodOrderPanel.findCompatibleOrder(handOrder);

                    if(panelOrder != null) {
                        // The next ingredient is the panel order's ingredient at the index equal
                        // to how many ingredients the held order already has. A held order with 2
                        // ingredients points at the panel's third entry.
                        String containerName = (String) panelOrder.ingredients.get(handOrder.ingredients.size());

                        Entity entity = CafeFoodContainer.findEntityForFood(containerName);

                        if(entity != null) {
                            return entity;
                        }
                    }
                    else {
                        // With no matching panel order, the next-step options form a
                        // comma-separated list. The first option that maps to an entity wins.
                        String nextStepOptions = handOrder.getNextStepOptions();
                        String[] splitStrings = nextStepOptions.split(",");

                        for(int j=0; j<splitStrings.length; j++) {
                            String containerName = splitStrings[j];

                            Entity entity = CafeFoodContainer.findEntityForFood(containerName);

                            if(entity != null) {
                                return entity;
                            }
                        }
                    }
                }
            }

            if(player.rightHand.orderCount() > 0) {
                ArrayList<CafeFoodOrder> hand = player.rightHand.getOrders();

                for(int i = 0; i < hand.size(); i++) {
                    CafeFoodOrder handOrder = hand.get(i);
                    CafeFoodOrder panelOrder = FoodOrderPanel.findCompatibleOrder(handOrder);

                    if(panelOrder != null) {
                        String containerName = (String) panelOrder.ingredients.get(handOrder.ingredients.size());

                        Entity entity = CafeFoodContainer.findEntityForFood(containerName);

                        if(entity != null) {
                            return entity;

                        }
                    }
                    else {
                        String nextStepOptions = handOrder.getNextStepOptions();
                        String[] splitStrings = nextStepOptions.split(",");

                        for(int j=0; j<splitStrings.length; j++) {
                            String containerName = splitStrings[j];

                            Entity entity = CafeFoodContainer.findEntityForFood(containerName);

                            if(entity != null) {
                                return entity;
                            }
                        }
                    }
                }
            }

            if(!player.rightHand.hasReadyOrder() && !player.leftHand.hasReadyOrder()) {
                return CafeDustBin.getInstance();
            }

            Entity target = findFallbackTarget();
            return target;
        }

        Entity target = findFallbackTarget();
        return target;
    }

    public final Entity findFallbackTarget() {
        // Find Pending order of Type in all orders panel
        ArrayList<CafeFoodOrder> allOrders = CafeFoodOrder.allOrders;
        for(int i=0; allOrders!=null && i<allOrders.size(); i++) {
            CafeFoodOrder order = allOrders.get(i);
            CafeFoodOrder panelOrder = FoodOrderPanel.findCompatibleOrder(order);

            if(panelOrder != null) {
                // The search stops at the first order with a compatible panel order. If that order
                // is cooking, the result is null, so the hand hides rather than pointing at a
                // later order.
                if(order.isCooking()) {
                    return null;
                }
                else {
                    return order;
                }
            }
        }

        // find unplaced order in panels
        ArrayList<FoodOrderPanel> foodPanels = FoodOrderPanel.panels;
        for(int i=0; foodPanels!=null && i<foodPanels.size(); i++) {
            FoodOrderPanel panel = foodPanels.get(i);

            ArrayList<CafeFoodOrder> orders = panel.orders;
            for(int j=0; j<orders.size(); j++) {
                CafeFoodOrder order = orders.get(j);
                // Points at the container for the first unserved panel order whose food name
                // resolves to a container.
                if(!order.isServed()) {
                    CafeFoodContainer container = CafeFoodContainer.findContainerByName(order.info.foodName);
                    if(container != null) {
                        return container;
                    }
                }
            }
        }

        // if not, we find unseated customer
        ArrayList<CornerCustomer> activeCustomers = CornerCustomer.activeCustomers;
        for(int i=0; i<activeCustomers.size(); i++) {
            CornerCustomer customer = activeCustomers.get(i);
            if(customer.isSeatedAndReady()) {
                return customer.table;
            }
        }

        if(!Game.isTestBuild) {
            if(CafeTable.hasFreeSeat() && CafeCornerCustomerQueue.hasAnyWaitingCustomer()) {

                CafeTable table = CafeTable.findAvailableTable();
                // Keeps the current table when it is still free, so the hand does not jump between
                // equally valid tables.
                if(target != null && target instanceof CafeTable) {
                    if(((CafeTable) target).isFree()) {
                        table = (CafeTable) target;
                    }
                }

                return table;
            }
        }

        // otherwise, no target
        return null;
    }

    public boolean isHintPending() {
        return hintPending;
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    // (Target) Collision Checks
    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    public void show(float duration) {
        showWithMessage(duration,"");
    }

    /**
     * Stopping the timer and clearing target means the next update accepts any non-null target
     * straight away, because isTargetChanged then compares against null.
     */
    public void showWithMessage(float duration, String message) {
        if(disabled)
            return;

        setActive(true);

        unhide();
        this.timer.setDurationSeconds(duration);
        this.timer.stop();

        target = null;
        atDustBin = false;

        hintPending = true;
        hintMessage = message;
    }

    public boolean isPointOnTarget(float x, float y) {
        if(target == null) {
            return false;
        }

        // Hit-tests the hand's own collision boxes, not the target's. Any named box counts as a
        // hit.
        return !((CollisionSpine) collision).getCollidedBoxName(x, y).equals("");
    }

    public boolean isAtDustBin() {
        return atDustBin;
    }

    public final boolean isDustBinNotTarget() {
        return CafeDustBin.getInstance() != target;
    }

    public final boolean isTargetChanged(Entity newTarget) {
        // While pointing at the bin, no target change is reported, so the bin stays targeted until
        // hideHand or showWithMessage clears it.
        if(CafeDustBin.getInstance() == target)
            return false;

        return target != newTarget;
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    // Commands (force animate bin)
    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    public void pointAtDustBin() {
        setActive(true);
        atDustBin = true;
        hide = false;
        target = CafeDustBin.getInstance();
        // Restarting the timer holds the bin as the target for the timer's duration.
        timer.start();
    }

    public void hideHand() {
        // Only a hand sent to the bin is deactivated. Otherwise it stays active but hidden, and
        // update can reveal it again once the timer stops and a new target appears.
        if(atDustBin)
            setActive(false);

        target = null;
        timer.start();
        hide = true;
        atDustBin = false;
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    // State management
    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    public void reset3() {
        hintPending = false;
        hintMessage = "";
        // Switches to the short timer and also restarts the player's tutorial timer with the
        // default duration.
        timer = new Timer(shortDuration);

        Player player = ViewGameplay.getPlayer();
        player.tutorialTimer = new Timer(defaultDuration);

        timer.start();
    }

    public void unhide() {
        hide = false;
    }

    public void pointAtNonBin() {
        setActive(true);
        atDustBin = false;
        hide = false;
    }

    public void deactivate() {
        setActive(false);
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    // GameObject overrides
    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraOffSet) {
        // Painting requires the hand to be not stopped, not hidden and active.
        if(stopped) return;

        if(hide)
            return;

        if(!active)
            return;

        SpineSkeleton.render(polyBatch, animation.spineSkeleton.skeleton, cameraOffSet);
        collision.paint(polyBatch, cameraOffSet);
    }

    @Override
    public void update() {
        if(stopped) return;
        try {
            // The timer advances even while inactive, so it may already have expired when the hand
            // is activated.
            if(timer.tick())
                timer.stop();

            if(!active)
                return;

            Entity newTarget = findTarget();

            // Having no target hides the hand unless it is pointing at the bin, which stays
            // visible.
            if(newTarget == null && isDustBinNotTarget()) {
                hide = true;
            }
            else if(!timer.isRunning() && isTargetChanged(newTarget)) {
                hide = false;
                target = newTarget;
                timer.start();
            }

            if(target != null) {
                // A lerp factor of 1 places the hand on the target's position in a single frame.
                position.x = Utility.lerp(position.x, target.position.x, 1.0F);
                position.y = Utility.lerp(position.y, target.position.y, 1.0F);
                animation.setAnimation(idleAnim, false, -1);
            }

            // Root scale is reset to 0.5 every frame before the skeleton updates.
            animation.spineSkeleton.skeleton.getRootBone().setScale(0.5f);
            animation.update();

            collision.update();
        }
        catch (Exception e) {
            // Exceptions from target search or animation are printed and swallowed, so one bad
            // frame does not escape update.
            e.printStackTrace();
        }

    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public boolean shouldUpdateObject(Rect screenRect) {
        // Always updated, even when off screen, so target tracking continues.
        return true;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }
}
