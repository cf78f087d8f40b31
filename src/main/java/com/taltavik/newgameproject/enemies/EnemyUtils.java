/*
 * Moves and collides enemies against the polygon map through static helpers that read and write an
 * Enemy's position, velocity, direction and ground flags. updatePhysics runs applyGravity and then
 * snapToGroundAtHeight, which finds the ground polygon below, applies hazard, trap and deadly
 * damage, attaches the enemy to carriers, eases rotation toward the slope and sets isOnGround.
 * moveOrTurnAround runs handleSideCollision, which sets canMoveForward, and then either steps
 * forward or flips both directions. belowCollisionPoly and sideCollisionPoly are kept between
 * frames as lookup hints.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class EnemyUtils {


    /**
     * Gravity runs before snapping, so the isOnGround it checks is the value left by the previous
     * frame's snap.
     */
    public static void updatePhysics(Enemy enemy, boolean doRotation) {
        applyGravity(enemy);
        snapToGroundWithRotation(enemy, doRotation);

    }

    /**
     * Returns Utility.negativeAngle from (bx, by) to the player's position; the enemy only
     * supplies the player reference.
     */
    public static float distanceToTarget(Enemy enemy, float bx, float by) {
        return (float) Utility.negativeAngle(bx, by, enemy.player.position.x, enemy.player.position.y);
    }

    /**
     * The tint is set after rendering, so it takes effect on the next render; the collision shape
     * is painted over the skeleton when present.
     */
    public static void drawEnemy(Enemy enemy, PolygonSpriteBatch polyBatch, Point cameraPos) {
        SpineSkeleton.render(polyBatch, enemy.animation.spineSkeleton.skeleton, cameraPos);
        if(enemy.tintColor!=null) enemy.animation.spineSkeleton.skeleton.setColor(enemy.tintColor);
        if (enemy.collision != null) {
            enemy.collision.paint(polyBatch, cameraPos);
        }
    }

    public static void snapToGround(Enemy enemy) {
        snapToGroundAtHeight(enemy,enemy.collision.getHeight(),true);
    }

    /**
     * position is the centre of the collision box and y grows downward (gravity adds positive
     * velocity), so the probe at pos.y + height/2 sits on the bottom edge.
     */
    public static void snapToGroundAtHeight(Enemy enemy, float height, boolean doRotation) {
        Point pos = enemy.position;
        float groundX = pos.x;
        float groundY = pos.y + (height / 2);
        // A parent with its own collision carries the enemy
        if ((Constants.isDetachableParent(enemy.parent.ID) || Constants.isAttachedParent(enemy.parent.ID)) && ((GameObject) enemy.parent).collision != null) {
            // The enemy counts as grounded and its position is left for the parent to carry.
            enemy.isOnGround = true;
            return;
        }
        DictionaryKeyValue entities = PolygonMap.getInstance().getCellEntities(groundX, groundY);
        // Only cells holding more than one entity are scanned; each hazard containing the probe
        // damages the enemy, human enemies through takeDamageFromCollider with the polygon and
        // others through takeDamage with null.
        if (entities != null && entities.size() > 1) {
            Iterator i = entities.keyIterator();
            while (i.hasNext()) {
                CollisionPoly cp2 = (CollisionPoly) entities.get(i.next());
                if ((cp2.isNonSolidHazard || cp2.isHazard) && cp2.containsPoint(groundX, groundY)) {
                    if (enemy.isHuman) {
                        enemy.takeDamageFromCollider(cp2, cp2.damage);
                    } else {
                        enemy.takeDamage(null, cp2.damage);
                    }
                }
            }
        }
        // The last ground polygon is passed as a hint and stored for the next frame; with no
        // ground the enemy goes airborne and gravity takes over.
        CollisionPoly collisionPoly = PolygonMap.getInstance().findPolyAt(groundX, groundY, CollisionPoly.TYPE_GROUND, enemy.belowCollisionPoly);
        if (collisionPoly != null) {
            enemy.belowCollisionPoly = collisionPoly;
        } else {
            enemy.isOnGround = false;
            return;
        }
        if (collisionPoly.isDeadly) {
            // If the polygon's first vertex lies right of the enemy, movingDirection becomes 1 and
            // facingDirection -1; 9999 damage is dealt and no snapping happens.
            int newMovingDir = (collisionPoly.points[0].x > enemy.position.x) ? 1 : -1;
            enemy.facingDirection = -1 * newMovingDir;
            enemy.movingDirection = newMovingDir;
            enemy.takeDamage(null, 9999);
            return;
        }

        // Traps and solid hazards damage but still snap below; a non-solid hazard damages and
        // leaves the enemy airborne.
        if (collisionPoly.isTrap) {
            if (enemy.isHuman) {
                enemy.takeDamageFromCollider(collisionPoly, collisionPoly.damage);
            } else {
                enemy.takeDamage(null, collisionPoly.damage);
            }
        } else if (collisionPoly.isHazard || collisionPoly.isNonSolidHazard) {
            if (enemy.isHuman) {
                enemy.takeDamageFromCollider(collisionPoly, collisionPoly.damage);
            } else {
                enemy.takeDamage(null, collisionPoly.damage);
            }
            if (collisionPoly.isNonSolidHazard) {
                enemy.isOnGround = false;
                return;
            }
        } else if (collisionPoly.isMovable && collisionPoly.isCarrier) {
            // A parent with ID 111 is released before the carrier's owner takes the enemy as a
            // child.
            if (enemy.parent != null && enemy.parent.ID == 111) {
                enemy.detachFromParachute();
            }
            collisionPoly.owner.addChild(enemy);
        }
        // The array holds pairs read as (y, angle); the loop picks the pair whose y is nearest the
        // centre. Example: pos.y 100, lines {150, 10, 90, 0}: distances 50 and 10, so idx 2.
        float[] lines = collisionPoly.getIntersectionsAtX(groundX);
        int idx = 0;
        float maxDistance = Math.abs(pos.y - lines[idx]);
        for (int k = 2; k < lines.length; k += 2) {
            if (Math.abs(pos.y - lines[k]) < maxDistance) {
                maxDistance = Math.abs(pos.y - lines[k]);
                idx = k;
            }
        }
        float targetRot = 0;
        // An angle of exactly 90 leaves the target rotation at 0. Otherwise angle 20,
        // movingDirection 1, speedMultiplier 1 gives -20.
        if (lines[idx + 1] != 90) {
            targetRot = (-enemy.movingDirection * lines[idx + 1]);
            targetRot = enemy.speedMultiplier * targetRot;
        }
        // Example: rotation -10, target 350 differ by 360, so the target becomes -10.
        if (Math.abs(enemy.rotation - targetRot) > 180) {
            targetRot -= 360f;
        }
        // Too steep to stand on
        if (Math.abs(targetRot) > 70) {
            // A human enemy in its dead animation bounces by reversing horizontal velocity; there
            // is no snap and isOnGround keeps its earlier value.
            if (enemy.isHuman && enemy.isDeadAnim()) {
                enemy.velocity.x = -enemy.velocity.x;
            }
            return;
        }
        if (doRotation) {
            enemy.rotation = Utility.lerp(enemy.rotation, targetRot, 0.4f);
        }
        // The centre is placed half a height above the chosen surface and rounded up: surface 200,
        // height 50 gives 175.
        enemy.position.y = (float) Math.ceil(lines[idx] - (height / 2));
        enemy.isOnGround = true;
    }

    public static void applyGravity(Enemy enemy) {
        // Parents with ID 111 or attached parents hold the enemy, so no gravity; detachable
        // parents and ID 9991 release it and it starts falling.
        if(enemy.parent.ID==111 || Constants.isAttachedParent(enemy.parent.ID) ){
            return;
        }

        else if (Constants.isDetachableParent(enemy.parent.ID)|| enemy.parent.ID==9991){
            enemy.breakFromParent();
        }
        if (enemy.isOnGround) return;
        // Velocity is updated first and the new value moves the position. Example: v 100, gravity
        // 980, dt 0.016 gives v 115.68 and a 1.85 step, capped at maxVelocityY.
        enemy.velocity.y = enemy.velocity.y + (enemy.gravity * enemy.deltaTime);
        if (enemy.velocity.y > enemy.maxVelocityY) {
            enemy.velocity.y = enemy.maxVelocityY;
        }
        enemy.position.y = enemy.position.y + (enemy.velocity.y * enemy.deltaTime);
    }

    public static float distanceToBone(Enemy enemy, Bone sb) {
        // A missing bone reports an error and returns -1 instead of a distance.
        if (sb == null) {
            GameError.showError("Bone Not found for enemy " + enemy);
            return -1;
        }
        return distanceToTarget(enemy, sb.getWorldX(), sb.getWorldY());
    }

    public static float distanceToPlayer(float bx, float by, Player player) {
        return (float) Utility.negativeAngle(bx, by, player.position.x, player.position.y);
    }

    public static void handleSideCollision(Enemy enemy) {
        // The probe is the front edge plus this frame's step: x 100, width 40, vx 200, dt 0.016,
        // direction -1 gives 100 - (20 + 3.2) = 76.8.
        float incrementX = enemy.position.x + ((enemy.collision.getWidth() / 2.0f) + (enemy.velocity.x * enemy.deltaTime)) * enemy.movingDirection;
        float centerY = enemy.position.y;
        CollisionPoly sideCollPoly = PolygonMap.getInstance().findPolyAt(incrementX, centerY, CollisionPoly.TYPE_GROUND, enemy.sideCollisionPoly);
        if (sideCollPoly != null) {
            enemy.sideCollisionPoly = sideCollPoly;
            // A deadly wall deals 999 damage and turns the enemy to face its first vertex, then
            // falls through to normal wall handling.
            if (sideCollPoly.isDeadly) {
                enemy.facingDirection = sideCollPoly.points[0].x > enemy.position.x ? 1 : -1;
                enemy.takeDamage(null, 999);
            }
            // A non-solid hazard damages but does not block.
            if (sideCollPoly.isNonSolidHazard) {
                enemy.canMoveForward = true;
                enemy.takeDamage(null, sideCollPoly.damage);
                return;

            }
            // Pairs are read as (x, angle); the loop keeps the x nearest the probe, computed the
            // same way as incrementX.
            float[] lines = sideCollPoly.getIntersectionsAtY(enemy.position.y);
            int nn = 0;
            for (int i = 2; i < lines.length; i += 2) {
                if (Math.abs(enemy.position.x + +(enemy.movingDirection * (enemy.collision.getWidth()) / 2.0f) + (enemy.movingDirection * enemy.velocity.x * enemy.deltaTime) - lines[nn]) > Math.abs(enemy.position.x + (enemy.movingDirection * enemy.collision.getWidth() / 2.0f) + (enemy.movingDirection * enemy.velocity.x * enemy.deltaTime) - lines[i])) {
                    nn = i;
                }
            }
            // Gentle slope against the moving direction: stop instead of snapping back
            if (lines[nn + 1] * enemy.movingDirection < 0 && lines[nn + 1] * enemy.movingDirection > -60) {
                // With movingDirection 1, an angle of -30 gives -30, inside (-60, 0), so the enemy
                // stops in place; other angles push it back until its front edge touches the wall.
                // Either way canMoveForward is false and moveOrTurnAround turns it.
                enemy.canMoveForward = false;
                enemy.velocity.x = 0;
            } else {
                enemy.position.x = lines[nn] + (-enemy.movingDirection * enemy.collision.getWidth() / 2.0f);
                enemy.canMoveForward = false;
            }
        } else {
            // With nothing ahead, moving on is allowed while airborne, at zero or less HP, while
            // keepsRunning() holds, or when hasWallAhead reports a polygon.
            enemy.canMoveForward = (!enemy.isOnGround || enemy.currentHP <= 0 || enemy.keepsRunning() || hasWallAhead(enemy));
        }

    }

    /**
     * Probes the front edge without the velocity step at 0.5, 0.6 and 0.75 of the collision height
     * from the centre along +y, against ground and obstacle polygons without hints.
     */
    public static boolean hasWallAhead(Enemy enemy) {
        PolygonMap polygonMap = PolygonMap.getInstance();

        CollisionPoly collisionPoly = polygonMap.findPolyAtNoHint(enemy.position.x + (enemy.movingDirection * enemy.collision.getWidth()) * 0.5f, enemy.position.y +enemy.collision.getHeight()/2.0f,  CollisionPoly.TYPE_GROUND|CollisionPoly.TYPE_OBSTACLE);


        // For detachable or attached parents with collision, only the parent's shape at the first
        // probe decides and the map query is ignored.
        if(Constants.isDetachableParent(enemy.parent.ID) || Constants.isAttachedParent(enemy.parent.ID)) {
            if (((GameObject) enemy.parent).collision != null) {
                return ((GameObject) enemy.parent).collision.isInside(enemy.position.x + (enemy.movingDirection * enemy.collision.getWidth()) * 0.5f, enemy.position.y +enemy.collision.getHeight()/2.0f);
            }
        }
        return (collisionPoly != null || PolygonMap.getInstance().findPolyAtNoHint(enemy.position.x + (enemy.movingDirection * enemy.collision.getWidth()) * 0.5f, enemy.position.y +  0.6f * enemy.collision.getHeight(), CollisionPoly.TYPE_GROUND|CollisionPoly.TYPE_OBSTACLE)
                != null || PolygonMap.getInstance().findPolyAtNoHint(enemy.position.x + (enemy.movingDirection * enemy.collision.getWidth()) * 0.5f, enemy.position.y +  0.75f * enemy.collision.getHeight(), CollisionPoly.TYPE_GROUND|CollisionPoly.TYPE_OBSTACLE)
                != null);

    }

    public static void moveOrTurnAround(Enemy enemy) {
        handleSideCollision(enemy);
        if (!enemy.canMoveForward) {
            // Turning around costs the frame: no movement happens on the turn.
            enemy.movingDirection = -enemy.movingDirection;
            enemy.facingDirection = -enemy.facingDirection;
        } else {
            moveForward(enemy);
        }
    }

    public static void snapToGroundWithRotation(Enemy enemy,boolean doRotation) {
        snapToGroundAtHeight(enemy, enemy.collision.getHeight(),doRotation);
    }

    public static void moveForward(Enemy enemy) {
        // velocity.x acts as a speed and movingDirection gives the sign: direction -1, vx 200, dt
        // 0.016 moves x by -3.2.
        enemy.position.x = enemy.position.x + (enemy.movingDirection * enemy.velocity.x * enemy.deltaTime);
    }
}
