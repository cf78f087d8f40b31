/*
 * Pooled coin sprites that wait out a delay and then fly to LudoMenuView.coinsBone, returning to
 * the pool once they reach it. createPool must run before any spawn, because it loads the
 * coinResources that the constructor reads and then builds 30 coins. spawnCoin takes a coin from
 * the pool, sets its start point, progress and delay, and starts the coin animation. disposePool
 * clears the pool and drops it.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GUICoins extends GameObject {
    public static ObjectPool pool;

    public static void disposePool() {
        if (pool != null) {
            pool.clear();
        }
        pool = null;
    }

    /**
     * When the pool has no free coin, this logs a message and returns null, so callers must check
     * the result.
     */
    public static GUICoins spawnCoin(float x, float y, float delaySeconds) {
        GUICoins coin = (GUICoins) pool.getObject(GUICoins.class);
        if (coin
                == null) {
            Debug.print("FRUIT POOL IS EMPTY", (short) 2);
        } else {
            coin.position.x = x;
            coin.position.y = y;
            coin.setRemove(false);
            coin.progress = 0.0f;
            coin.timer.setDuration(delaySeconds);
            coin.timer.start();
            coin.animation.setAnimation(coinAnimation, false, -1);
        }
        return coin;
    }

    @Override
    public void resetGameObject() {

    }

    public static final int coinAnimation = PlatformService.hashString("coin");
    public Timer timer;
    public float progress;

    public static SkeletonResources coinResources;

    protected GUICoins() {
        super(0);
        timer = new Timer(0);
        animation = new SkeletonAnimation(this, coinResources);
    }

    public static void createPool() {
        pool = new ObjectPool();
        // The resources are loaded before createPool builds any instance, because the constructor
        // passes coinResources to SkeletonAnimation.
        coinResources = new SkeletonResources("Images/GUI/coin_skeleton", 1f);
        try {
            pool.createPool(GUICoins.class, 30);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void returnToPool() {
        setRemove(true);
        pool.returnObject(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.render(polygonSpriteBatch,this.animation.spineSkeleton.skeleton);
    }

    @Override
    public void update() {
        // The coin stays at its spawn point until the delay timer stops, and only then starts
        // moving.
        if(!timer.isRunning()) {
            float oldX = position.x;
            float targetX = LudoMenuView.coinsBone.getWorldX();
            float oldY = position.y;
            float targetY = LudoMenuView.coinsBone.getWorldY();
            // Progress rises by 0.003 per update and serves as the lerp fraction from the current
            // position. Movement therefore speeds up: the first step covers 0.3% of the remaining
            // distance, the next 0.6%, and after about 334 updates the fraction reaches 1, which
            // lands the coin on the target.
            progress += 0.003f;
            if(progress>1)
                progress = 1;
            position.x = Utility.lerp(position.x, targetX, progress);
            position.y = Utility.lerp(position.y, targetY, progress);
            // The check uses the position from before this step, and both axes must be within 10
            // units before the coin returns to the pool.
            if (Math.abs(oldX - targetX) < 10 && Math.abs(oldY - targetY) < 10)
                returnToPool();
        }
        // The timer ticks after the movement check, so on the update where the delay ends the coin
        // does not move yet.
        if(timer.tick()) {
            timer.stop();
        }
        animation.update();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int i, float f, String str) {
    }

    @Override
    public void animationStateComplete(int i) {
    }
}
