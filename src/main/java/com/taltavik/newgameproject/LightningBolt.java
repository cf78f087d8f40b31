/*
 * Draws a lightning bolt as a laser sprite stretched between a source and a destination object,
 * with an impact effect kept at each end. setLightiningboltEndPoint prepares the bolt for a new
 * use by setting both ends, the animation, the impact effect and the lifetime. update ticks the
 * lifetime timer, removes the bolt when it expires or when an end is null or both ends have no HP,
 * and otherwise keeps the impact effects on the endpoints. onDestroy then deals damage to both
 * ends, scaled by the bounce count for EnemyCustomAnim targets.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;

public class LightningBolt extends GameObject
{
    /**
     * Set when this bolt loses an end; setLightiningboltEndPoint clears it.
     */
    public boolean hide = false;
    /**
     * Bounce count set by setLightiningboltEndPoint; damage against EnemyCustomAnim targets is 6
     * minus this value.
     */
    private int currrentBounce;
    private int currentAlpha = 0;
    public GameObject sourceEntity;
    public GameObject destinationEntity;
    boolean blockDeallocation = false;
    /**
     * Lifetime timer; when its tick reports expiry, update stops it and marks the bolt for
     * removal.
     */
    Timer timeToLive = new Timer(0.5f);
    private VFXData impactVFXData;
    Entity sourceImpact;
    Entity destinationImpact;
    /**
     * Computed once in the constructor from the timer's initial duration.
     */
    private final float alphaDecrementRate;

    @Override
    public void _deallocateClass()
    {
        // Guards against re-entry: if the superclass deallocation leads back here, the nested call
        // returns at once.
        if (blockDeallocation)
        {
            return;
        }
        blockDeallocation = true;
        super._deallocateClass();
        blockDeallocation = false;
    }

    public void setDrawOrder(float v)
    {
        drawOrder = v;
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX v, int id)
    {
        super.onAdditiveVFXComplete(v, id);
        // A finished impact effect is removed and its reference cleared so playImpactVFX spawns a
        // new one on the next update.
        if (v.equals(sourceImpact))
        {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        }
        else if (v.equals(destinationImpact))
        {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }
    }


    @Override
    public void onDestroy()
    {
        if (sourceImpact != null)
        {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        }
        if (destinationImpact != null)
        {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }
        // A Player source takes no damage, an EnemyCustomAnim source takes 6 - bounce (bounce 2
        // gives 4), and any other non-null source takes 999.
        if (sourceEntity instanceof Player)
        {

        }
        else if (sourceEntity instanceof com.taltavik.newgameproject.enemies.EnemyCustomAnim)
        {
            sourceEntity.takeDamage(this, 6 - currrentBounce);
        }
        else if (sourceEntity != null)
        {
            sourceEntity.takeDamage(this, 999);
        }

        // The destination is damaged the same way, except that there is no Player case.
        if (destinationEntity != null)
        {
            if (destinationEntity instanceof com.taltavik.newgameproject.enemies.EnemyCustomAnim)
            {
                destinationEntity.takeDamage(this, 6 - currrentBounce);
            }
            else
            {
                destinationEntity.takeDamage(this, 999);
            }
        }
    }

    @Override
    public void onVFXComplete(VFX vfx, int id)
    {
        super.onVFXComplete(vfx, id);
        if (vfx.equals(sourceImpact))
        {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        }
        else if (vfx.equals(destinationImpact))
        {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset)
    {
        // The blend functions are saved first and restored after drawing so the batch keeps its
        // previous blending.
        int _sF = spriteBatch.getBlendSrcFunc();
        int _dF = spriteBatch.getBlendDstFunc();

	    if(hide)
	            return;

        Point p1 = sourceEntity.position;
        Point p2 = destinationEntity.position;
        Bitmap laserPart = animation.spriteFrames[animation.currentAnimation][animation.currentFrame].bitmap;
        // The endpoint distance is divided by the scaleX that is also passed to drawBitmap:
        // distance 200 at scaleX 2 gives width 100.
        int laser_width = (int)(Utility.distance(p1, p2) * (1f / getScaleX()));
        Bitmap.drawBitmap(spriteBatch, laserPart, p1.x - cameraOffset.x, p1.y - laserPart.getHeight() / 2f - cameraOffset.y, 0, -1, laser_width, laserPart.getHeight(), 255, 255, 255, 255, 0, laserPart.getHeight() / 2, (float)Utility.angleBetweenPoints(p1, p2), getScaleX(), getScaleY());
        spriteBatch.setBlendFunction(_sF, _dF);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraOffset)
    {
        if(hide)
            return;

        drawBounds(spriteBatch, cameraOffset);
    }

    public void playImpactVFX()
    {
        // Both ends must exist; each effect is spawned at its endpoint once and afterwards only
        // moved to follow it.
        if (sourceEntity == null || destinationEntity == null)
        {
            return;
        }
        if (sourceImpact == null)
        {
            sourceImpact = VFXData.spawn(impactVFXData, sourceEntity.position.x, sourceEntity.position.y, false, -1, 0, getScaleY(), false, this, false, null);
        }
        else
        {
            sourceImpact.position.x = sourceEntity.position.x;
            sourceImpact.position.y = sourceEntity.position.y;
        }

        if (destinationImpact == null)
        {
            destinationImpact = VFXData.spawn(impactVFXData, destinationEntity.position.x, destinationEntity.position.y, false, -1, 0, getScaleY(), false, this, false, null);
        }
        else
        {
            destinationImpact.position.x = destinationEntity.position.x;
            destinationImpact.position.y = destinationEntity.position.y;
        }
    }



    @Override
    public void delayedUpdate()
    {
    }

    @Override
    public void animationStateComplete(int stateId)
    {
    }

    @Override
    public void animationEvent(int frame, float time, String msg)
    {
    }

    @Override
    public void resetGameObject()
    {

    }

    public void setLightiningboltEndPoint(GameObject sourceEntity, GameObject destinationEntity, String ltAnimationName, VFXData impactVFXData, float maxLifeTimeInSec, int currrentBounce)
    {
        // Prepares the bolt for a new use. It un-removes the bolt, restarts the timer and clears
        // the hide flag. alphaDecrementRate is not recomputed from the new duration.
        currentAlpha = 255;
        this.hide = false;
        setRemove(false);
        animation = (Animation) BitmapCacher.laserAnimations.get(ltAnimationName);
        this.impactVFXData = impactVFXData;
        timeToLive.setDurationSeconds(maxLifeTimeInSec);
        timeToLive.start();
        this.sourceEntity = sourceEntity;
        this.destinationEntity = destinationEntity;
        this.currrentBounce = currrentBounce;
    }

    @Override
    public void update()
    {
        // An expired timer only marks the bolt for removal; the bolt still plays its effects and
        // animation for this frame unless it is hidden.
        if ( timeToLive.tick() )
        {
            timeToLive.stop();
            setRemove( true );
        }

        if(sourceEntity == null || destinationEntity == null)
        {
            hide = true;
            setRemove( true );
        }
        else if(sourceEntity.currentHP <= 0 && destinationEntity.currentHP <= 0)
        {
            hide = true;
            setRemove( true );
        }

        if(hide)
            return;

        playImpactVFX();
        animation.update();

        // The alpha drops by alphaDecrementRate each update and is clamped at 0.
        currentAlpha -= alphaDecrementRate;
        if (currentAlpha < 0)
        {
            currentAlpha = 0;
        }
    }

    public boolean onCollision(GameObject object) {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r)
    {
        // Reports true for every rect.
        return true;
    }

    public static void _deallocateStatic()
    {
    }


    public static void _initStatic()
    {
    }

    public LightningBolt()
    {
        super(863);
        ID = 863;
        targetable = false;
        Bitmap.setPacking(Bitmap.Packing.NONE);
        // Lasers are loaded before the "thunder2" animation is looked up in laserAnimations.
        BitmapCacher.loadLasers();
        if (damage != 0)
        {
            damage = damage;
        }
        else
        {
            damage = 1;
        }

        animation = (Animation) BitmapCacher.laserAnimations.get("thunder2");
        impactVFXData = VFXData.parse("impact_blue1");
        collision = new CollisionAABB(this);
        // The collision tag and onCollision returning false mean the bolt does not react to
        // contacts; its damage is applied in onDestroy.
        collision.setCollisionTag("ignoreCollisions");


        hide = false;

        timeToLive.start();
        alphaDecrementRate = ((float)255) / ((int)timeToLive.getDuration());
        currentAlpha = 255;
    }

    public void initialize()
    {

    }

}
