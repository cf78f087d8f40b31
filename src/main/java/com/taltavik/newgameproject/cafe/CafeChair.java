/*
 * Seat belonging to a cafe table, placed on one of the four side bones of the table's skeleton and
 * drawn from its own chair skeleton. Its animation is chosen by the current level's table theme.
 * Each update it copies the player's base draw order and follows the seat bone, and painting draws
 * any seated CornerCustomer either under or over the chair. Clicks on the chair are forwarded to
 * its table.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CafeChair extends GameObject {
    public CafeTable table;
    public Bone seatBone;
    public Bone customerBone;
    public Bone playerStandBone;
    public CornerCustomer customer;
    public boolean drawCustomerAfter;

    /**
     * name must be "1" to "4", because findSeatBone returns null otherwise and the position.set
     * below needs a seat bone. The customer and player-stand bones come from the table's skeleton:
     * name "2" looks up customer2_ followed by the facing string, and playerStand2.
     */
    public CafeChair(CafeTable cafeTable, SpineSkeleton spineSkeleton, String name, String customerFacing) {
        super(-1);
        // Loads the table skeletons so that chairSkeleton is available on the next line.
        BitmapCacher.loadTableSkeletons();
        animation = new SkeletonAnimation(this, BitmapCacher.chairSkeleton);
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        table = cafeTable;
        seatBone = findSeatBone(spineSkeleton, name);
        customerBone = spineSkeleton.skeleton.findBone("customer" + name + "_" + customerFacing);
        playerStandBone = spineSkeleton.skeleton.findBone("playerStand" + name);
        customer = null;
        drawCustomerAfter = true;
        int chairAnimationFrame = PlatformService.hashString("chair" + LevelInfo.getCurrentLevel().getTableTheme());
        animation.setAnimation(chairAnimationFrame, false, -1);
        position.set(seatBone.getWorldX(), seatBone.getWorldY());
        animation.update();
        isClickable =true;
    }

    @Override
    public void update() {
        // The chair takes the player's base draw order every frame and re-reads the seat bone's
        // world position.
        baseDrawOrder = ViewGameplay.getPlayer().baseDrawOrder;
        position.set(seatBone.getWorldX(), seatBone.getWorldY());
        animation.update();
        collision.update();
    }


    @Override
    public void delayedUpdate() {

    }

    public void setCustomer(CornerCustomer customer) {
        this.customer = customer;

    }

    public void removeCustomer() {
        // The departing customer is unhidden before the link is dropped.
        if (customer != null) customer.hide = false;
        customer = null;
    }

    public final Bone findSeatBone(SpineSkeleton spineSkeleton, String name) {
        switch (name) {
            case "1":
                return spineSkeleton.skeleton.findBone("top");
            case "2":
                return spineSkeleton.skeleton.findBone("right");
            case "3":
                return spineSkeleton.skeleton.findBone("bottom");
            case "4":
                return spineSkeleton.skeleton.findBone("left");
            default:
                return null;
        }
    }

    @Override
    public void onClick(float x, float y) {
        table.onClick(x,y);
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        // drawCustomerAfter is true by default, which puts the customer on top of the chair; when
        // it is false the customer is drawn first and the chair covers it.
        if (!drawCustomerAfter && customer != null) {
            customer.drawSkeleton(spriteBatch, point);
        }

        SpineSkeleton.render(spriteBatch, animation.spineSkeleton.skeleton, point);

        if (drawCustomerAfter && customer != null) {
            customer.drawSkeleton(spriteBatch, point);
        }
        collision.paint(spriteBatch, point);
    }

    @Override
    public void searchForFootBone() {
        if (animation != null && animation.spineSkeleton != null) {
            // The draw-order foot bone comes from the chair's own skeleton, not the table's.
            feetBone = animation.spineSkeleton.skeleton.findBone("drawOrderBone");
        }
    }

    @Override
    public void animationEvent(int trackID, float elapsedTime, String animationName) {

    }

    @Override
    public void animationStateComplete(int trackID) {

    }

    @Override
    public void resetGameObject() {

    }
}
