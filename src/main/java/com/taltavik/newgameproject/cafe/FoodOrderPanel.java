/*
 * Shows a table's pending food orders as a stack inside a Spine bubble panel and matches food the
 * player carries against them. Orders arrive through addOrders, which reveals the panel and snaps
 * them to the bubble's food bones. Every update re-aims each order at its slot and eases the
 * panel-end bone toward the top of the stack so the bubble stretches to fit. Serving starts from
 * an external event and runs through serveMatchingOrders and serveOrder. onOrderCompleted pays
 * coins plus a combo bonus, and a static list of constructed panels lets lookups search orders
 * across all tables.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.CoinStack;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class FoodOrderPanel extends GameObject {
    /**
     * Animation and event ids are hashes of the Spine names, so they compare directly with
     * animation.currentAnimation and the trackId values given to animationStateComplete.
     */
    public static final int ENTRY = PlatformService.hashString("entry"), IDLE = PlatformService.hashString("idle"), EXIT = PlatformService.hashString("exit"), BLANK = PlatformService.hashString("blank");
    /**
     * Shared by all panels: each constructor appends itself, and the list is created on the first
     * construction. findOrderInAllPanels therefore needs at least one panel built first, while
     * findCompatibleOrder accepts a null list.
     */
    public static ArrayList panels;
    public static int spawnCounter = 0;
    /**
     * Position in the three-sound combo cycle; playNextComboSound advances it before playing, so
     * the first call plays sound 231.
     */
    public static int soundIndex = 0;
    public Bone coinBone;
    public Bone[] foodBones;
    public Bone panelEndBone;
    public CafeTable table;
    public ArrayList orders;
    /**
     * World Y taken from the last order's collision height minus 10, recomputed by layoutOrders
     * and update.
     */
    public float orderTopY;
    /**
     * Subtracted from the first food bone's Y when placing the bottom order; zero puts it exactly
     * on the bone.
     */
    public float stackOffset = 0;
    public float clickX;
    public float clickY;
    /**
     * Reused on each layout pass to convert the panel-end target into bone-local space without
     * allocating.
     */
    public Vector2 scratchVector = new Vector2();
    /**
     * A 0.1-second window after a combo text appears; a second combo text inside it flags the
     * stored one for removal.
     */
    public Timer comboTimer = new Timer(0.1f);
    public ComboText comboText;

    /**
     * Builds the skeleton and its collision and caches four food bones named 1food to 4food, the
     * panel-end bone and the coin bone of the table's skeleton. The panel then starts hidden on
     * the blank animation, so the table's animation must already exist.
     */
    public FoodOrderPanel(CafeTable table) {
        super(-1);
        BitmapCacher.loadOrderBubble();
        animation = new SkeletonAnimation(this, BitmapCacher.orderBubbleSkeleton);
        ((SkeletonAnimation) animation).spineSkeleton.skeleton.findBone("bar");
        setupMixDurations(0.5f);
        collision = new CollisionSpine(((SkeletonAnimation) animation).spineSkeleton.skeleton);

        foodBones = new Bone[4];

        for (int i = 0; i < foodBones.length; i++) {
            foodBones[i] = ((SkeletonAnimation) animation).spineSkeleton.skeleton.findBone((i + 1) + "food");
        }

        coinBone = table.animation.spineSkeleton.skeleton.findBone("coin");
        panelEndBone = ((SkeletonAnimation) animation).spineSkeleton.skeleton.findBone("panelEnd");

        ((SkeletonAnimation) animation).setAnimation(BLANK, false, -1);
        ((SkeletonAnimation) animation).update();
        ((SkeletonAnimation) animation).update();
        // The two animation updates above apply the blank pose before the collision shape
        // refreshes from the skeleton.
        collision.update();

        hide = true;

        this.table = table;

        orders = new ArrayList<>();
        if (panels == null) {
            panels = new ArrayList();
        }
        panels.add(this);
    }

    /**
     * Returns the first unserved order, scanning panels in creation order, whose ingredients equal
     * those of other, or null.
     */
    public static CafeFoodOrder findOrderInAllPanels(CafeFoodOrder other) {
        for (int i = 0, panelCount = panels.size(); i < panelCount; i++) {
            FoodOrderPanel panel = (FoodOrderPanel)panels.get(i);

            CafeFoodOrder found = panel.findMatchingOrder(other);
            if (found != null) {
                return found;
            }
        }

        return null;
    }

    /**
     * Finds the first unserved order on any panel for which other is a prefix. If other is itself
     * still cooking it is returned in place of the matched order; the result is null when nothing
     * matches or no panel exists.
     */
    public static CafeFoodOrder findCompatibleOrder(CafeFoodOrder other) {
        for (int panelIndex = 0; panels != null && panelIndex < panels.size(); panelIndex++) {
            FoodOrderPanel panel = (FoodOrderPanel)panels.get(panelIndex);

            for (int orderIndex = 0; orderIndex < panel.orders.size(); orderIndex++) {
                CafeFoodOrder order = (CafeFoodOrder)panel.orders.get(orderIndex);

                if (order.isServed())
                    continue;

                if (other.isPrefixOf(order)) {
                    if (other.isCooking()) {
                        return other;
                    }
                    return order;
                }
            }
        }

        return null;
    }

    /**
     * soundIndex goes 0, 1, 2, 0, so successive calls play 231, 232, 230 and then repeat.
     */
    public static void playNextComboSound() {
        soundIndex++;
        if (soundIndex == 3)
            soundIndex = 0;

        switch (soundIndex) {
            case 0:
                SoundManager.playSoundInternal(230, false, 1.0f, 0.0f, 0.0f);
                break;
            case 1:
                SoundManager.playSoundInternal(231, false, 1.0f, 0.0f, 0.0f);
                break;
            case 2:
                SoundManager.playSoundInternal(232, false, 1.0f, 0.0f, 0.0f);
                break;
        }

    }

    /**
     * The panel is shown only when it goes from empty to holding orders, so adding to a visible
     * panel does not replay the show sound. Layout runs on every call so new orders snap to their
     * slots.
     */
    public void addOrders(ArrayList newOrders) {
        boolean becameNonEmpty = orders.size() == 0;

        for (int i = 0; i < newOrders.size(); i++) {
            CafeFoodOrder order = ((CafeFoodOrder) newOrders.get(i));
            orders.add(order);
        }

        if (becameNonEmpty && orders.size() > 0) {
            showPanel();
        }

        layoutOrders();
    }

    /**
     * Sets a crossfade from each food-count animation to every smaller count and to exit, so
     * shrinking the stack blends; growing transitions get no mix here.
     */
    public final void setupMixDurations(float duration) {
        ((SkeletonAnimation) animation).spineSkeleton.setMix("4food", "3food", duration);
        ((SkeletonAnimation) animation).spineSkeleton.setMix("4food", "2food", duration);
        ((SkeletonAnimation) animation).spineSkeleton.setMix("4food", "1food", duration);
        ((SkeletonAnimation) animation).spineSkeleton.setMix("4food", "exit", duration);
        ((SkeletonAnimation) animation).spineSkeleton.setMix("3food", "2food", duration);
        ((SkeletonAnimation) animation).spineSkeleton.setMix("3food", "1food", duration);
        ((SkeletonAnimation) animation).spineSkeleton.setMix("3food", "exit", duration);
        ((SkeletonAnimation) animation).spineSkeleton.setMix("2food", "1food", duration);
        ((SkeletonAnimation) animation).spineSkeleton.setMix("2food", "exit", duration);
        ((SkeletonAnimation) animation).spineSkeleton.setMix("1food", "exit", duration);
    }

    /**
     * Tries every non-cooking order in the right hand, then in the left, against this panel. The
     * return value is only the outcome of the last attempt, so an earlier success followed by a
     * miss returns false.
     */
    public final boolean serveMatchingOrders() {
        ArrayList capsules = ViewGameplay.getPlayer().rightHand.getOrders();

        boolean m = false;

        for (int i = 0; i < capsules.size(); i++) {
            CafeFoodOrder capsule = (CafeFoodOrder) capsules.get(i);
            if (capsule.isCooking()) continue;

            m = serveOrder(capsule);

            // On success the index steps back, so the capsule that slides into this slot once the
            // served one leaves the hand is still checked.
            if (m) {
                i--;
            }
        }

        capsules = ViewGameplay.getPlayer().leftHand.getOrders();

        for (int i = 0; i < capsules.size(); i++) {
            CafeFoodOrder capsule = (CafeFoodOrder) capsules.get(i);
            if (capsule.isCooking()) continue;

            m = serveOrder(capsule);
            if (m) {
                i--;
            }
        }

        return m;
    }

    @Override
    public void resetGameObject() {

    }

    public void hidePanel() {
        hide = true;
    }

    /**
     * Spawns a coin stack at the table's coin bone and adds the same amount to the score.
     */
    public void rewardCoins(int coins) {
        CoinStack.spawn(coinBone.getWorldX(), coinBone.getWorldY(), false);
        ScoreManager.addAmount(coins);
    }

    public CafeFoodOrder findMatchingOrder(CafeFoodOrder other) {
        for (int i = 0, count = orders.size(); i < count; i++) {
            CafeFoodOrder order = ((CafeFoodOrder) orders.get(i));

            if (order.isServed())
                continue;

            if (order.hasSameIngredients(other)) {
                return order;
            }
        }

        return null;
    }

    public int getOrderCount() {
        return orders.size();
    }

    /**
     * Places orders at once rather than easing them. The bottom order sits on the first food bone
     * less stackOffset, and each later one sits above the previous by its collision height. Two
     * order updates settle each order, then the panel-end bone moves to the top of the stack.
     */
    public final void layoutOrders() {
        for (int i = 0; i < orders.size(); i++) {
            CafeFoodOrder order = (CafeFoodOrder)orders.get(i);

            if (i == 0) {
                order.targetPosition.set(foodBones[i].getWorldX(), foodBones[i].getWorldY() - stackOffset);
            } else {
                // Example: a previous height value of 300 and a width of 80 give 300 - 25 = 275,
                // then 275 - 80/4 = 255; the cast truncates to an int.
                int y = (int)(((CafeFoodOrder)orders.get(i - 1)).getCollisionHeight() - 25);
                y -= order.getCollisionWidth() / 2.0f / 2.0f;

                order.targetPosition.set(foodBones[i].getWorldX(), y);
            }

            order.resetPosition();
            order.update();
            order.update();
        }

        CafeFoodOrder lastOrder = (CafeFoodOrder)orders.getLast();
        if (lastOrder != null) {
            float y = lastOrder.getCollisionHeight() - 10;
            orderTopY = y;

            // Move the panel end bone so the panel covers the whole stack of orders
            scratchVector.x = panelEndBone.getWorldX();
            scratchVector.y = y;

            // Bone setX and setY are local to the parent, so the world target is converted first.
            Vector2 pos = panelEndBone.getParent().worldToLocal(scratchVector);
            panelEndBone.setX(pos.x);
            panelEndBone.setY(pos.y);
        }

        ((SkeletonAnimation) animation).update();
    }

    public boolean isEntryEvent(int eventIndex) {
        return eventIndex == ENTRY;
    }

    public boolean isIdle() {
        return animation.currentAnimation == IDLE;
    }

    public void onServeTriggered() {
        serveMatchingOrders();
    }

    @Override
    public void animationStateComplete(int trackId) {
        // Idle keeps looping while orders remain; once the last is gone the panel hides and plays
        // sound 111. The end of entry starts idle, and the end of exit resets the skeleton to its
        // setup pose.
        if (isIdle()) {
            if (getOrderCount() > 0) {
                playIdleAnimation();
            } else {
                hidePanel();
                SoundManager.playSoundInternal(111, false, 1.0f, 0.0f, 0.0f);
            }
        } else if (isEntryEvent(trackId)) {
            playIdleAnimation();
        } else if (trackId == EXIT) {
            ((SkeletonAnimation) animation).spineSkeleton.skeleton.setToSetupPose();
        }
    }

    /**
     * Unhides and starts idle directly; the two animation updates apply the pose before the next
     * paint.
     */
    public void showPanel() {
        SoundManager.playSoundSimple(926, false);

        hide = false;
        playIdleAnimation();

        ((SkeletonAnimation) animation).update();
        ((SkeletonAnimation) animation).update();
    }

    /**
     * Draws each order's current animation name in blue, 50 units apart, starting 200 from the
     * panel position.
     */
    public void paintOrderLabels(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        for (int i = 0; i < orders.size(); i++) {
            CafeFoodOrder order = (CafeFoodOrder)orders.get(i);
            String orderName = PlatformService.getStringByHash(order.animation.currentAnimation);
            Bitmap.drawString(polygonSpriteBatch, orderName, position.x - point.x, 200 + position.y + 50 * i - point.y, 0, 0, 255, 255);
        }
    }

    public final void playIdleAnimation() {
        ((SkeletonAnimation) animation).setAnimation(IDLE, true, 1);
    }

    /**
     * Removes by identity every order from the given customer, stepping the index back after each
     * removal so the next order is not skipped. An emptied panel hides.
     */
    public void removeOrdersForCustomer(CornerCustomer cornerCustomer) {
        for (int i = 0; i < orders.size(); i++) {
            CafeFoodOrder fo = (CafeFoodOrder)orders.get(i);
            if (fo.customer == cornerCustomer) {
                orders.remove(fo);
                i--;
            }
        }

        if (orders.size() == 0) {
            hidePanel();
        }
    }

    /**
     * Marks the panel's matching order through assignToPanel and plays the next combo sound. If
     * that order is the next ingredient of any combo parsed from the level's stage list, the
     * tutorial hand is deactivated and reset.
     */
    public final void onOrderServed(CafeFoodOrder fo) {
        playNextComboSound();

        fo.assignToPanel(this);

        JsonValue stageList = LevelInfo.getCurrentLevel().stageList;
        if (stageList != null) {
            ArrayList<ArrayList<Integer>> allCombos = CafeFoodContainer.parseStageList(stageList);

            for (int i = 0; i < allCombos.size(); i++) {
                ArrayList<Integer> combo = allCombos.get(i);
                if (fo.isNextIngredientOf(combo)) {
                    TutorialHand2.getInstance().deactivate();
                    TutorialHand2.getInstance().reset3();
                }
            }
        }
    }

    /**
     * Matches the first unserved order with the same ingredients as the held one. The panel's
     * order is the one marked served, while the held order is removed from the player's hands and
     * from CafeFoodOrder.allOrders. False leaves everything untouched.
     */
    public final boolean serveOrder(CafeFoodOrder order) {
        for (int i = 0, count = orders.size(); i < count; i++) {
            CafeFoodOrder candidate = (CafeFoodOrder)orders.get(i);

            if (candidate.isServed())
                continue;

            if (candidate.hasSameIngredients(order)) {

                onOrderServed(candidate);

                ViewGameplay.getPlayer().removeOrderFromHands(order, true);
                CafeFoodOrder.allOrders.remove(order);

                return true;
            }
        }

        return false;
    }

    /**
     * Registers the combo hit before reading the count, so this completion is included. Bonus
     * coins are the combo minus 2, floored at 0: a combo of 5 pays order.score + 3, and a combo of
     * 2 pays order.score.
     */
    public void onOrderCompleted(CafeFoodOrder order) {
        orders.remove(order);

        order.customer.onServed(true);

        ComboManager.registerHit(this);
        int combo = ComboManager.getComboCount();

        int bonus = combo - 2;
        if (bonus < 0)
            bonus = 0;

        this.rewardCoins(order.score + bonus);

        // A combo text appears only from the third hit on, placed at the completed order.
        if (combo > 2) {

            ComboText comboText = ComboText.obtainFromPool();
            if (comboText != null) {

                // Outside the timer window the new text becomes the stored one. Inside it, the
                // stored text is flagged for removal and the field keeps pointing at it.
                if (!comboTimer.isRunning()) {
                    this.comboText = comboText;

                    comboTimer.start();
                } else {
                    this.comboText.setRemove(true);
                }

                comboText.position.x = order.position.x;
                comboText.position.y = order.position.y;
                comboText.showCombo(combo, bonus);
                comboText.drawOrder = 50;

                PolygonMap.getInstance().addEntity(comboText);
            }
        }
    }

    @Override
    public boolean isCollisionWithPoint(float x, float y) {
        // A hidden panel takes no touches.
        if (hide)
            return false;

        return collision.isInside(x, y);
    }

    @Override
    public void onClick(float x, float y) {
        if (hide) return;

        // The player is sent to the table's position, not the panel's, with this panel as the
        // target.
        clickX = this.table.position.x;
        clickY = this.table.position.y;
        ViewGameplay.getPlayer().setDestination(clickX, clickY, this, true, -999, -999);
    }

    @Override
    public void onExternalEvent(int eventID, Entity other) {
        super.onExternalEvent(eventID, other);

        // Event 622 starts serving whatever the player holds.
        if (eventID == 622) {
            onServeTriggered();
        }
    }

    @Override
    public void animationEvent(int trackId, float alpha, String eventName) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point pt) {
        if (hide)
            return;

        SpineSkeleton.render(polygonSpriteBatch, ((SkeletonAnimation) animation).spineSkeleton.skeleton, pt);
        collision.paint(polygonSpriteBatch, pt);

        // Orders are drawn only in idle, so they stay hidden during entry and exit.
        if (isIdle()) {
            for (int i = 0; i < orders.size(); i++) {
                CafeFoodOrder order = (CafeFoodOrder)orders.get(i);
                order.paintFloating(polygonSpriteBatch, pt);
            }
        }

        paintHealthBar(polygonSpriteBatch, pt);
    }

    @Override
    public void update() {
        // Stopping on the first tick closes the combo window.
        if (comboTimer.tick()) {
            comboTimer.stop();
        }

        // Uses the same slot rule as layoutOrders, but every order after the first takes the first
        // food bone's X. Orders also move toward their targets through their own update instead of
        // being reset.
        for (int i = 0; i < orders.size(); i++) {
            CafeFoodOrder order = (CafeFoodOrder)orders.get(i);

            if (i == 0) {
                order.targetPosition.set(foodBones[i].getWorldX(), foodBones[i].getWorldY() - stackOffset);
            } else {
                int y = (int)(((CafeFoodOrder)orders.get(i - 1)).getCollisionHeight() - 25);
                y -= order.getCollisionWidth() / 2.0f / 2.0f;

                order.targetPosition.set(foodBones[0].getWorldX(), y);
            }

            order.update();
        }

        CafeFoodOrder lastOrder = (CafeFoodOrder)orders.getLast();
        if (lastOrder != null) {
            float y = lastOrder.getCollisionHeight() - 10;
            // The panel end eases 10% of the way each frame: a world Y of 100 with a target of 200
            // becomes 110.
            float smoothY = Utility.lerp(panelEndBone.getWorldY(), y, 0.1f);
            orderTopY = y;

            scratchVector.x = panelEndBone.getWorldX();
            scratchVector.y = smoothY;

            Vector2 pos = panelEndBone.getParent().worldToLocal(scratchVector);
            panelEndBone.setX(pos.x);
            panelEndBone.setY(pos.y);
        }

        ((SkeletonAnimation) animation).update();
        collision.update();
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 200 by 200 box centred on position.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;
    }

    @Override
    public void delayedUpdate() {

    }
}
