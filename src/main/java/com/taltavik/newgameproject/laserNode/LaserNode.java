/*
 * Turns a pair of map nodes into a laser emitter. A node whose map attribute "belongsTo" names
 * other nodes becomes the slave of each named node, and a node holding a slave owns the LaserBeam
 * that runs from its position to the slave's. Once linked, the node with a slave switches the beam
 * on and off in turn with fireTimer and releaseTimer on each update, unless a switch has taken
 * over firing, and it rebuilds the beam's collision quad from both positions. Damage, switch
 * "destroy" events and removal spread across the pair, and deallocation walks the master and slave
 * links under a re-entry flag.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class LaserNode extends Enemy {
    /**
     * Partner whose position is the far end of this node's beam. linkSlave sets it on the named
     * node, and a node with a slave drives the beam timers and collision.
     */
    public LaserNode slave;
    /**
     * Node this one was linked to in linkSlave. A node with a master takes its rotation from the
     * master, turned by 180 degrees, in updateEnemy.
     */
    public LaserNode master;
    public LaserBeam beam;
    /**
     * fireTimer and releaseTimer alternate: each is started as the other stops, which gives the
     * beam its on and off phases.
     */
    public Timer fireTimer;
    public Timer releaseTimer;
    public boolean isRemoved;
    public Bone muzzleBone;
    public AdditiveVFX muzzleVFX;
    /**
     * Once a switch "activate" event sets isSwitchActivated, the timer cycle in updateEnemy no
     * longer changes the beam.
     */
    public boolean isActive, isSwitchActivated;
    public boolean hasMuzzle;
    /**
     * Shared by all nodes. _initStatic clears it and _deallocateStatic releases it.
     */
    public static ConfigrationAttributes config;
    /**
     * Re-entry guard for _deallocateClass. It is needed because master and slave call into each
     * other there.
     */
    public boolean deallocated;
    public VFXData removeVFX;

    protected LaserNode() { super(0, null); }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }
    public void animationEvent(int trackIndex, float loopCount, String s) { }
    public static void _initStatic() {
        config = null;
    }

    /**
     * Builds a quad 8 units to either side of the line to the slave, with corners relative to this
     * node and offset by its world position. For a slave 100 units to the right, the angle is 0,
     * the cos term is 8 and the sin term is 0, giving corners (0, 8), (0, -8), (100, -8) and (100,
     * 8). Requires slave and beam to be set.
     */
    private void updateCollision() {
        float angle = Utility.atanDegrees((position.y - slave.position.y) / (position.x - slave.position.x));
        float width = 8;
        float cosAngle = Utility.cosDegrees(angle) * width;
        float sinAngle = width * Utility.sinDegrees(angle);
        float x2 = slave.position.x - position.x;
        float y2 = slave.position.y - position.y;
        // Zero, so the quad starts at this node's own origin.
        float x1 = position.x - position.x;
        float y1 = position.y - position.y;
        // Quad around the beam, relative to this node
        float[][] collisionPoints = new float[4][2];
        collisionPoints[0][0] = x1 - sinAngle;
        collisionPoints[0][1] = y1 + cosAngle;
        collisionPoints[1][0] = x1 + sinAngle;
        collisionPoints[1][1] = y1 - cosAngle;
        collisionPoints[2][0] = x2 + sinAngle;
        collisionPoints[2][1] = y2 - cosAngle;
        collisionPoints[3][0] = x2 - sinAngle;
        collisionPoints[3][1] = y2 + cosAngle;
        float[] offset = new float[]{position.x, position.y};
        beam.updateCollisionPoints(offset, collisionPoints);
        // Gives the beam the endpoints it draws, kept apart from the collision quad.
        beam.setPoints(position, slave.position);
    }

    @Override
    public void onCinematicEvent(String eventName, String[] params, Cinematic cinematic) {
        // Cinematic events toggle the beam directly. A node without a beam ignores them.
        if (eventName.equals("activate")) {
            if (beam != null)
                beam.setFiring(true);
        } else if (eventName.equals("deactivate")) {
            if (beam != null)
                beam.setFiring(false);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // The body is drawn only while active, but the collision shape is painted on every call.
        if (isActive) {
            EnemyUtils.drawEnemy(this, polygonSpriteBatch, point);
        }
        collision.paint(polygonSpriteBatch, point);
    }

    /**
     * Removes this node and both neighbours. removeNode returns early for a node that is already
     * marked, so calls that cross the pair do not repeat the work.
     */
    public final void destroyLinked() {
        removeNode();
        if (slave != null) {
            slave.removeNode();
        }
        if (master != null) {
            master.removeNode();
        }
    }

    public final void linkSlave() {
        // belongsTo holds comma-separated entity names. The loop variable named slave is the named
        // node and shadows the field. Each named node gains this node as its slave, and this
        // node's master becomes that node, so with several names master ends as the last one. The
        // beam is set just below the lower draw order of the pair and is highlighted only when
        // both nodes are active. It is then added to the map, gets its first collision quad and
        // starts its fire timer.
        String slaveName = (String) entityMapInfo.attributes.get("belongsTo");
        String[] names = Utility.splitString(slaveName, ",");
        for (String name : names) {
            LaserNode slave = (LaserNode) PolygonMap.entityByName.get(name);
            if (slave.slave == null) {
                slave.slave = this;
                master = slave;
                animation.setAnimation(Constants.LASER.IDLE, false, -1);
                slave.beam.setDrawOrder(Math.min(slave.drawOrder, slave.slave.drawOrder) - 1);
                slave.beam.setHighlighted(slave.isActive && slave.slave.isActive);
                PolygonMap.getInstance().addEntity(slave.beam);
                slave.updateCollision();
                slave.fireTimer.start();
            } else {
                // A named node that already has a slave is reported and left unchanged.
                GameError.showError("Only One slave Allowed for node = " + this.name);
            }
        }
    }

    public final void removeNode() {
        // Returning when the node is already marked keeps the removal effect from spawning twice
        // when destroyLinked reaches a node more than once.
        if (shouldRemove()) return;
        setRemove(true);
        VFXData.spawn(removeVFX, position.x, position.y, false, 1, 0, 1, false, this, false, null);
        if (muzzleVFX != null) {
            muzzleVFX.removeAdditiveVFX();
        }
        if (beam != null) {
            beam.setRemove(true);
        }
        isRemoved = true;
        breakFromParent();
    }

    @Override
    public void onStateComplete(int id) {
    }

    @Override
    public void _deallocateClass() {
        // The flag stops the recursion, since a slave or master links back to this node. It is
        // cleared at the end, so a later deallocation is not blocked.
        if (deallocated) return;
        deallocated = true;
        if (slave != null) slave._deallocateClass();
        slave = null;
        if (master != null) master._deallocateClass();
        master = null;
        if (beam != null) beam._deallocateClass();
        beam = null;
        if (fireTimer != null) fireTimer.dispose();
        fireTimer = null;
        if (releaseTimer != null) releaseTimer.dispose();
        releaseTimer = null;
        muzzleBone = null;
        if (muzzleVFX != null) muzzleVFX._deallocateClass();
        muzzleVFX = null;
        super._deallocateClass();

        deallocated = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Linking is done here because linkSlave finds the partner by name in
        // PolygonMap.entityByName.
        if (entityMapInfo.attributes.get("belongsTo") != null) {
            linkSlave();
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String event, float speed) {
        // activate hands control to the switch. A speed of 1.0 turns the beam on and any other
        // speed turns it off, and from then on the timer cycle no longer changes the beam.
        if (event.equals("activate")) {
            isSwitchActivated = true;
            if (speed == 1.0f) {
                if (beam != null)
                    beam.setFiring(true);
            } else {
                if (beam != null)
                    beam.setFiring(false);
            }
        } else if (event.equals("movespeed")) {
            movementSpeed = speed;
        } else if (event.equals("destroy")) {
            destroyLinked();
        }
    }


    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // During cinematics the node follows its parent bone here, because updateEnemy skips that
        // step while a cinematic plays.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            this.setScale(parentBone.getWorldScaleX(), parentBone.getWorldScaleY());
        }
        if (slave != null) {
            updateCollision();
            // Rotation is the angle from this node to the slave, less 90 degrees.
            rotation = (float) Utility.angleBetweenPoints(position, slave.position) - 90;
        }
        updateTimers();
        animation.update();
        collision.update();
        super.updateAfterCinematicTimeLineUpdate();
    }

    @Override
    public void updateFromParent(float totalRotation, float partialRotation, float deltaRotation, float totalRotationPoly, float partialRotationPoly) {
        // Treats totalRotation and partialRotation as x and y offsets, then replaces the position
        // with Utility.interpolateX/Y about the parent's position, using the last two arguments.
        // Grid cells are refreshed when both a map and a gameObject exist, and then the children
        // follow.
        saveOldParameters();
        position.x += totalRotation;
        position.y += partialRotation;
        float newX = Utility.interpolateX(parent.position.x, parent.position.y, position.x, position.y, totalRotationPoly, partialRotationPoly);
        float newY = Utility.interpolateY(parent.position.x, parent.position.y, position.x, position.y, totalRotationPoly, partialRotationPoly);
        position.x += newX - position.x;
        position.y += newY - position.y;
        if (PolygonMap.getInstance() != null && gameObject != null) PolygonMap.getInstance().grid.updateEntityCells(this);
        updateChildren();
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

    @Override
    public void applyDamage(Entity inflictor, float hp) {
        // While a beam exists and is off, the node takes no damage; a node with no beam is damaged
        // on every call. Reaching 0 HP or less destroys the whole pair.
        if (beam != null && !beam.isFiring()) return;
        onHurt(inflictor);
        currentHP -= hp;
        if (currentHP <= 0) {
            this.destroyLinked();
        }
    }


    @Override
    public void updateEnemy() {
        if (parentBone != null && !isCinematicPlaying) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            this.setScale(parentBone.getWorldScaleX(), parentBone.getWorldScaleY());
        }
        if (!isRemoved && pathWay != null) {
            followPath();
        }
        // A node with a master copies the master's rotation turned by 180 degrees. Any other node
        // faces its slave.
        if (master != null) {
            rotation = master.rotation + 180;
        } else {
            rotation = (float) Utility.angleBetweenPoints(position, slave.position) - 90;
        }
        if (slave != null) {
            // When fireTimer reports completion, the beam turns on and the cycle hands over to
            // releaseTimer. If hasMuzzle is set, the muzzle animation also plays and the effect
            // spawns at muzzleBone.
            if (fireTimer.update(deltaTime) && !isSwitchActivated) {
                if (hasMuzzle) {
                    animation.setAnimation(Constants.LASER.MUZZLE_FIRE, true, -1);
                    muzzleVFX = AdditiveVFX.createAdditiveVFX(AdditiveVFX.PLAYER_LASER_MUZZLE, muzzleBone.getWorldX(),
                            muzzleBone.getWorldY(), false, -1, rotation + 90, 0.31f, this);
                } else {
                    animation.setAnimation(Constants.LASER.IDLE, true, -1);
                }
                beam.setFiring(true);
                releaseTimer.start();
                fireTimer.stop();
            }
            // When releaseTimer reports completion, the muzzle effect's loop count is set to 1 and
            // the idle animation returns. The beam then turns off and fireTimer restarts.
            if (releaseTimer.update(deltaTime) && !isSwitchActivated) {
                if (muzzleVFX != null) {
                    muzzleVFX.animation.setLoopCount(1);
                }
                if (hasMuzzle) {
                    animation.setAnimation(Constants.LASER.MUZZLE_IDLE, true, -1);
                } else {
                    animation.setAnimation(Constants.LASER.IDLE, true, -1);
                }
                beam.setFiring(false);
                releaseTimer.stop();
                fireTimer.start();
            }
            // Recomputed on every update, since either node may move along its path or bone.
            updateCollision();
        }

        animation.update();
        collision.update();
    }
}
