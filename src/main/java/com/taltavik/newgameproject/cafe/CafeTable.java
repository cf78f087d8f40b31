/*
 * Models one seating table in the cafe scene, built from a layout Spine bone. Construction adds
 * the table to the static tables list and derives an animation name from the bone name, the level
 * id and the level's orientation for that bone. That name sets the seat count, the chair objects
 * and the side bones the player can walk to. Static helpers scan the shared list to pick tables
 * for customers. Customers join seatedCustomers, claim chairs through getSeatBone and leave
 * through removeCustomer. A click walks the player to the nearest reachable side, and update keeps
 * the table and its order panel on their bones.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.Pathfinding.NodeV2;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CafeTable extends GameObject
{
    /**
     * Type id passed to the GameObject constructor for every table.
     */
    public static final int TABLE_TYPE = 43;

    /**
     * Registry of every constructed table in construction order, filled by registerTable. It is
     * created lazily by the first table, so the static helpers below need at least one table to
     * exist before they are called.
     */
    public static ArrayList<CafeTable> tables;

    public final Bone rootBone;
    public final SpineSkeleton skeleton;
    public final ArrayList<Bone> layoutBones;
    public final String side;
    public final String animName;
    /**
     * Customers assigned to this table, including ones still hidden by addWaitingCustomer. Its
     * size compared with seatCount is the free-seat measure used everywhere in this class.
     */
    public final ArrayList<CornerCustomer> seatedCustomers;
    /**
     * Named lists of points that paint draws in green every frame.
     */
    public DictionaryKeyValue<String,ArrayList<Point>> debugPoints;

    public Bone orderBubbleBone;
    public FoodOrderPanel orderPanel;
    /**
     * Set by setupChairs from the animation name: 4, 2, 3 or 1.
     */
    public int seatCount;
    /**
     * Overwritten with 1 by refreshTransform on every update.
     */
    public float baseScale = 1.0f;

    public ArrayList<CafeChair> chairs;
    /**
     * Bones of the table skeleton marking the sides the player may approach from;
     * findPathToNearestSeat picks among them.
     */
    public ArrayList<Bone> sideBones;

    public CafeTable(Bone rootBone, SpineSkeleton skeleton, ArrayList<Bone> layoutBones)
    {
        super(TABLE_TYPE);
        // Registered first, so the table is in the shared list even before its animation and
        // chairs exist.
        registerTable();

        this.position.set(rootBone.getWorldX(), rootBone.getWorldY());
        this.layoutBones = layoutBones;
        this.skeleton = skeleton;
        name = "CafeTable." + PlatformService.randomInt();

        // The layout bone's name is the key for the level's orientation lookup. side must be set
        // before buildAnimName, which appends it.
        String animName = rootBone.getData().getName();
        side = LevelInfo.getCurrentLevel().getTableOrientation(animName);
        this.animName = this.buildAnimName(rootBone);

        this.rootBone = rootBone;
        // Table assets must be loaded before tableSkeleton is read on the next line.
        BitmapCacher.loadTables();
        this.animation = new SkeletonAnimation(this, BitmapCacher.tableSkeleton);
        this.collision = new CollisionSpine(this.animation.spineSkeleton.skeleton);
        seatedCustomers = new ArrayList<>();
        this.isClickable = true;
        // Needs both the animation, on whose skeleton the chairs are built, and side, which picks
        // the chairs.
        this.setupChairs(this.animName);
        debugPoints = new DictionaryKeyValue<>();
        pathTarget = new Point();
        orderBubbleBone = animation.spineSkeleton.skeleton.findBone("orderBubble");
        orderPanel = new FoodOrderPanel(this);
        pathXs = new ArrayList<>();
        pathYs = new ArrayList<>();
    }

    /**
     * Also adds the table to the map's entity list. Its chairs join the map later, in
     * onCreatedAllObjects.
     */
    public static CafeTable createTable(Bone rootBone, SpineSkeleton skeleton, ArrayList<Bone> layoutBones)
    {
        CafeTable cafeTable = new CafeTable(rootBone, skeleton, layoutBones);
        PolygonMap.getInstance().entities.add(cafeTable);
        return cafeTable;
    }

    /**
     * Prefers the emptiest table. Pass one returns the first table with a free seat and no
     * customers, then one customer, then two, then any free seat. Ties go to the earliest in
     * tables order. Example: A (2 seats, 1 customer) and B (4 seats, 0 customers) gives B, from
     * the first pass. Returns null when every table is full.
     */
    public static CafeTable findAvailableTable()
    {
        for (int i = 0; i < tables.size(); i++) {
            CafeTable table = tables.get(i);
            if (table.seatCount - table.seatedCustomers.size() > 0 && table.seatedCustomers.size() == 0) {
                return table;
            }
        }

        for (int i = 0; i < tables.size(); i++) {
            CafeTable table = tables.get(i);
            if (table.seatCount - table.seatedCustomers.size() > 0 && table.seatedCustomers.size() == 1) {
                return table;
            }
        }

        for (int i = 0; i < tables.size(); i++) {
            CafeTable table = tables.get(i);
            if (table.seatCount - table.seatedCustomers.size() > 0 && table.seatedCustomers.size() == 2) {
                return table;
            }
        }

        for (int i = 0; i < tables.size(); i++) {
            CafeTable table = tables.get(i);
            if (table.seatCount - table.seatedCustomers.size() > 0) {
                return table;
            }
        }

        return null;
    }


    /**
     * True as soon as any table has fewer seated customers than seats.
     */
    public static boolean hasFreeSeat()
    {
        for (int i = 0; i < tables.size(); i++) {
            CafeTable table = (CafeTable) tables.get(i);
            int seatCount = table.seatCount;
            int occupied = table.seatedCustomers.size();
            int availableSeats = seatCount - occupied;
            if (availableSeats > 0)
                return true;
        }
        return false;
    }

    public static boolean isPointOnAnyTable(float x, float y)
    {
        for (int i = 0; i < tables.size(); i++)
        {
            CafeTable table = (CafeTable) tables.get(i);
            if (table.hasBoundingBoxAt(x, y))
                return true;
        }
        return false;
    }
    private float getBaseScale()
    {
        return 1.0f;
    }

    /**
     * Wraps the single box name reported at the point in a list and matches it against
     * "boundingbox", so only that attachment counts as a hit.
     */
    public final boolean hasBoundingBoxAt(float x, float y)
    {
        ArrayList<String> hits = new ArrayList<>(new String[]{((CollisionSpine) collision).getCollidedBoxName(x, y)});
        for (int i = 0; hits != null && i < hits.size(); i++)
            if (hits.get(i).equals("boundingbox"))
                return true;
        return false;
    }

    public void addChairsToMap()
    {
        for (int i = 0; i < chairs.size(); i++) {
            CafeChair chair = chairs.get(i);
            if (chair != null)
                PolygonMap.getInstance().addEntity(chair);
        }
    }

    /**
     * The customer is hidden while listed here; removeCustomer takes it out again.
     */
    public void addWaitingCustomer(CornerCustomer customer)
    {
        seatedCustomers.add(customer);
        customer.hide = true;
    }
    public void addOrders(ArrayList<CafeFoodOrder> orders)
    {
        orderPanel.addOrders(orders);
    }

    /**
     * First chair with no customer, in chairs order, or null when all are taken.
     */
    public final CafeChair findEmptyChair()
    {
        for (int i = 0; i < chairs.size(); i++) {
            CafeChair chair = chairs.get(i);
            if (chair.customer == null)
                return chair;
        }
        return null;
    }
    /**
     * For each side bone, takes its grid node in the player's path grid. A blocked node is
     * replaced by its first unblocked neighbour, and the side is dropped if there is none. It then
     * runs the path finder from target to each candidate and writes the coordinates of the
     * shortest one into path. At least one candidate must survive, because shortestIndex stays -1
     * otherwise.
     */
    public final void findPathToNearestSeat(Point path, Point target)
    {
        DecorationPolygonMoving pathDeco = ViewGameplay.getPlayer().pathDecoration;
        pathXs.clear();
        pathYs.clear();
        for (int i = 0; i < sideBones.size(); i++)
        {
            Bone bone = sideBones.get(i);
            int index =  pathDeco.getGridIndex(bone.getWorldX(), bone.getWorldY());
            NodeV2 node = pathDeco.pathFinder.nodes[index];
            if (pathDeco.gridBlocked[node.index])
            {
                ArrayList<NodeV2> neighbours = pathDeco.pathFinder.neighbours(node);
                for (int j = 0; j < neighbours.size(); j++)
                {
                    NodeV2 neighbour = neighbours.get(j);
                    if (!pathDeco.gridBlocked[neighbour.index])
                    {
                        pathXs.add((float) neighbour.getX());
                        pathYs.add((float) neighbour.getY());
                        break;
                    }
                }
            }
            else{
                pathXs.add((float) node.getX());
                pathYs.add((float) node.getY());
            }
        }

        // Starts the search at a huge float, so any real path length is shorter.
        float shortestDist = Integer.MAX_VALUE;
        int shortestIndex = -1;
        for (int i = 0; i < pathYs.size(); i++)
        {
            Float y = pathYs.get(i);
            Float x = pathXs.get(i);
            int targetIndex = pathDeco.getGridIndex(target.x, target.y);
            int pathIndex = pathDeco.getGridIndex(x, y);
            // Reuses the inherited currentPathV2 as the path buffer, so afterwards it holds the
            // last candidate's path, not necessarily the shortest.
            currentPathV2 = pathDeco.pathFinder.findPath(currentPathV2, pathDeco.pathFinder.nodes[targetIndex], pathDeco.pathFinder.nodes[pathIndex]);
            float dist = pathDeco.pathFinder.pathLength(currentPathV2);
            if (dist < shortestDist)
            {
                shortestDist = dist;
                shortestIndex = i;
            }
        }

        path.x = pathXs.get(shortestIndex);
        path.y = pathYs.get(shortestIndex);

    }

    /**
     * Same test as the first pass of findAvailableTable: at least one seat and nobody assigned
     * yet.
     */
    public boolean isFree()
    {
        return seatCount - seatedCustomers.size() > 0 && seatedCustomers.size() == 0;
    }

    public final boolean anyCustomerReadyToOrder()
    {
        for (int i = 0; i < seatedCustomers.size(); i++)
        {
            if (seatedCustomers.get(i).isSeatedAndReady())
                return true;
        }
        return false;
    }

    /**
     * Builds prefix, level id and side joined by underscores. For bone "tableDouble3" in level 5
     * facing "left", and if getPrefixBeforeDigit yields "tableDouble", the result is
     * "tableDouble_5_left".
     */
    public final String buildAnimName(Bone bone)
    {
        String animName = bone.getData().getName();
        int levelNumber = LevelInfo.getCurrentLevel().getId();
        return Utility.getPrefixBeforeDigit(animName) + "_" + levelNumber + "_" + side;
    }
    /**
     * Checks the lowercased name in the order quad, double, triple (either spelling), then
     * defaults to one seat. Chairs are created by number "1" to "4" and a front or back pose. For
     * triple and single tables the side works as a complement. A triple table keeps only the side
     * bone named by side and lacks exactly the chair a single table with that side gets. For
     * example, top means triple chairs 2, 3, 4 versus single chair 1.
     */
    public final void setupChairs(String animName)
    {
        chairs = new ArrayList<>();
        sideBones = new ArrayList<>();

        parseAnimToSet(animName);

        if (animName.toLowerCase().contains("quad")) {
            seatCount = 4;
            chairs.add(new CafeChair(this, this.animation.spineSkeleton, "1", "front"));
            chairs.add(new CafeChair(this, this.animation.spineSkeleton, "2", "front"));
            chairs.add(new CafeChair(this, this.animation.spineSkeleton, "3", "back"));
            chairs.add(new CafeChair(this, this.animation.spineSkeleton, "4", "back"));
            sideBones.add(animation.spineSkeleton.skeleton.findBone("right"));
            sideBones.add(animation.spineSkeleton.skeleton.findBone("left"));
            sideBones.add(animation.spineSkeleton.skeleton.findBone("bottom"));
            sideBones.add(animation.spineSkeleton.skeleton.findBone("top"));
        }
        else if (animName.toLowerCase().contains("double")) {
            seatCount = 2;
            if (side.equals("left")) {
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "1", "front"));
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "3", "back"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("left"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("right"));
            }
            else if (side.equals("right"))
            {
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "2", "front"));
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "4", "back"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("top"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("bottom"));
            }
        }
        else if (animName.toLowerCase().contains("triple") || animName.toLowerCase().contains("tripple"))
        {
            seatCount = 3;
            if (side.equals("top"))
            {
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "2", "front"));
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "3", "back"));
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "4", "back"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("top"));
            }
            else if (side.equals("right"))
            {
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "1", "front"));
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "3", "back"));
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "4", "back"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("right"));
            }
            else if (side.equals("left"))
            {
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "1", "front"));
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "2", "front"));
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "3", "back"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("left"));
            }
            else if (side.equals("bottom"))
            {
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "1", "front"));
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "2", "front"));
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "4", "back"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("bottom"));
            }
        }
        else {
            seatCount = 1;
            if (side.equals("top"))
            {
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "1", "front"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("bottom"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("right"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("left"));
            }
            else if (side.equals("right"))
            {
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "2", "front"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("left"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("top"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("bottom"));
            }
            else if (side.equals("left"))
            {
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "4", "back"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("right"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("top"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("bottom"));
            }
            else if (side.equals("bottom"))
            {
                chairs.add(new CafeChair(this, this.animation.spineSkeleton, "3", "back"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("top"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("left"));
                sideBones.add(animation.spineSkeleton.skeleton.findBone("right"));
            }
        }
    }

    /**
     * Frees every chair whose customer has the same UID, not only the first match.
     */
    public void removeCustomer(CornerCustomer customer)
    {
        seatedCustomers.remove(customer);
        for (int i = 0; i < chairs.size(); i++) {
            CafeChair chair = chairs.get(i);
            if (chair != null && chair.customer != null && chair.customer.UID == customer.UID)
                chair.removeCustomer();
        }
    }

    public void cancelOrder(CornerCustomer customer)
    {
        orderPanel.removeOrdersForCustomer(customer);
    }

    /**
     * Asks the customer queue for a customer that fits this table's seat count. The table is
     * assigned to that customer only when one is found.
     */
    public boolean assignNextCustomer()
    {
        CornerCustomer customer = CafeCornerCustomerQueue.findNextCustomer(seatCount);
        if (customer != null)
        {
            customer.assignTable(this);
            return true;
        }
        return false;
    }

    /**
     * Claims the first empty chair for the customer. The caller must make sure a free chair
     * exists, because findEmptyChair returns null otherwise.
     */
    public Bone getSeatBone(CornerCustomer customer)
    {
        CafeChair chair = findEmptyChair();
        chair.setCustomer(customer);
        return chair.customerBone;
    }

    public final void registerTable()
    {
        if (tables == null)
            tables = new ArrayList<>();
        tables.add(this);
    }
    /**
     * Applies the scale to the root bone before updating the animation, and updates the collision
     * afterwards, so hit tests follow the current pose.
     */
    public final void refreshTransform()
    {
        this.baseScale = getBaseScale();
        this.animation.spineSkeleton.skeleton.getRootBone().setScale(this.getScaleX());
        this.animation.update();
        this.collision.update();
    }

    @Override
    public boolean isCollisionWithPoint(float cx, float cy)
    {
        // Clicks on the order panel also count as clicks on the table.
        return this.collision.isInside(cx, cy) || orderPanel.isCollisionWithPoint(cx, cy);
    }

    public Point pathTarget;
    public ArrayList<Float> pathXs, pathYs;
    @Override
    public void onClick(float cx, float cy)
    {
        // Seeds the target 50 units below the table origin, then replaces it with the nearest
        // reachable side node. The last two setDestination arguments still use the unadjusted
        // point.
        pathTarget.reset();
        pathTarget.set(position.x, position.y - 50f);
        this.findPathToNearestSeat(pathTarget, ViewGameplay.getPlayer().position);
        Player player = ViewGameplay.getPlayer();
        // The player walks over when a customer is ready to order, when either hand holds an order
        // for this panel, or when this is a test build or the table is full. Otherwise the next
        // customer is assigned instead, and the walk happens only if no customer is found.
        if (anyCustomerReadyToOrder())
        {
            player.setDestination(pathTarget.x, pathTarget.y, this, true, position.x, position.y - 50f);
        }
        else
        {
            CafeFoodOrder order = player.rightHand.findOrder(orderPanel);
            if (player.leftHand.findOrder(orderPanel) != null || order != null)
            {
                player.setDestination(pathTarget.x, pathTarget.y, this, true, position.x, position.y - 50f);
            }
            else if (Game.isTestBuild || seatedCustomers.size() >= seatCount) {
                player.setDestination(pathTarget.x, pathTarget.y, this, true, position.x, position.y - 50f);
            }
            else if (!assignNextCustomer()) {
                player.setDestination(pathTarget.x, pathTarget.y, this, true, position.x, position.y - 50f);
            }
        }
        // A click on any table dismisses the sitting tutorial hint.
        if(TutorialHand2.getInstance().hintMessage.equals("sitTutorial"))
        {
            TutorialHand2.getInstance().deactivate();
            TutorialHand2.getInstance().reset3();
        }
    }

    @Override
    public void resetGameObject()
    {
    }

    @Override
    public void onCreatedAllObjects()
    {
        super.onCreatedAllObjects();
        // Chairs enter the map only after every object exists.
        this.addChairsToMap();
    }

    @Override
    public void onExternalEvent(int eventType, Entity entity)
    {
        super.onExternalEvent(eventType, entity);
        // On event 622, each seated customer that is ready finishes ordering, then the panel's
        // serve handler runs.
        if (eventType == 622)
        {
            for (int i = 0; i < seatedCustomers.size(); i++)
            {
                CornerCustomer cornerCustomer = seatedCustomers.get(i);
                if(cornerCustomer.isSeatedAndReady())
                {
                    cornerCustomer.finishOrdering(true);
                }
            }
            orderPanel.onServeTriggered();
        }
    }
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.render(polygonSpriteBatch, this.animation.spineSkeleton.skeleton, point);
        orderPanel.paint(polygonSpriteBatch, point);

        // Order labels are drawn only on desktop with analytics off, and only while the entity
        // editor has this table selected.
        if (PlatformService.isDesktop() && !Game.isAnalyticsEnabled && DebugEntityEditor.getInstance().isSelected(this))
        {
            orderPanel.paintOrderLabels(polygonSpriteBatch, point);
        }

        Iterator iter = this.debugPoints.keyIterator();
        while(iter.hasNext())
        {
            String s = (String) iter.next();
            ArrayList<Point> points = this.debugPoints.get(s);
            for(int i = 0; i < points.size(); i++)
            {
                Point p = points.get(i);
                Bitmap.drawPoint(polygonSpriteBatch, p.x, p.y, point, ColorRGBA.GREEN);
            }
        }
        this.collision.paint(polygonSpriteBatch, point);
        if (Debug.debugMode)
            Bitmap.drawPoint(polygonSpriteBatch, this.feetBone.getWorldX(), this.feetBone.getWorldY(), point);
    }

    @Override
    public void animationEvent(int i, float v, String s)
    {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    /**
     * Uses "drawOrderBone" as the feet bone. The method returns early when called before the
     * animation exists.
     */
    @Override
    public void searchForFootBone()
    {
        if (this.animation == null || this.animation.spineSkeleton == null)
            return;
        this.feetBone = this.animation.spineSkeleton.skeleton.findBone("drawOrderBone");
    }

    @Override
    public void setDrawOrderAccToBottom() {
        super.setDrawOrderAccToBottom();
    }

    @Override
    public void update() {
        // Copies the player's base draw order, so tables sort against the player from the same
        // base.
        baseDrawOrder = ViewGameplay.getPlayer().baseDrawOrder;
        orderPanel.position.set(orderBubbleBone.getWorldX(), orderBubbleBone.getWorldY());
        orderPanel.update();
        // Follows the layout root bone each frame, so the table moves with the layout skeleton.
        position.set(rootBone.getWorldX(), rootBone.getWorldY());
        refreshTransform();
    }
    @Override
    public void delayedUpdate()
    {

    }

}
