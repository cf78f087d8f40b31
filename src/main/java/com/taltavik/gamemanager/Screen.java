package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.AnimationEventListener;

/**
 * An in-view screen (popup, settings panel, ...) shown by its GameView. The view forwards its
 * frame, paint and input calls to its current screen. All hooks do nothing by default.
 */
public abstract class Screen implements AnimationEventListener {
    public int id;
    public String name = "";
    public GameView gameView;

    public Screen(int id, GameView gameView) {
        this.id = id;
        this.gameView = gameView;
    }

    /** Optional build step, run before onEnter. */
    public void init() {}

    /** The screen becomes the view's current screen. */
    public void onEnter() {}

    /** The screen stops being the view's current screen. */
    public void onExit() {}

    public void update() {}

    /** The screen itself, drawn in the view's GUI pass. */
    public void paint(PolygonSpriteBatch g) {}

    /** What shows behind the screen, drawn in the view's world pass. */
    public void paintBackground(PolygonSpriteBatch g) {}

    public void paintOverlay(PolygonSpriteBatch g) {}

    public void pointerPressed(int pointerId, int x, int y) {}

    public void pointerReleased(int pointerId, int x, int y) {}

    public void pointerDragged(int pointerId, int x, int y) {}

    public void pointerMoved(int x, int y) {}

    public void keyPressed(int keyCode) {}

    public void keyReleased(int keyCode) {}

    public void onBackPressed() {}

    public void onPause() {}

    public void onResume() {}

    public void onResize(int width, int height) {}

    public void onUserInput(int id, String text) {}

    public void onUserSelection(int id, int button, String[] values) {}

    public void deallocate() {}

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {}

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {}

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationId) {}
}
