/*
 * Runs a full-screen confetti effect from a lazily created singleton. It keeps parallel
 * per-particle arrays of position, speed, scale, sway angle and FrameAnimation, all indexed the
 * same way. The constructor builds a placeholder GameObject and then the particles, each with a
 * random frame set. setActive re-seeds start heights and turns the effect on; update and paint do
 * nothing until then. releaseInstance disposes the arrays and drops the instance, so the next
 * getInstance builds a fresh generator.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

/**
 * Full-screen confetti from a fixed pool of 150 particles. They fall from above the top, are
 * recycled once past GameManager.worldHeight, and are only moved and drawn while active.
 */
public class ConfettiGenerator {

    private static final int NUM_PARTICLES = 150;

    /**
     * A GameObject with id -1 whose overrides do nothing; it only serves as the owner passed to
     * each particle's FrameAnimation.
     */
    public GameObject dummyObject;
    public FrameAnimation[]animations;
    public Point[] positions;
    public float[] speeds;
    public float[] scales;
    public float[] angles;

    public boolean active;
    /**
     * Shared instance: getInstance creates it on first use and releaseInstance clears it.
     */
    public static ConfettiGenerator instance;


    public static void releaseInstance() {
        if (instance != null) {
            instance.dispose();
        }
        // Nulled in both branches, so the next getInstance constructs a new generator.
        instance = null;
    }

    public ConfettiGenerator(){
        BitmapCacher.loadConfetti();
        // createDummyObject has to run before initParticles, because every FrameAnimation is
        // constructed with dummyObject.
        createDummyObject();
        initParticles();
    }

    public static ConfettiGenerator getInstance(){
        if(instance == null) instance = new ConfettiGenerator();
        return instance;
    }

    /**
     * Clearing active makes paint and update return early instead of touching the nulled arrays.
     */
    public void dispose(){
        if (positions != null){for (int i = 0; i<positions.length; i++){positions[i] = null;}}
        positions = null;
        if (speeds != null){speeds = null;}
        if (scales != null){scales = null;}
        if (angles != null){angles = null;}
        // Each animation is disposed before its slot is cleared.
        if (animations != null){for (int i = 0; i<animations.length; i++){animations[i].dispose(); animations[i] = null;}}
        animations = null;
        if (dummyObject != null){dummyObject = null;}
        active = false;
    }


    public final void createDummyObject() {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        // The entity map info is initialised before the GameObject is built with it.
        entityMapInfo.init();
        dummyObject = new GameObject(-1, entityMapInfo) {

            @Override
            public void update() {

            }

            @Override
            public void paint(PolygonSpriteBatch gls, Point cPos) {

            }

            @Override
            public void animationEvent(int trackIndex, float loopCount, String eventName) {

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
        };
    }

    public final int randomX(int index){return PlatformService.randomIntInRange(0, GameManager.worldWidth);}

    public final float randomScale(){return PlatformService.randomFloatInRange(0.5f, 0.8f);}

    public final float randomSpeed(){return PlatformService.randomFloatInRange(3.0f, 4.0f);}

    /**
     * The random int times -100: a draw of 3 gives -300, above the top edge, and a draw of 0
     * starts the particle at the edge, so particles fall in at staggered times.
     */
    public final float randomStartY(){return PlatformService.randomIntBelow(5) * -100;}


    public final void initParticles() {
        positions = new Point[NUM_PARTICLES];
        scales = new float[NUM_PARTICLES];
        speeds = new float[NUM_PARTICLES];
        angles = new float[NUM_PARTICLES];
        animations = new FrameAnimation[NUM_PARTICLES];
        for (int it = 0; it < NUM_PARTICLES; it++) {
            positions[it] = new Point();
            positions[it].x = randomX(it);
            positions[it].y = randomStartY();
            speeds[it] = randomSpeed();
            // Initial sway angle; update feeds it to Math.sin, so it is read as radians.
            angles[it] = PlatformService.randomFloat(90.0f);
            scales[it] = randomScale();
            animations[it] = new FrameAnimation(dummyObject);
            // Gives this particle one of fifteen frame sets, chosen at random.
            assignFrame(it);
        }
    }

    public void paint(PolygonSpriteBatch gls) {
        if( active) {
            for (int i = 0; i < NUM_PARTICLES; i++) {
                // Positions are particle centres. Half the frame size is subtracted to get the
                // top-left corner, then passed again to drawFrame along with the particle's scale
                // for both axes.
                float topLeftX = positions[i].x - animations[i].getFrameWidth() / 2;
                float topLeftY = positions[i].y - animations[i].getFrameHeight() / 2;

                // Draws the current frame of the current animation, with a rotation of 0.
                Bitmap.drawFrame(gls, animations[i].spriteFrames[animations[i].currentAnimation][animations[i].currentFrame], topLeftX, topLeftY, animations[i].getFrameWidth() / 2, animations[i].getFrameHeight() / 2, 0.0f, scales[i], scales[i], Point.ZERO);

            }
        }
    }


    public void setActive(boolean flag) {
        active = flag;
        // Only start Y is re-randomized. X, speed, scale and frame set keep their values, and
        // switching the effect off leaves particles where they were.
        if (active){
            for (int ik = 0; ik < NUM_PARTICLES; ik++) {
                positions[ik].y = randomStartY();
            }
        }
    }

    public final void assignFrame(int index){
        // A draw below 15 maps to cases 0 to 14. The sparkle set is added with 300, and every
        // other set with 1200.
        int frame = PlatformService.randomIntBelow(15);
        switch (frame){
            case 0 :
                animations[index].addSpriteFrames(BitmapCacher.redCircleConfettiFrames, 1200);
                break;
            case 1 :
                animations[index].addSpriteFrames(BitmapCacher.yellowCircleConfettiFrames, 1200);
                break;
            case 2 :
                animations[index].addSpriteFrames(BitmapCacher.greenSquareConfettiFrames, 1200);
                break;
            case 3 :
                animations[index].addSpriteFrames(BitmapCacher.pinkSquareConfettiFrames, 1200);
                break;
            case 4 :
                animations[index].addSpriteFrames(BitmapCacher.orangeSquareConfettiFrames, 1200);
                break;
            case 5 :
                animations[index].addSpriteFrames(BitmapCacher.orangeCircleConfettiFrames, 1200);
                break;
            case 6 :
                animations[index].addSpriteFrames(BitmapCacher.tutorialHandSkeleton, 1200);
                break;
            case 7 :
                animations[index].addSpriteFrames(BitmapCacher.sparkleConfettiFrames, 300);
                break;
            case 8 :
                animations[index].addSpriteFrames(BitmapCacher.redSquareConfettiFrames, 1200);
                break;
            case 9 :
                animations[index].addSpriteFrames(BitmapCacher.blueSquareConfettiFrames, 1200);
                break;
            case 10 :
                animations[index].addSpriteFrames(BitmapCacher.pinBitmap, 1200);
                break;
            case 11 :
                animations[index].addSpriteFrames(BitmapCacher.timerBgGreen, 1200);
                break;
            case 12 :
                animations[index].addSpriteFrames(BitmapCacher.timerRingGreen, 1200);
                break;

            case 13 :
                animations[index].addSpriteFrames(BitmapCacher.ribbon5Frames, 1200);
                break;
            case 14 :
                animations[index].addSpriteFrames(BitmapCacher.ribbon6Frames, 1200);
                break;
            default :
                break;
        }
    }

    public void update(){
        if( active ) {
            for (int i = 0; i < NUM_PARTICLES; i++) {
                float xOffset = 0.0f;

                // Sway applies only below speed 4.0. For speed 3 and angle pi/2, the offset is
                // sin(pi/2) * 3 / 2 = 1.5 per update.
                if (speeds[i] < 4.0f) {
                    xOffset = (float) (Math.sin(angles[i]) * speeds[i] / 2.0f);
                }

                positions[i].x = positions[i].x + xOffset;
                // Y grows by the speed on each update, so confetti moves toward larger Y until it
                // passes worldHeight.
                positions[i].y = positions[i].y + speeds[i];

                // Once a particle is past worldHeight, it gets a new X, start Y and scale. Its
                // speed, angle and frame set carry over.
                if (positions[i].y > GameManager.worldHeight) {
                    positions[i].x = randomX(i);
                    positions[i].y = randomStartY();
                    scales[i] = randomScale();
                }

                // The angle advances by a hundredth of the speed, e.g. 0.035 for speed 3.5, so
                // faster particles also sway faster.
                angles[i] = angles[i] + (speeds[i] * 0.01f);

                // The frame animation advances after the particle has moved.
                animations[i].update();
            }
        }
    }
}
