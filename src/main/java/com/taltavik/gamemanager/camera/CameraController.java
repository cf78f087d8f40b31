/*
 * Keeps the whole camera in static fields. update copies the target entity's position into posX
 * and posY, and each bounds getter derives the view rectangle from that centre and the scale. The
 * instance in camera only carries the movement record, which update refreshes on each call while
 * the instance exists. deallocate drops the target, node, map, listeners and rects but keeps the
 * instance; deallocateStatic also clears camera, so isInitialized turns false.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.ArrayList;

/**
 * The PolygonMap camera of the shooter: a view rectangle of the virtual screen's size at
 * (posX, posY) (its centre), following a target entity.
 */
public class CameraController {
    public static CameraController camera;
    public static PolygonMap polygonMap;
    public static ArrayList cameraRects = new ArrayList();
    public static ArrayList listeners = new ArrayList();
    public static float debugZoom = 1f;
    public static float posX;
    public static float posY;
    public static float scaleX = 1f;
    public static float scaleY = 1f;
    public static Entity target;
    public static CamNode currentNode;
    public static boolean locked = false;
    public static boolean enabled = true;
    public static boolean fromCheckpoint = false;

    /** state 1 while the camera did not move in the last update, else 0. */
    public Movement movement = new Movement();

    public static class Movement {
        public int state;
    }

    public static CameraController getInstance() {
        return camera;
    }

    public static boolean isInitialized() {
        return camera != null;
    }

    public static boolean isReady() {
        return camera != null && polygonMap != null;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static boolean isVolumeRelative() {
        return true;
    }

    public static float getPosX() {
        return posX;
    }

    public static float getPosY() {
        return posY;
    }

    public static float getScaleX() {
        return scaleX;
    }

    public static float getScaleY() {
        return scaleY;
    }

    /**
     * A larger scale shrinks the view: with worldWidth 1280 and scaleX 2 the view is 640 wide, so
     * at posX 1000 the left edge is 680 and the right edge 1320.
     */
    public static float getWidth() {
        return GameManager.worldWidth / scaleX;
    }

    public static float getHeight() {
        return GameManager.worldHeight / scaleY;
    }

    public static float getCameraLeft() {
        return posX - getWidth() / 2;
    }

    public static float getCameraRight() {
        return posX + getWidth() / 2;
    }

    /**
     * Y grows downwards, so the minimum Y is the top edge of the view.
     */
    public static float getMinY() {
        return posY - getHeight() / 2;
    }

    public static float getMaxY() {
        return posY + getHeight() / 2;
    }

    /**
     * Sets the rectangle to the camera's view.
     */
    public static void setToCameraRect(Rect rect) {
        rect.left = getCameraLeft();
        rect.top = getMinY();
        rect.right = getCameraRight();
        rect.bottom = getMaxY();
    }

    public static void getCameraBounds(Rect rect) {
        setToCameraRect(rect);
    }

    /**
     * Moves the rectangle with the camera, keeping its size.
     */
    public static void adjustRect(Rect rect) {
        // The size is read before any edge moves; a 200 x 100 rect with posX 500 and posY 300 ends
        // at left 400, right 600, top 250, bottom 350.
        float width = rect.getWidth();
        float height = rect.getHeight();
        rect.left = posX - width / 2;
        rect.right = posX + width / 2;
        rect.top = posY - height / 2;
        rect.bottom = posY + height / 2;
    }

    public static void addListener(CameraEventListerner listener) {
        listeners.add(listener);
    }

    public static CamNode getCurrentNode() {
        return currentNode;
    }

    public static CamNode findNode(String name) {
        // Only the current node can be found; any other name, or no current node, gives null.
        return currentNode != null && currentNode.name.equals(name) ? currentNode : null;
    }

    public static void setTarget(Entity entity) {
        target = entity;
    }

    /**
     * Sets the same field as setTarget, so both choose the entity that update follows.
     */
    public static void setFollowTarget(Entity entity) {
        target = entity;
    }

    public static void setFromCheckpoint(boolean value) {
        fromCheckpoint = value;
    }

    public static void shake(int duration, float strength, int fade) {
    }

    public static void startSpineShake(int shakeType, int loopCount, String debugName) {
    }

    public static void update() {
        float lastX = posX, lastY = posY;
        // With no target the centre stays put, so movement.state becomes 1.
        if (target != null) {
            posX = target.position.x;
            posY = target.position.y;
        }
        // Uses exact float equality, so any change, however small, counts as moving and gives 0.
        if (camera != null) camera.movement.state = (posX == lastX && posY == lastY) ? 1 : 0;
    }

    public static void paint(PolygonSpriteBatch batch) {
    }

    public static void deallocate() {
        target = null;
        currentNode = null;
        polygonMap = null;
        listeners.clear();
        cameraRects.clear();
    }

    public static void deallocateStatic() {
        // Clears the same state as deallocate, then also drops the instance.
        deallocate();
        camera = null;
    }
}
