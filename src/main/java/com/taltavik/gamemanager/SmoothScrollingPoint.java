/*
 * Simulates one-axis scrolling for drag and fling input. startDrag, updateDrag and endDrag read
 * the pointer's x or y depending on isHorizontal, and update adds velocity times deltaTime to
 * position on each call. The valid range keeps position below lowerBound and position plus extent
 * at or above upperBound. Outside that range, an outward drag is damped and a released point
 * springs back. endDrag sets needsSnap, the next update turns the smoothed drag velocity into a
 * fling, and deceleration then brings velocity to zero and clears isMoving.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

public class SmoothScrollingPoint {

    public int currentPosition;
    public float deceleration;
    public float deltaTime;
    public float extent;
    public float flickVelocity;
    public boolean isFlicking;
    public boolean isMoving;
    public boolean isHorizontal;
    public float lowerBound;
    public boolean needsSnap;
    public float position;
    public int previousPosition;
    public float smoothedVelocity;
    /**
     * smoothing is the weight of the newest velocity in the running average kept during a drag. At
     * 1 the average follows the pointer exactly; at 0 it keeps the old average.
     */
    public float smoothing;
    public float upperBound;
    public float velocity;
    public float velocityScale;

    public float getPosition() {
        return this.position;
    }

    public final void startFling() {
        this.isFlicking = false;
        this.velocity = this.flickVelocity * this.velocityScale;
        this.previousPosition = -999;
        this.currentPosition = -999;
        float f2 = this.position;
        // Position equal to lowerBound counts as outside. If position is not strictly below
        // lowerBound, or the far edge falls short of upperBound, velocity is zeroed and update
        // springs back or stops instead of flinging.
        if (f2 >= this.lowerBound || f2 + this.extent < this.upperBound) {
            this.velocity = 0.0f;
        }
    }

    public void debugDraw(PolygonSpriteBatch spriteBatch) {
        if (isHorizontal) {
            float f2 = this.lowerBound;
            Bitmap.drawLine(spriteBatch, f2, 0.0f, f2, GameManager.worldHeight, 2, 0, 255, 0, 255);
            float f3 = this.upperBound;
            Bitmap.drawLine(spriteBatch, f3, 0.0f, f3, GameManager.worldHeight, 2, 0, 255, 0, 255);
            float f4 = this.position;
            float f5 = this.extent;
            Bitmap.drawLine(spriteBatch, f4 + f5, 0.0f, f4 + f5, GameManager.worldHeight, 2, 255, 0, 100, 255);
            Bitmap.drawPoint(spriteBatch, this.position, GameManager.worldHeight / 2);
        } else {
            float f6 = this.lowerBound;
            Bitmap.drawLine(spriteBatch, 0.0f, f6, (float) GameManager.worldWidth, f6, 2, 0, 255, 0, 255);
            float f7 = this.upperBound;
            Bitmap.drawLine(spriteBatch, 0.0f, f7, (float) GameManager.worldWidth, f7, 2, 0, 255, 0, 255);
            float f8 = this.position;
            float f9 = this.extent;
            Bitmap.drawLine(spriteBatch, 0.0f, f8 + f9, (float) GameManager.worldWidth, f8 + f9, 2, 255, 0, 100, 255);
            Bitmap.drawPoint(spriteBatch, GameManager.worldWidth / 2, this.position);
        }
        Bitmap.drawString(spriteBatch, "vel: " + this.velocity, 0.0f, 0.0f);
        Bitmap.drawString(spriteBatch, "flickVelocity : " + this.flickVelocity, 0.0f, 30.0f);
    }

    public void updateDrag(int i, int i2, int i3) {
        if (isHorizontal) {
            currentPosition = i2;
        } else {
            currentPosition = i3;
        }
        if (isFlicking) {
            // Velocity is pointer travel since the last sample divided by deltaTime: a move of 8
            // with deltaTime 0.016 gives 500. It is sampled only while isFlicking, which
            // startFling clears.
            this.velocity = ((float) (this.currentPosition - this.previousPosition)) / this.deltaTime;
            this.previousPosition = this.currentPosition;
        }
    }

    public void startDrag(int i, int i2, int i3) {
        this.needsSnap = false;
        this.isFlicking = true;
        this.isMoving = true;
        this.smoothedVelocity = 0.0f;
        if (this.isHorizontal) {
            this.currentPosition = i2;
            this.previousPosition = this.currentPosition;
        } else {
            this.currentPosition = i3;
            this.previousPosition = this.currentPosition;
        }
        // current and previous are equal here, so every drag starts at velocity 0.
        this.velocity = ((float) (this.currentPosition - this.previousPosition)) / this.deltaTime;
        this.previousPosition = this.currentPosition;
    }

    public void endDrag(int i, int i2, int i3) {
        if (isHorizontal) {
            currentPosition = i2;
        } else {
            currentPosition = i3;
        }
        // Only the coordinate and the flag are stored. The fling starts in the next update that
        // runs while isMoving.
        this.needsSnap = true;
    }

    public void update() {
        if (this.isMoving) {
            if (isFlicking) {
                float f2 = this.position;
                float f3 = this.lowerBound;
                if (f2 > f3 && this.velocity > 0.0f) {
                    // Overshoot damping: 50 past lowerBound multiplies an outward velocity by
                    // 0.75, and at 200 past the factor reaches 0.
                    this.velocity = (float) (((double) this.velocity) * (1.0d - (Math.abs(f2 - f3) / 200.0f)));
                } else {
                    float f4 = this.position;
                    float f5 = this.extent;
                    float f6 = this.upperBound;
                    if (f4 + f5 < f6 && this.velocity < 0.0f) {
                        this.velocity = (float) (((double) this.velocity) * (1.0d - (Math.abs(f6 - (f4 + f5)) / 200.0f)));
                    } else {
                        // The same value goes to flickVelocity, which startFling scales. With
                        // smoothing 0.3, velocity 100 and an average of 50, the result is 65.
                        // While overshooting, the average is left unchanged.
                        this.smoothedVelocity = this.flickVelocity = (this.smoothing * this.velocity) + ((1.0f - this.smoothing) * this.smoothedVelocity);
                    }
                }
            } else {
                float f7 = this.position;
                float f8 = this.lowerBound;
                if (f7 > f8) {
                    float f9 = this.velocity;
                    if (f9 <= 0.0f) {
                        // When released past lowerBound, a non-positive velocity becomes a spring
                        // toward the bound, so 40 past gives -60. An outward velocity is first
                        // braked by 2000 per unit time until it turns.
                        this.velocity = -1.5f * Math.abs(f7 - f8);
                    } else {
                        this.velocity = f9 - (this.deltaTime * 2000.0f);
                    }
                } else {
                    float f10 = this.position;
                    float f11 = this.extent;
                    float f12 = this.upperBound;
                    if (f10 + f11 < f12) {
                        float f13 = this.velocity;
                        if (f13 >= 0.0f) {
                            this.velocity = Math.abs(f12 - (f10 + f11)) * 1.5f;
                        } else {
                            this.velocity = f13 + (this.deltaTime * 2000.0f);
                        }
                    } else {
                        float abs = Math.abs(this.velocity);
                        float f14 = this.deltaTime;
                        float f15 = this.deceleration;
                        // Friction removes deceleration times deltaTime each update. With 1000 and
                        // 0.016, a velocity of 40 goes to 24, then 8, then stops, because 16
                        // exceeds 8.
                        if ((f15 * f14) > abs) {
                            this.isMoving = false;
                            this.velocity = 0.0f;
                        } else {
                            this.velocity -= ((float) ((this.velocity > 0.0f ? 1 : -1))) * (f15 * f14);
                        }
                    }
                }
            }
            this.position += this.velocity * this.deltaTime;
            // The snap waits until after this update's move, so the last drag velocity is applied
            // once more before the fling replaces it.
            if (this.needsSnap) {
                startFling();
                this.needsSnap = false;
            }
        }
    }
}
