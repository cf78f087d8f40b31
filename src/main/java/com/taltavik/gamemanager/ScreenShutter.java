/*
 * Plays a two-bitmap shutter transition. onEnter copies the static fromScreenshot and toScreenshot
 * into fromBitmap and toBitmap, and each update moves them 10 units toward opposite edges until
 * both rest there, then later moves them back out. setState calls onStateChanged only on a real
 * change. That call resets the slide bounds and, for the shutter type, calls Game.pushView(500)
 * once both bitmaps are in place. paint draws both at x 0 with y eased by lerp. release disposes
 * the instance bitmaps and deallocate the static ones, which after onEnter are the same two
 * objects.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class ScreenShutter extends Screen {



    /**
     * type picks what happens in STATE_CHOOSE_UPGRADE. TYPE_SCREEN_SHUTTER pushes a view on
     * arrival, and TYPE_DEBUG_MENU runs extra view updates each frame. Any other value, including
     * the default 0, does neither.
     */
    public static final int TYPE_SCREEN_SHUTTER=1;
    public static final int TYPE_DEBUG_MENU=2;



    /**
     * Lifecycle: -1 idle, STATE_INIT while sliding in, STATE_CHOOSE_UPGRADE while covered,
     * STATE_DISSOLVE_TO_VIEW while sliding out, then STATE_COMPLETE, which reset turns straight
     * back into -1. update never leaves STATE_CHOOSE_UPGRADE by itself; a setState call from
     * elsewhere must do it.
     */
    private static final int STATE_INIT=0;
    private static final int STATE_CHOOSE_UPGRADE=1;
    private static final int STATE_DISSOLVE_TO_VIEW=2;
    private static final int STATE_COMPLETE=3;
    public static Bitmap fromScreenshot;
    public static Bitmap toScreenshot;
    public boolean disposing;
    public Bitmap fromBitmap; //from screenshot
    public float fromEnd;
    public float fromPosition;
    public float fromStart;
    public int state;
    public Bitmap toBitmap; //to screenshot
    public float toEnd;
    public float toPosition;
    public float toStart;
    public int type;

    @Override
    public void init() {
    }

    @Override
    public void pointerPressed(int i, int i2, int i3) {
    }

    @Override
    public void pointerDragged(int i, int i2, int i3) {
    }

    @Override
    public void pointerReleased(int i, int i2, int i3) {
    }

    @Override
    public void onBackPressed() {
    }

    // Interpolates between the smaller and the larger bound with a smoother-step curve.
    public final float lerp(float f2, float f3, float f4) {
        float fromValue = f2;
        float toValue = f3;
        // Ordering the bounds makes lerp(a, b, x) equal lerp(b, a, x), so show and hide ranges
        // share one curve. The callers pass a raw coordinate such as fromPosition as the third
        // argument.
        if (fromValue >= toValue) {
            fromValue = f3;
            toValue = f2;
        }
        return fromValue + ((toValue - fromValue) * Utility.smootherStep(fromValue, toValue, f4));
    }

    @Override
    public void update() {
        // State -1 matches no branch, so an idle shutter does nothing here. STATE_COMPLETE is
        // never seen here, because setState resets it to -1 at once.
        int state = getState();
        if (state == STATE_INIT) {
            slideIn();
        } else if (state == STATE_CHOOSE_UPGRADE) {
            tickGame();
        } else if (state == STATE_DISSOLVE_TO_VIEW) {
            slideOut();
        }
    }

    @Override
    public void onUserInput(int id, String message) {
    }

    @Override
    public void onUserSelection(int i, int i2, String[] options) {
    }

    public int getState() {
        return state;
    }

    public void handleSwipe(int i, int i2) {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        float fp = lerp(fromStart, fromEnd, fromPosition);
        Bitmap.drawBitmap(polygonSpriteBatch, fromBitmap, 0.0f, fp);
        Bitmap.drawBitmap(polygonSpriteBatch, toBitmap, 0.0f, lerp(toStart, toEnd, toPosition));
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void keyPressed(int key) {
    }

    @Override
    public void keyReleased(int key) {
    }

    @Override
    public void onResume() {
    }

    public void setState(int state) {
        // Ignoring a repeated state makes onStateChanged run once per transition. This is why the
        // constructor and reset use -1: the next setState(STATE_INIT) then counts as a change.
        if (this.state == state) {
            return;
        }
        this.state = state;
        onStateChanged(state);
    }

    public void onStateChanged(int i) {
        if (i == STATE_INIT) {
            resetPositionsForShow();
        } else if (i == STATE_CHOOSE_UPGRADE) {
            // Only the bounds change here. fromPosition and toPosition keep where slideIn left
            // them (0, and worldHeight minus the toBitmap height), which matches the hide start only
            // when both bitmaps have the same height.
            resetPositionsForHide();
            if (type == TYPE_SCREEN_SHUTTER) {
                Game.pushView(500);
            }
        } else if (i == STATE_COMPLETE) {
            // reset writes -1 directly without another onStateChanged. update then stops until the
            // next onEnter.
            reset();
        }
    }

    public void reset() {
        state=-1;
    }

    protected ScreenShutter(){
        super(0,null);
        state=-1;
    }

    public final void resetPositionsForShow() {
        // Both ranges use the toBitmap height. With height 100 and worldHeight 800, fromBitmap moves
        // from -100 to 0 and toBitmap from 800 to 700. At 10 per update both arrive after 10
        // updates.
        this.fromStart = -this.toBitmap.getHeight();
        this.fromEnd = 0.0f;
        this.fromPosition = this.fromStart;
        this.toStart = GameManager.worldHeight;
        this.toEnd = GameManager.worldHeight - this.toBitmap.getHeight();
        this.toPosition = this.toStart;
    }

    public final void resetPositionsForHide() {
        this.fromStart = 0.0f;
        this.fromEnd = -fromBitmap.getHeight();
        // The hide ranges use the fromBitmap height. With height 100 and worldHeight 800,
        // fromBitmap goes from 0 to -100 and toBitmap from 700 to 800, again 10 updates at 10 per
        // step.
        this.toStart = GameManager.worldHeight - fromBitmap.getHeight();
        this.toEnd = GameManager.worldHeight;
    }

    public final void tickGame() {
        if (type == TYPE_DEBUG_MENU) {
            // The current view gets up to 10 updates per shutter update. The loop ends early as
            // soon as one of them moves this shutter out of STATE_CHOOSE_UPGRADE.
            for (int i2 = 0; i2 < 10; i2++) {
                GameGDX.instance.gameManager.currentView.updateView();
                if (state != STATE_CHOOSE_UPGRADE) {
                    return;
                }
            }
        }
    }

    public final void slideIn() {
        this.fromPosition += 10.0f;
        // The clamp keeps the arrival test below exact. With a height of 95, the tenth step would
        // reach 5; the clamp puts it at 0.
        if (this.fromPosition > this.fromEnd) {
            this.fromPosition = this.fromEnd;
        }
        this.toPosition -= 10.0f;
        if (this.toPosition < this.toEnd) {
            this.toPosition = this.toEnd;
        }
        if (this.fromPosition == this.fromEnd && this.toPosition == this.toEnd) {
            setState(STATE_CHOOSE_UPGRADE);
        }
    }

    public final void slideOut() {
        this.fromPosition -= 10.0f;
        if (this.fromPosition < this.fromEnd) {
            this.fromPosition = this.fromEnd;
        }
        this.toPosition += 10.0f;
        if (this.toPosition > this.toEnd) {
            this.toPosition = this.toEnd;
        }
        if (this.fromPosition == this.fromEnd && this.toPosition == this.toEnd) {
            setState(STATE_COMPLETE);
        }
    }

    public void release() {
        // The flag stops re-entry while super.deallocate() runs.
        if (this.disposing) {
            return;
        }
        this.disposing = true;
        Bitmap bitmap = this.fromBitmap;
        if (bitmap != null) {
            bitmap.dispose();
        }
        this.fromBitmap = null;
        Bitmap bitmap2 = this.toBitmap;
        if (bitmap2 != null) {
            bitmap2.dispose();
        }
        this.toBitmap = null;
        // The superclass deallocate is called, not this class's override, so release leaves
        // fromScreenshot and toScreenshot alone.
        super.deallocate();
        this.disposing = false;
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
        Bitmap bitmap = fromScreenshot;
        if (bitmap != null) {
            bitmap.dispose();
        }
        Bitmap bitmap2 = toScreenshot;
        if (bitmap2 != null) {
            bitmap2.dispose();
        }
        toScreenshot = null;
        fromScreenshot = null;
    }

    public void onEvent(int i) {

    }

    @Override
    public void onEnter() {
        // Entering STATE_INIT computes the show bounds from toBitmap, so toScreenshot must be set
        // before onEnter.
        fromBitmap = fromScreenshot;
        toBitmap = toScreenshot;
        setState(STATE_INIT);
    }
}
