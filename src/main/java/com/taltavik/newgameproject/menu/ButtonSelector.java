/*
 * Mirrors each bounding box of a CollisionSpine as a SpineButton that holds an axis-aligned
 * rectangle. initialize makes one button per box name, and update copies the boxes' current
 * polygons into those rectangles, so it has to follow each collision update or the rectangles lag
 * behind. Arrow keys, pointer motion and selectButton all move the one shared selected field,
 * which paint outlines. disableButton, reset and release clear that field.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Moves a selection between the buttons of a screen with the arrow keys (or a controller's
 * d-pad), so a screen can be used without touch. The buttons are the bounding boxes of the
 * screen's collision skeleton, named after their boxes; a disabled button is skipped. The
 * screen presses the selected button itself (at getCenterX/getCenterY).
 */
public class ButtonSelector {

    public CollisionSpine collision;
    public ArrayList<SpineButton> buttons = new ArrayList<SpineButton>();
    public SpineButton selected;

    /**
     * A bounding box of the collision skeleton as a selectable button; its bounds follow the box.
     */
    public static class SpineButton extends BoundingBoxAttachment implements SelectableButton {
        public float left, top, right, bottom;
        public boolean disabled;

        public SpineButton(String name) {
            super(name);
        }

        public void setBounds(FloatArray polygon) {
            // The bounds start at the extremes so the first vertex sets all four. Coordinates are
            // flat x, y pairs: (0,0) and (10,4) give left 0, right 10, top 0 and bottom 4. An
            // empty polygon leaves left above right.
            left = top = Float.MAX_VALUE;
            right = bottom = -Float.MAX_VALUE;
            for (int i = 0; i < polygon.size; i += 2) {
                left = Math.min(left, polygon.get(i));
                right = Math.max(right, polygon.get(i));
                // top keeps the smallest y and bottom the largest, so getHeight is positive.
                top = Math.min(top, polygon.get(i + 1));
                bottom = Math.max(bottom, polygon.get(i + 1));
            }
        }

        @Override
        public float getX() {
            // getX and getY give the centre, not the corner.
            return getCenterX();
        }

        @Override
        public float getY() {
            return getCenterY();
        }

        @Override
        public float getCenterX() {
            return (left + right) / 2;
        }

        @Override
        public float getCenterY() {
            return (top + bottom) / 2;
        }

        @Override
        public float getWidth() {
            return right - left;
        }

        @Override
        public float getHeight() {
            return bottom - top;
        }

        /**
         * Selectable and locked are both driven by the single disabled flag.
         */
        @Override
        public boolean isSelectable() {
            return !disabled;
        }

        @Override
        public boolean isLocked() {
            return disabled;
        }

        @Override
        public boolean isHidden() {
            return false;
        }

        @Override
        public void onSelect() {
        }

        @Override
        public void release() {
        }
    }

    public void initialize(CollisionSpine collision) {
        this.collision = collision;
        // Clearing first lets initialize be called again without duplicating buttons or keeping a
        // stale selection.
        buttons.clear();
        selected = null;
        Array<BoundingBoxAttachment> boxes = collision.bounds.getBoundingBoxes();
        for (int i = 0; i < boxes.size; i++) {
            // getButton matches by name and returns the first hit, so two boxes with one name both
            // write into the first button.
            buttons.add(new SpineButton(boxes.get(i).getName()));
        }
        update();
    }

    /**
     * Takes the boxes' current bounds; the screen updates its collision first.
     */
    public void update() {
        // Does nothing before initialize or after release.
        if (collision == null)
            return;
        Array<BoundingBoxAttachment> boxes = collision.bounds.getBoundingBoxes();
        for (int i = 0; i < boxes.size; i++) {
            // A box with no button of its name is skipped.
            SpineButton button = getButton(boxes.get(i).getName());
            if (button != null)
                button.setBounds(collision.bounds.getPolygon(boxes.get(i)));
        }
    }

    public SpineButton getButton(String name) {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).getName().equals(name))
                return buttons.get(i);
        }
        return null;
    }

    public void disableButton(String name) {
        // Unknown names are ignored.
        SpineButton button = getButton(name);
        if (button == null)
            return;
        button.disabled = true;
        // A disabled button cannot stay selected.
        if (selected == button)
            selected = null;
    }

    public void selectButton(String name) {
        SpineButton button = getButton(name);
        // A disabled or unknown name leaves the current selection as it is.
        if (button != null && button.isSelectable()) {
            selected = button;
            button.onSelect();
        }
    }

    public SelectableButton getSelectedButton() {
        return selected;
    }

    public void reset() {
        selected = null;
    }

    /**
     * An arrow key moves the selection to the nearest button that way; with nothing selected the
     * first selectable button is taken.
     */
    public void keyPressed(int keyCode) {
        int dx = 0, dy = 0;
        // DOWN gives dy = 1, matching y values that grow toward bottom.
        if (keyCode == Input.Keys.LEFT) dx = -1;
        else if (keyCode == Input.Keys.RIGHT) dx = 1;
        else if (keyCode == Input.Keys.UP) dy = -1;
        else if (keyCode == Input.Keys.DOWN) dy = 1;
        else return;

        // The first arrow press with nothing selected only picks the first selectable button in
        // list order; it does not move in the pressed direction.
        if (selected == null) {
            for (int i = 0; i < buttons.size() && selected == null; i++) {
                if (buttons.get(i).isSelectable())
                    selected = buttons.get(i);
            }
            if (selected != null)
                selected.onSelect();
            return;
        }
        SpineButton nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < buttons.size(); i++) {
            SpineButton button = buttons.get(i);
            if (button == selected || !button.isSelectable())
                continue;
            float offX = button.getCenterX() - selected.getCenterX();
            float offY = button.getCenterY() - selected.getCenterY();
            // A zero or negative dot product means the button is not in the pressed direction. For
            // RIGHT, an offset of (-30, 0) is skipped and (50, -200) is kept.
            if (offX * dx + offY * dy <= 0)
                continue;
            // The distance is squared Euclidean, not along the axis, so for RIGHT (50, -200) at
            // 42500 beats (300, 0) at 90000.
            float distance = offX * offX + offY * offY;
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = button;
            }
        }
        // With no button that way the selection stays put.
        if (nearest != null) {
            selected = nearest;
            selected.onSelect();
        }
    }

    public void keyReleased(int keyCode) {
    }

    /**
     * action 0 is a press, 1 a release.
     */
    public void onKeyEvent(int action, int keyCode) {
        // Action values other than 0 and 1 are ignored.
        if (action == 0)
            keyPressed(keyCode);
        else if (action == 1)
            keyReleased(keyCode);
    }

    /**
     * A pointer over a button selects it.
     */
    public void pointerMoved(int x, int y) {
        for (int i = 0; i < buttons.size(); i++) {
            SpineButton button = buttons.get(i);
            // Edges count as inside, and the first button in list order wins where rectangles
            // overlap. A pointer over no button keeps the current selection.
            if (button.isSelectable() && x >= button.left && x <= button.right && y >= button.top && y <= button.bottom) {
                // onSelect runs only when the selection actually changes.
                if (selected != button) {
                    selected = button;
                    button.onSelect();
                }
                return;
            }
        }
    }

    /**
     * Outlines the selected button.
     */
    public void paint(PolygonSpriteBatch batch) {
        if (selected != null)
            Bitmap.drawRect(batch, selected.left, selected.top, selected.getWidth(), selected.getHeight(), 255, 255, 255, 255, 3);
    }

    public void release() {
        // After release, update does nothing until initialize runs again.
        buttons.clear();
        selected = null;
        collision = null;
    }

    public static void deallocateStatic() {
    }
}
