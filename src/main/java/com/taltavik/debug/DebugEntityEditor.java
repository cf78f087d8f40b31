package com.taltavik.debug;

/** The desktop entity editor (selects map entities with keys); off unless {@link #isActive}. */
public class DebugEntityEditor {

    public static boolean isActive = false;

    private static DebugEntityEditor instance;

    public static DebugEntityEditor getInstance() {
        if (instance == null) {
            instance = new DebugEntityEditor();
        }
        return instance;
    }

    private Object selected;

    public boolean isSelected(Object entity) {
        return isActive && selected == entity;
    }

    public void onKeyPressed(int keyCode, int repeatCount) {
    }

    public void onKeyReleased(int keyCode, int repeatCount) {
    }
}
