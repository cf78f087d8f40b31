/*
 * Moves a bullet along its velocity, scaled by the bullet's own deltaTime.
 */
package com.taltavik.newgameproject.bullets;

/**
 * Movement shared by the bullets.
 */
public class BulletUtils {

    public static void moveBullet(Bullet bullet) {
        bullet.position.x += bullet.velocity.x * bullet.deltaTime;
        bullet.position.y += bullet.velocity.y * bullet.deltaTime;
    }
}
