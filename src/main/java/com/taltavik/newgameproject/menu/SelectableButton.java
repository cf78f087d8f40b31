package com.taltavik.newgameproject.menu;

/**
 * A button that ButtonSelector can move the selection to with keys or a controller.
 */
public interface SelectableButton {

    float getX();

    float getY();

    float getCenterX();

    float getCenterY();

    float getWidth();

    float getHeight();

    boolean isSelectable();

    boolean isLocked();

    boolean isHidden();

    void onSelect();

    void release();
}
