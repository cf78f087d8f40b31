/*
 * Spawns an animated coin stack that drops its coins one at a time and then removes itself.
 * Dropping starts only when its Spine animation raises an event on track 16, which starts a
 * repeating timer. The constructor plays one of four stack animations, chosen at random, and can
 * show an x2 attachment. spawn builds a four-coin stack and adds it to the PolygonMap entity list.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CoinStack extends GameObject {

    /**
     * Animation names picked by a random draw below the array length; the chosen name is hashed
     * before it is passed to setAnimation.
     */
    public static String[] coinStackNames = new String[4];

    static {

        coinStackNames[0] = "coinStack1";
        coinStackNames[1] = "coinStack2";
        coinStackNames[2] = "coinStack3";
        coinStackNames[3] = "coinStack4";
    }

    public int coinCount;
    public Timer dropTimer;

    public CoinStack(float x, float y, int amount, boolean doubleEffect){
        super(359);
        position.set(x, y);
        coinCount = amount;
        // The drop timer is created but not started here; animationEvent starts it, so no coins
        // fall before the animation event arrives.
        dropTimer = new Timer(.04f);
        animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);

       animation.setAnimation(PlatformService.hashString( coinStackNames[PlatformService.randomIntBelow(coinStackNames.length)]), false, 1);

        if (doubleEffect){
            animation.spineSkeleton.skeleton.setAttachment("x2", "x2");
        }
        DebugScreenDisplay.showMessage("coins " + amount, 2500);
        baseDrawOrder = 100;
    }




    /**
     * Always passes four coins, so a spawned stack drops four Coins before it flags itself for
     * removal.
     */
    public static CoinStack spawn(float x, float y, boolean doubleEffect){
        CoinStack stack = new CoinStack(x, y, 4, doubleEffect);
        PolygonMap.getInstance().entities.add(stack);
        return stack;
    }

    @Override
    public void paint(PolygonSpriteBatch gls, Point point) {
        SpineSkeleton.render(gls,animation.spineSkeleton.skeleton,point);
    }

    @Override
    public void update() {

        // Each tick spends one coin at the stack's position. With 4 coins, the fourth tick brings
        // coinCount to 0, which stops the timer and flags the stack for removal.
        if(dropTimer.tick()){
            coinCount--;
            Coin.spawn(this.position.x, this.position.y);
            if(coinCount == 0){
                dropTimer.stop();
                setRemove(true);
            }
        }
        // Scale is forced to 0.2 every frame and copied onto the skeleton's root bone before the
        // animation advances.
        setScale(0.2f);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());
        animation.update();

    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName){
        if(trackIndex == 16){
            dropTimer.startTimer( true);
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationStateComplete(int track) {

    }

    @Override
    public void delayedUpdate() {

    }
}
