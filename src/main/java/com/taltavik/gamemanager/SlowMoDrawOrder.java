/*
 * Entity that draws queued Spine skeletons with optional text labels. Each paint renders every
 * SlowMoDrawInfo in drawInfos once and removes it, so entries must be queued again for every frame
 * they should appear. A float "drawOrder" switch event sets both its z position and its drawOrder.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class SlowMoDrawOrder extends Entity {

    /**
     * Holds the most recently constructed object; a newer one replaces it.
     */
    public static SlowMoDrawOrder instance;
    public ArrayList drawInfos;

    public SlowMoDrawOrder(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);

        instance=this;
        this.drawInfos = new ArrayList();
    }

    @Override
    public void onSwitchEvent(Switch_v2 r1, String event, String data) {
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {

    }

    public void drawSkeletonWithLabel(PolygonSpriteBatch spriteBatch, Animation anim, Point cameraPos, boolean showLabel, String label, int slowLevel) {
        SpineSkeleton.render(spriteBatch, anim.spineSkeleton.skeleton, cameraPos);
        if (showLabel) {
            String str = label;
            // The label sits at 10% of worldWidth across and 20% of worldHeight down, offset by the
            // camera and by slowLevel.
            Bitmap.drawString(spriteBatch, str, 0.1f * GameManager.worldWidth - cameraPos.x, (0.2f * GameManager.worldHeight) - cameraPos.y + slowLevel);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPos) {
        Iterator it = this.drawInfos.iterator();
        int slowLevel = 0;
        while (it.hasNext()) {
            SlowMoDrawInfo info = (SlowMoDrawInfo) it.next();
            drawSkeletonWithLabel(spriteBatch, info.animation, cameraPos, info.showLabel, info.label, slowLevel);
            // Each later label sits 50 further down: the first at offset 0, the second at 50, the
            // third at 100.
            slowLevel += 50;
            it.remove();
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // This check and areObjectBoundsInsideRect both answer true for any rect, so neither ever
        // excludes this entity.
        return true;
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObj, String eventName, float value) {
        String id = eventName;
        if (id.equals("drawOrder")) {
            this.position.z = value;
            this.drawOrder = value;
        }
    }

    @Override
    public void animationEvent(int i, float f, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }
}
