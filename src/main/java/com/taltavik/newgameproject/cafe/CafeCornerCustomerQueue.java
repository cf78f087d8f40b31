/*
 * Lays out a line of corner customers in ten slots. Slot 0 spreads its customers side by side
 * around an anchor point taken from a linked entity, and slots 1 to 9 trail out from the queue's
 * own position. Each update first closes gaps by moving customers forward into empty slots, then
 * recomputes every slot point, and areFirstSlotCustomersReady compares customer positions against
 * those points. Static lists shared by all queues keep them in descending priority order and let
 * findNextCustomer pick, across queues, the customer whose long timer has counted the most frames.
 * QueueSlot keeps a customer list and a point list in step, one point per customer.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class CafeCornerCustomerQueue extends GameObject {
    /**
     * Shared by every queue and created lazily by the first constructor; the static lookups below
     * read it.
     */
    public static ArrayList allQueues;
    /**
     * Scratch key list and map reused by each findNextCustomer call; both are cleared at the start
     * of that call.
     */
    public static Array sortedCustomerIds;
    public static DictionaryKeyValue customerById;
    public Point anchorPoint = null;
    public float initialDrawOrder;

    public ArrayList slots; //Represents Slots
    public float customerScale;
    public final int direction;
    public int priority;

    public DictionaryKeyValue pendingCustomers; //Slot index to Customer Array map


    public CafeCornerCustomerQueue(EntityMapInfo mapInfo) {
        super(369, mapInfo);
        // Attribute strings are parsed with defaults: baseDrawOrder -999, customerScale 1 and
        // priority 1.
        initialDrawOrder = Float.parseFloat((String) mapInfo.attributes.getOrDefault("baseDrawOrder", "-999"));
        int QUEUE_LENGTH = 10;
        slots = new ArrayList(QUEUE_LENGTH);
        customerScale = Float.parseFloat((String) mapInfo.attributes.getOrDefault("customerScale", "1"));
        priority = Integer.parseInt((String) mapInfo.attributes.getOrDefault("priority", "1"));
        for (int i = 0; i < QUEUE_LENGTH; i++) {
            // Only slot 0 is flagged as first, and every slot gets the queue's customer scale.
            slots.add(new QueueSlot((i == 0), customerScale, this));
        }
        pendingCustomers = new DictionaryKeyValue();
        // direction is the negated sign of the map x scale, so a positive scale lays slots 1 to 9
        // out toward smaller x.
        direction = -Utility.signWithZero(mapInfo.scale[0]);
        if (allQueues == null) {
            allQueues = new ArrayList();
        }
        if (customerById == null) {
            customerById = new DictionaryKeyValue();
        }
        if (sortedCustomerIds == null) {
            sortedCustomerIds = new Array();
        }
        allQueues.add(this);
        // The list is re-sorted on each construction, so allQueues stays in descending priority
        // order as queues are added.
        sortQueuesByPriority();
    }

    public static CornerCustomer findNextCustomer(int i) {
        // Collect the customers of a matching slot from every queue, keyed by their timer value,
        // then return the first customer in the ordered list of timer values
        customerById.clear();
        sortedCustomerIds.clear();
        for (int j = 0; j < allQueues.size(); j++) {
            CafeCornerCustomerQueue queue = (CafeCornerCustomerQueue) allQueues.get(j);
            if (queue == null) continue;

            QueueSlot slot = queue.findSlotForIndex(i);
            if (slot == null) continue;
            ArrayList customers = slot.customers;
            for (int k = 0; k < customers.size(); k++) {
                CornerCustomer customer = (CornerCustomer) customers.get(k);
                // Customers are keyed by elapsed frames, so two with the same count share a key
                // and the later put replaces the earlier. Sorting then reversing puts the highest
                // count first: counts 40, 120 and 75 become 120, 75, 40, and the customer with 120
                // is returned.
                customerById.put(customer.longTimer.getElapsedFrames(), customer);
                sortedCustomerIds.add(customer.longTimer.getElapsedFrames());
            }
        }
        sortedCustomerIds.sort();
        sortedCustomerIds.reverse();
        for (int j = 0; j < sortedCustomerIds.size; j++) {
            Integer customerKey = (Integer) sortedCustomerIds.get(j);
            if (customerKey == null) continue;
            CornerCustomer customer = (CornerCustomer) customerById.get(customerKey);
            if (customer == null) continue;
            return customer;
        }
        return null;
    }

    public static CafeCornerCustomerQueue findLongestQueue(int i) {
        // Returns the queue with the most empty slots, counting slot 0. On a tie the earlier queue
        // wins, which after sorting is the one with higher priority. allQueues must not be empty.
        CafeCornerCustomerQueue longestQueue = (CafeCornerCustomerQueue) allQueues.get(0);
        int emptySlotsCount = longestQueue.countEmptySlots(true);
        for (int j = 1; j < allQueues.size(); j++) {
            CafeCornerCustomerQueue queue = (CafeCornerCustomerQueue) allQueues.get(j);
            int emptySlots = queue.countEmptySlots(true);
            if (emptySlots > emptySlotsCount) {
                emptySlotsCount = emptySlots;
                longestQueue = queue;
            }
        }
        return longestQueue;
    }

    public static boolean hasAnyWaitingCustomer(){
        for (int i = 0; i < allQueues.size(); i++) {
            CafeCornerCustomerQueue queue = (CafeCornerCustomerQueue) allQueues.get(i);
            if(queue.hasCustomers()){
                return true;
            }
        }
        return false;
    }

    /**
     * Each queue's priority is also its lookup key, and one key finds the queues of that priority.
     * Queues sharing a priority keep the order in which they were added.
     */
    public static void sortQueuesByPriority(){
        // A single queue is already sorted. This method runs from the constructor after the add,
        // so the list is never empty here.
        if(allQueues.size() == 1) return;

        DictionaryKeyValue queuesByPriority  = new DictionaryKeyValue();
        Array priorityKeys = new Array();
        for (int i = 0; i < allQueues.size(); i++) {
            CafeCornerCustomerQueue queue = (CafeCornerCustomerQueue) allQueues.get(i);
            ArrayList group = (ArrayList) queuesByPriority.get(queue.priority);
            if (group == null) {
                group = new ArrayList();
                queuesByPriority.put(queue.priority, group);
            }
            group.add(queue);
            // One key is added per queue, so a priority shared by three queues appears three
            // times, and each occurrence below takes and removes the first remaining queue of its
            // group. For example, priorities 1, 3, 1 for A, B, C give keys 3, 1, 1 and the order
            // B, A, C.
            priorityKeys.add(queue.priority);
        }

        // Sorting keys
        priorityKeys.sort();
        priorityKeys.reverse();
        // Reorder allQueues according to sorted priority keys
        allQueues.clear();
        // Populate allQueues in sorted priority order
        for (int i = 0; i < priorityKeys.size; i++) {
            Integer priorityKey = (Integer) priorityKeys.get(i);
            ArrayList group = (ArrayList) queuesByPriority.get(priorityKey);
            CafeCornerCustomerQueue queue = (CafeCornerCustomerQueue) group.get(0);
            group.removeAt(0);
            allQueues.add(queue);
        }
    }
    public QueueSlot findSlotForIndex(int customerIndex) {
        for (int i = 0; i < slots.size(); i++) {
            QueueSlot slot = (QueueSlot) slots.get(i);
            // Returns the first non-empty slot whose customer count is at most customerIndex.
            // Index 2 matches a slot holding one or two customers but skips one holding three.
            if (slot.customers.size() != 0 && customerIndex >= slot.customers.size()) {
                return slot;
            }
        }
        return null; // If no suitable slot is found
    }

    

    public final boolean hasEmptyInnerSlot() {
        int j = countEmptySlots(false);
        // Counts empty slots among 1 to 9 and is true when at least one is empty but not all nine:
        // 3 empty gives true, 9 empty gives false.
        return j != 0 && j != slots.size() - 1;
    }

    public final boolean areFirstSlotCustomersReady() {
        // Checks slot 1, the slot right behind the front. An empty slot 1 counts as ready because
        // the loop has nothing to reject.
        QueueSlot slot = (QueueSlot) slots.get(1);
        if (slot == null) return false;
        ArrayList customers = slot.customers;
        if (customers == null) return false;
        for (int i = 0; i < customers.size(); i++) {
            CornerCustomer customer = (CornerCustomer) customers.get(i);
            if (!customer.isAtPoint(customer.queueSlot.getPoint(customer))) return false;
        }
        return true;
    }

    public QueueSlot findEmptySlot() {
        for (int i = 0; i < slots.size(); i++) {
            QueueSlot slot = (QueueSlot) slots.get(i);
            if (slot.customers.size() == 0) {
                return slot;
            }
        }
        return null;
    }

    public final int countEmptySlots(boolean includeFirst) {
        int count = 0;
        // With includeFirst false the count starts at slot 1, leaving slot 0 out.
        for (int i = includeFirst == false ? 1 : 0; i < slots.size(); i++) {
            QueueSlot slot = (QueueSlot) slots.get(i);
            if (slot.customers.size() == 0) {
                count++;
            }
        }
        return count;
    }

    public boolean hasCustomers() {
        for (int i = 0; i < slots.size(); i++) {
            if (((QueueSlot) slots.get(i)).customers.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public final void shiftCustomersForward() {
        //Remove the customers from the slots starting from index 1
        for (int i = 1; i < slots.size(); i++) {
            QueueSlot slot = (QueueSlot) slots.get(i);
            // Each slot's customers are copied into pendingCustomers under its own index before
            // the slot is emptied, and their queueSlot links are cleared.
            ArrayList customers = new ArrayList();
            customers.addAll(slot.customers);
            pendingCustomers.put(i, customers);
            for (int j = 0; j < slot.customers.size(); j++) {
                CornerCustomer customer = (CornerCustomer) slot.customers.get(j);
                customer.queueSlot = null;
            }
            slot.points.clear();
            slot.customers.clear();
        }

        //Add each slot's customers back one slot forward
        for (int i = 0; i < slots.size(); i++) {
            // Slot i receives what was in slot i+1. Slot 9 looks up key 10, which is never written
            // here, so it ends up empty. addCustomer also adds one fresh point per customer.
            ArrayList customers = (ArrayList) pendingCustomers.get(i + 1);
            if (customers != null && customers.size() > 0) {
                QueueSlot slot = (QueueSlot) slots.get(i);
                for (int j = 0; j < customers.size(); j++) {
                    CornerCustomer customer = (CornerCustomer) customers.get(j);
                    slot.addCustomer(customer);
                    customer.queueSlot = slot;
                }
            }
        }
    }

    public final void moveCustomersToEmptySlot(int startIndex) {

        // The gap search starts at slot 1, so slot 0 is never filled here; index 0 stands for not
        // found.
        int emptySlotIndex = 1;
        while (emptySlotIndex < slots.size() && ((QueueSlot) slots.get(emptySlotIndex)).customers.size() != 0)
            emptySlotIndex++;
        if (emptySlotIndex >= slots.size())
            emptySlotIndex = 0;

        //Find  non-empty slot customers
        int nonEmptySlotIndex = emptySlotIndex;
        // The customers to move come from the first non-empty slot after the gap: with slots 1 and
        // 2 empty and customers in 3, slot 3 moves into slot 1.
        while (nonEmptySlotIndex < slots.size() && ((QueueSlot) slots.get(nonEmptySlotIndex)).customers.size() <= 0)
            nonEmptySlotIndex++;
        if (nonEmptySlotIndex >= slots.size()) nonEmptySlotIndex = 0;

        // Nothing moves when there is no gap or no customers after it.
        if (nonEmptySlotIndex == 0) return;
        if (emptySlotIndex == 0) return;

        QueueSlot nonEmptySlot = (QueueSlot) slots.get(nonEmptySlotIndex);
        ArrayList nonEmptySlotCustomers = new ArrayList();
        nonEmptySlotCustomers.addAll(nonEmptySlot.customers);
        for (int i = 0; i < nonEmptySlot.customers.size(); i++) {
            CornerCustomer customer = (CornerCustomer) nonEmptySlot.customers.get(i);
            customer.queueSlot = null;

        }
        nonEmptySlot.points.clear();
        nonEmptySlot.customers.clear();

        QueueSlot emptySlot = (QueueSlot) slots.get(emptySlotIndex);
        if (nonEmptySlotCustomers.size() > 0) {
            for (int i = 0; i < nonEmptySlotCustomers.size(); i++) {
                CornerCustomer customer = (CornerCustomer) nonEmptySlotCustomers.get(i);
                emptySlot.addCustomer(customer);
                customer.queueSlot = emptySlot;
            }
        }
    }

    public final boolean isFirstSlotEmpty() {
        return ((QueueSlot) slots.get(0)).customers.size() == 0;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        String str = (String) entityMapInfo.attributes.get("belongsTo");
        if (str != null) {
            // belongsTo must name an existing entity. That entity is marked for removal and serves
            // only as slot 0's anchor, and its position is copied into a new Point.
            Entity gameObject = (Entity) PolygonMap.entityByName.get(str);
            gameObject.setRemove(true);
            Point point = gameObject.position;
            anchorPoint = new Point(point.x, point.y);
        }

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        for (int i = 0; i < slots.size(); i++) {
            ((QueueSlot) slots.get(i)).debugPaint(spriteBatch, point);
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        if (isFirstSlotEmpty()) {//Shift customers forward once the first slot is empty
            if (areFirstSlotCustomersReady()) {
                shiftCustomersForward();
            }
        }
        if (hasEmptyInnerSlot()) {
            for (int i = 0; i < slots.size(); i++) {
                // Each call closes at most one gap, so calling it once per slot lets every gap
                // close within the same update.
                moveCustomersToEmptySlot(1);
            }
        }
        // Draw order is fixed at 100 on every frame.
        drawOrder = 100;
        baseDrawOrder = 100;
        QueueSlot slot = (QueueSlot) slots.get(0);
        float y = 0;
        float x = 0;

        // Slot 0 points sit on anchorPoint.y, 90 apart and centred on anchorPoint.x. Three points
        // land at x-90, x and x+90; four land at x-135, x-45, x+45 and x+135. This relies on
        // anchorPoint having been set in onCreatedAllObjects.
        if (slot.points.size() > 0) {
            float j = 0;
            int count = 0;
            boolean isEven = (slot.points.size() % 2 == 0);
            x = anchorPoint.x;
            if (isEven) x -= 45;
            int i = (isEven) ? (int) ((slot.points.size() / 2.0f) - 1.0f) : (int) (slot.points.size() / 2.0f);
            for (; count < i; count += 1) {
                x -= 90f;
            }
            y = anchorPoint.y;

            if (slot.points.size() == 1.0f)
                x = anchorPoint.x;

            while (j < slot.points.size()) {
                Point point = (Point) slot.points.get((int) j);
                point.y = y;
                point.x = x + j * 90;
                j++;
            }
        }

        // Slots 1 to 9 run from the queue position along direction. Slot 1's first point is at
        // position.x, each later customer in a slot is 100 further on, and each slot's first point
        // is 240 beyond the previous point. With direction -1 and position.x 500, two customers in
        // slot 1 and one in slot 2 give 500, 400 and 160. Empty slots add no points, so they add
        // no gap.
        float lastX = 0;
        for (int i = 1; i < slots.size(); i++) {
            QueueSlot slot1 = (QueueSlot) slots.get(i);
            for (int k = 0; k < slot1.points.size(); k++) {
                Point point = (Point) slot1.points.get(k);
                point.y = position.y;
                if (i == 1 && k == 0)
                    point.x = position.x;
                else {
                    point.x = lastX;
                    if (k == 0) {
                        point.x = lastX + direction * 240.0f;
                    } else
                        point.x = lastX + direction * 100.0f;
                }
                lastX = point.x;
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are a 20 by 20 box around the position.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // The queue updates every frame, whatever the visible rect.
        return true;
    }

    @Override
    public void animationEvent(int trackID, float elapsedTime, String animationName) {

    }

    @Override
    public void animationStateComplete(int trackID) {

    }


    /**
     * Inner class tied to its queue. customers and points are index-matched, and the point values
     * are rewritten by the owner's update each frame.
     */
    public class QueueSlot {
        public ArrayList customers;
        public ArrayList points;
        public boolean isFirst;
        public ColorRGBA color;
        public float scale;
        public CafeCornerCustomerQueue owner;

        public QueueSlot(boolean isFirst, float scale, CafeCornerCustomerQueue owner) {
            this.isFirst = isFirst;
            customers = new ArrayList();
            points = new ArrayList();
            // A random colour, used only when drawing this slot's points in debug mode.
            color = ColorRGBA.randomColor();
            this.scale = scale;
            this.owner = owner;
        }

        public void addCustomer(CornerCustomer customer) {
            customers.add(customer);
            points.add(new Point());
        }

        public void removeCustomer(CornerCustomer customer, boolean createVFX) {
            customers.remove(customer);
            // Dropping the last point rather than the customer's own keeps one point per customer;
            // the owner's update then reassigns positions by index.
            points.removeAt(points.size() - 1);
            if (createVFX) {
                VFX.createVFX(VFX.CUSTOMER_EXIT_1, customer.position.x, customer.position.y, false, 1, customer);
                VFX.createVFX(VFX.CUSTOMER_EXIT_2, customer.position.x, customer.position.y, false, 1, customer);
            }
        }

        public Point getPoint(CornerCustomer customer) {
            // The customer must be in this slot, since a missing customer gives index -1 for the
            // point lookup.
            int i = customers.indexOf(customer);
            return (Point) points.get(i);
        }

        public void debugPaint(PolygonSpriteBatch spriteBatch, Point point) {
            if (!Debug.debugMode) return;
            for (int i = 0; i < points.size(); i++) {
                Point queuePoint = (Point) points.get(i);
                Bitmap.drawPoint(spriteBatch, queuePoint.x, queuePoint.y, point, color);
                for (int j = 0; j < customers.size(); j++) {
                    CornerCustomer customer = (CornerCustomer) customers.get(j);
                    // Each point draws a red line to every customer in the slot, not only to the
                    // customer that point belongs to.
                    Bitmap.drawLine(spriteBatch, queuePoint.x, queuePoint.y, customer.position.x, customer.position.y, 2, 255, 0, 0, 255, point);
                }
            }
        }

    }
}
