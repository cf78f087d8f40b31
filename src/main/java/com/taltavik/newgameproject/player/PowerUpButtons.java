/*
 * Draws and animates one on-screen ability button backed by a Spine skeleton and its collision
 * boxes. updateButton runs each frame. It applies a single swing started by startRotation, or a
 * steady wobble while the cooldown timer runs. When the timer finishes, it stops the timer and
 * returns to the idle animation through activate. drawButton renders the skeleton, dimmed when
 * locked or empty, then the count badge, and during cooldown the seconds left in place of the
 * badge. startCooldown switches to the selected animation and starts the timer that drives all of
 * this.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PowerUpButtons implements AnimationEventListener {
    public String abilityName;
    public Point position;
    public boolean activated;
    /**
     * angle is the running phase in degrees, rotationAngle its sine, and rotationScale turns that
     * sine into degrees added to baseRotation.
     */
    public float baseRotation, rotationAngle, rotationScale, angle, idleSpeed, selectedSpeed, rotateSpeed, rotateStep;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public boolean rotating;
    public Color tint;
    public Timer cooldownTimer;
    public static int idleAbilitiesAnim = PlatformService.hashString("idleAbilities");
    public static int lockAbilitiesAnim = PlatformService.hashString("lockAbilities");
    public static int selectedAbilitiesAnim = PlatformService.hashString("selectedAbilities");

    public boolean hasAbilityAt(float x, float y) {
        // True when the point lies inside any named collision box of the skeleton.
        return !collision.getCollidedBoxName(x, y).equals("");
    }


    public boolean isCoolingDown(){
        return cooldownTimer.isRunning();

    }

    public final void drawBadge(PolygonSpriteBatch pl, GameFont font , int amount) {
        if(skeleton.currentAnimation == lockAbilitiesAnim || amount == 0) return;
        float size = 1.1f;
        // The badge is placed at an offset of (-20, -30) from the root bone and centred on that
        // point using the scaled text size.
        float posX = skeleton.skeleton.getRootBone().getWorldX() - 20;
        float posY = skeleton.skeleton.getRootBone().getWorldY() - 30;
        String text = amount + "";
        float w = font.getStringWidth(text)*size;
        float h = font.getHeight()*size;
        int alpha;

        boolean isTimerActive = cooldownTimer.isRunning();
        // The badge is fully transparent during cooldown, so only the countdown drawn over the
        // button is readable.
        alpha = isTimerActive ? 0 : 255;

        font.drawTintedScaled(text, pl, posX - w/2, posY - h/2, 255, 255, 255, alpha,size);
    }

    public void drawButton(PolygonSpriteBatch pl, GameFont mFont , int amount) {

        // The tint is reset to white on every call, so the halving below starts from full alpha
        // instead of compounding frame after frame.
        tint.set(Color.WHITE);

        // && binds tighter than ||, so the button is dimmed when idle with no uses left, or
        // whenever it is locked.
        if(skeleton.currentAnimation == idleAbilitiesAnim && amount ==0 ||  skeleton.currentAnimation == lockAbilitiesAnim ) tint.a*=0.5f;

        skeleton.skeleton.setColor(tint);
        SpineSkeleton.render(pl, skeleton.skeleton);
        collision.paint(pl, Point.ZERO);

        drawBadge(pl , mFont , amount);
        drawCountdown(pl, mFont);

    }


    public void startRotation(){
        rotating = true;
    }

    public void activate(){
        skeleton.setAnimation(idleAbilitiesAnim, true);
        activated = true;
    }

    public void startCooldown(float durationSeconds){
        skeleton.setAnimation(selectedAbilitiesAnim, true);
        cooldownTimer.setDurationSeconds(durationSeconds);
        cooldownTimer.start();
    }


    public final void drawCountdown(PolygonSpriteBatch pl, GameFont font) {
        if(!cooldownTimer.isRunning() ) return;
        // The cast truncates: with a 10-second duration and getWholeSeconds returning 3, the
        // countdown shows 7.
        int secondsLeft = (int)(cooldownTimer.getDurationSeconds() - cooldownTimer.getWholeSeconds());
        float posX = skeleton.skeleton.getRootBone().getWorldX();
        float posY = skeleton.skeleton.getRootBone().getWorldY();
        float size = 1.5f;
        String text = secondsLeft + "";
        float w = font.getStringWidth(text)*size;
        float h = font.getHeight()*size;
        font.drawTintedScaled(text, pl, posX - w/2, posY - h/2, 255, 255, 255,255,size);
    }






    @Override
    public void animationEventOfSkeleton(int animID, float trackTime, String event) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animID) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int totalLoops) {

    }
    public void updateButton() {
        if (rotating) {
            rotationScale = rotateSpeed;
            // Over 0 to 180 degrees the sine rises to 1 and falls back to 0, so the button swings
            // out once and returns; passing 180 ends the swing.
            angle += rotateStep;
            if (angle > 180) {
                angle = 0;
                rotating = false;
                rotationAngle = 0;
            }
            // This also runs right after the reset above, where the phase is 0.
            rotationAngle = Utility.sinDegrees(angle);
        }

        if (cooldownTimer.isRunning()) {
            rotationScale = idleSpeed;
            angle += selectedSpeed;
            if (angle> 360) {
                angle = 0;
            }
            // The absolute sine keeps the cooldown wobble on one side of baseRotation and repeats
            // every 180 degrees of phase.
            rotationAngle = Math.abs(Utility.sinDegrees(angle));

        }
        // tick is called every frame whether or not the timer runs; when it reports true, the
        // wobble is cleared and the button goes back to idle.
        if (cooldownTimer.tick()) {
            angle = 0;
            rotationAngle = 0;
            cooldownTimer.stop();
            activate();
        }

        // For example, with baseRotation 0, rotationScale 15 and a phase of 90 degrees, the root
        // bone is rotated 15 degrees.
        skeleton.skeleton.getRootBone().setRotation(baseRotation + rotationScale*rotationAngle);
        skeleton.skeleton.setPosition(position.x, position.y);
        skeleton.updateFrame();
        // Collision boxes are updated after the frame, so hit tests use the new pose and position.
        collision.update();


    }

}
