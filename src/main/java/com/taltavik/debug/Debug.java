package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The game's debug switches and console log. Everything is off unless the code turns it on;
 * print(msg, level) shows a message whose level bits meet {@link #levelFilter}.
 */
public class Debug {

    public static boolean debugMode = false;
    public static int levelFilter = 0;
    /** The last lines printed, newest last. */
    public static String[] logLines = new String[16];

    public static boolean debugDraw = false;
    public static boolean debugLines = false;
    public static String[] debugOptions = new String[0];
    public static boolean debugPath = false;
    public static boolean debugPlayerInfo = false;
    public static boolean showBounds = false;
    public static boolean showEntityInfo = false;
    public static boolean showEntityNames = false;
    public static boolean showEntityProperties = false;
    public static boolean showGameObjectsOnly = false;
    public static boolean showGrid = false;
    public static boolean showPositions = false;
    public static boolean showTileDebug = false;

    private static Debug instance;

    public static Debug getInstance() {
        if (instance == null) {
            instance = new Debug();
        }
        return instance;
    }

    public static void setup() {
        getInstance();
    }

    public static void resetStatics() {
        instance = null;
        debugMode = false;
        levelFilter = 0;
        logLines = new String[logLines.length];
    }

    public static void print(String message) {
        if (debugMode) {
            write(message);
        }
    }

    public static void print(String message, short level) {
        if (debugMode && (level & levelFilter) != 0) {
            write(message);
        }
    }

    /** Verbose messages. */
    public static void v(String message) {
        print(message);
    }

    /** A message with ANSI foreground and background colour codes. */
    public static void logColored(String message, short level, String foreground, String background) {
        print(foreground + background + message + "\u001b[0m", level);
    }

    public static void logException(String where, Throwable throwable) {
        if (debugMode) {
            write(where + ": " + throwable);
            throwable.printStackTrace();
        }
    }

    private static synchronized void write(String message) {
        System.out.println(message);
        System.arraycopy(logLines, 1, logLines, 0, logLines.length - 1);
        logLines[logLines.length - 1] = message;
    }

    /** Per-frame work of the debug overlay (none while it is off). */
    public static void update() {
    }

    /** Draws the debug overlay (nothing while it is off). */
    public static void paint(PolygonSpriteBatch batch) {
    }

    public void paintGUI(PolygonSpriteBatch batch) {
    }

    public void keyPressed(int keyCode, int repeatCount) {
    }

    public void keyReleased(int keyCode, int repeatCount) {
    }

    public void pointerPressed(int index, int x, int y) {
    }

    public void pointerDragged(int index, int x, int y) {
    }

    public void pointerReleased(int index, int x, int y) {
    }

    public void handleSwipe(int direction, int distance) {
    }

    public void onUserSelection(int message, int optionIndex) {
    }

    public void onUserInput(int message, String value) {
    }
}
