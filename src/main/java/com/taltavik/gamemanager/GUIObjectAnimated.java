package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A Spine-skeleton button whose hitbox comes from the skeleton's collision. States 0 to 3 map to
 * the idle, loop, pressed and disabled animations.
 */
public class GUIObjectAnimated extends GUIObject implements AnimationEventListener {

    public float baseY;
    public SpineSkeleton skeleton; // skeleton on which the button is based
    public Collision collision; // spine collision override
    public int[] animations; // four animations:	idle, repeat, pressed, disabled
    public int state; // state of the button 0 - idle, 1 - enabled, 2 - pressed, 3 - disabled
    public String label; // button label
    public boolean inactive; // flag, on/don't process for input or events
    public boolean enabled = true; // flag, for drawing to frame
    public int scrollSpeed;
    public boolean triggersGame;
    public int currentAnimation;
    public boolean disposingSkeleton = false;
    public float waitTime = 0;
    public short boneFlags = 0;
    public Bone bone;
    public Bone levelNumberBone;
    public int levelNumber;

    public GUIObjectAnimated(int anId) {
        super(anId);
    }

    public static GUIObjectAnimated create(int anId, SkeletonResources skeletonResources, float x, float y, String[] animationNames, GUIObjectEventListener theEventListener) {
        // Create base button instance
        GUIObjectAnimated button = new GUIObjectAnimated(anId);
        // Establish the skeleton
        SpineSkeleton skeleton = new SpineSkeleton(null, skeletonResources);

        init(skeleton, (int) x, (int) y, animationNames, theEventListener, button);

        return button;
    }

    /**
     * Order matters: the collision must exist before setPosition, and the animations must be
     * parsed before setState indexes them. The skeleton frame is updated first so the collision
     * has a size.
     */
    public static void init(SpineSkeleton skeleton, int x, int y, String[] animationNames, GUIObjectEventListener theEventListener, GUIObjectAnimated button) {
        button.skeleton = skeleton;
        //	override collision hitbox
        button.collision = new CollisionSpine(skeleton.skeleton);

        button.skeleton.updateFrame();
        button.collision.update();

        //	visible by default
        button.visible = true;
        // Skeleton completion events drive the button's state machine in
        // animationStateCompleteOfSkeleton.
        skeleton.setListener(button);

        //	define the animation set
        button.parseAnimationNames(animationNames);

        //	default the button state and animation
        button.setState(0);

        //	set the event listener
        button.eventListener = theEventListener;

        //	make sure to update once or the button will not be drawn the very first frame
        button.setPosition(x, y);
        button.update();

        // drawWithLabel draws the level number only when this bone is set.
        button.levelNumberBone = skeleton.skeleton.findBone("levelNumber");
    }

    // Factory Method
    public static GUIObjectAnimated createWithSkeleton(int anId, SpineSkeleton skeleton, float x, float y, String[] animationNames, GUIObjectEventListener theEventListener) {
        // Create base button instance
        GUIObjectAnimated button = new GUIObjectAnimated(anId);

        //	set the skeleton
        button.skeleton = skeleton;
        //	override collision hitbox
        button.collision = new CollisionSpine(button.skeleton.skeleton);

        //	update for size
        button.skeleton.updateFrame();
        button.collision.update();

        //	set this button as the skeletons event listener
        skeleton.setListener(button);

        //	define the animation set
        button.parseAnimationNames(animationNames);

        //	default the button state and animation
        button.setState(0);

        //	set the event listener
        button.eventListener = theEventListener;

        button.baseY = y;

        // Make sure to update once or the button will not be drawn the very first frame
        button.setPosition((int) x, (int) y);
        button.update();

        button.levelNumberBone = skeleton.skeleton.findBone("levelNumber");

        // Only this factory enables the click sound; buttons built by create or init keep
        // triggersGame false.
        button.triggersGame = true;

        return button;
    }

    private void playAnimation(int animationID, boolean loop) {
        // -999 is the marker parseAnimationNames stores for a missing name, and it is never passed
        // to setAnimation.
        if (animationID == -999) {
            skeleton.skeleton.setBonesToSetupPose();
        } else {
            skeleton.setAnimation(animationID, loop);
        }
        currentAnimation = animationID;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        if (inactive) {
            return;
        }

        //	intercept the draw call because spine draws oddly
        if (waitTime > 0) {
            return;
        }

        //	draw the skeleton at the specified position
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);

        //	DEBUG:  render the override hitbox
        collision.paint(polygonSpriteBatch, Point.ZERO);

        //	render the text label, if specified
        if (label != null) {
            Bitmap.drawString(polygonSpriteBatch, label, left, getY());
        }
    }

    /**
     * Left empty so the rectangle from GUIObject is not drawn; draw paints the collision instead.
     */
    @Override
    public void drawDebug(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void setPosition(float anX, float aY) {
        x = anX;
        y = aY;
        // setPosition resets baseY, so scrolling is measured from the last y set here.
        baseY = aY;

        skeleton.skeleton.setPosition(x, y);

        collision.update();

        // The edges come from the refreshed collision, not from width and height, and are
        // truncated to whole pixels.
        left = ((int) collision.getLeft());
        right = (int) collision.getRight();
        top = (int) collision.getTop();
        bottom = (int) collision.getBottom();
    }

    @Override
    public void nextFrame() {
        //	frames not used
    }

    @Override
    public void update() {
        //	intercept the update call and advance the wait timer

        if (waitTime > 0) {
            // One 60 fps frame per call: waitTime 40 skips three updates (40, 23.3, 6.7, then
            // -10). draw is suppressed for the same period.
            waitTime -= 16.6666f;
            return;
        }

        //	manage bone state (move at the beginning, like an Entity)
        if (boneFlags != 0 && bone != null) {
            //	instant move is most compatible with cameras
            if ((boneFlags & 0x4) != 0) {
                // Each boneFlags bit enables one copy from bone onto the skeleton. Only 0x4, 0x8
                // and 0x10 are read here, and nothing happens unless bone is set.
                skeleton.skeleton.getRootBone().setScale(bone.getWorldScaleX(), bone.getWorldScaleY());
            }

            if ((boneFlags & 0x8) != 0) {
                skeleton.skeleton.getRootBone().setRotation(bone.getWorldRotationX());
            }

            if ((boneFlags & 0x10) != 0) {
                skeleton.skeleton.setColor(bone.getSkeleton().getColor());
            }
        }

        //	check for scroll (not compatible with cameras)
        if (scrollSpeed != 0) {
            // With baseY 300, offset 2.5 and speed 4, the skeleton sits at y 310. The collision
            // refreshed below follows it, but x, y and the stored edges do not.
            skeleton.skeleton.setPosition(x, baseY + (GameGDX.currentOffset * scrollSpeed));
        }

        // only update the collision if should play animation

        if (currentAnimation != -999) {
            //	update hitbox
            skeleton.updateFrame();
            // Skipped for buttons with no animation, so their hitbox stays where setPosition left
            // it.
            collision.update();
        }
    }

    public final void drawText(PolygonSpriteBatch polygonSpriteBatch, String fontText, float fontX, float fontY, GameFont aFont,
                         float aScale, int r, int g, int b) {
        //	get information
        float width = aFont.getStringWidth(fontText);
        float height = aFont.getHeight();

        // Dividing by 1.7 rather than 2 places the text slightly left of centre: at width 170 and
        // scale 1 it starts 100 before fontX.
        aFont.drawTintedScaled(fontText, polygonSpriteBatch, fontX - (width / 1.7f) * aScale, fontY - (height / 2.0f) * aScale, r, g, b, 255, aScale);
    }

    public void onAnimationDone() {
    }

    public void drawWithLabel(PolygonSpriteBatch polygonSpriteBatch, GameFont aFont) {
        //	intercept the draw call because spine draws oddly
        if (waitTime > 0) {
            return;
        }

        //	draw the skeleton at the specified position
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);

        //	DEBUG:  render the override hitbox
        collision.paint(polygonSpriteBatch, Point.ZERO);

        //	render the text label, if specified
        if (label != null) {
            Bitmap.drawString(polygonSpriteBatch, label, left, getY());
        }

        //	draw the level number if the bone is active and the level is unlocked
        if (levelNumberBone != null && levelNumber <= LevelInfo.getLastLevelUnlocked()) {
            // Numbers are drawn only for levels up to the last unlocked one.
            drawText(polygonSpriteBatch, "" + levelNumber, levelNumberBone.getWorldX(), levelNumberBone.getWorldY(), aFont, levelNumberBone.getWorldScaleX(), 255, 255, 255);
        }
    }

    public int[] parseAnimationNames(String[] theAnimationNames) {
        // At least four names are required; a null name becomes -999, meaning no animation for
        // that state.
        int[] theAnimations = new int[4];

        //	set the "idle" animation
        theAnimations[0] = theAnimationNames[0] != null ? PlatformService.hashString(theAnimationNames[0]) : -999;

        //	set the "loop" animation
        theAnimations[1] = theAnimationNames[1] != null ? PlatformService.hashString(theAnimationNames[1]) : -999;

        //	set the "pressed" animation
        theAnimations[2] = theAnimationNames[2] != null ? PlatformService.hashString(theAnimationNames[2]) : -999;

        //	set the "disabled" animation
        theAnimations[3] = theAnimationNames[3] != null ? PlatformService.hashString(theAnimationNames[3]) : -999;

        animations = theAnimations;

        return theAnimations;
    }

    public void setState(int aState) {
        //	store the state
        state = aState;

        //	set the appropriate animation for the state
        switch (aState) {
            // States outside 0 to 3 are stored but leave the animation unchanged.
            case 0: {
                // Button idle state
                playAnimation(animations[0], false);
                break;
            }

            case 1: {
                //	button looping state
                playAnimation(animations[1], true);
                break;
            }

            case 2: {
                //	button pressed state
                playAnimation(animations[2], false);
                break;
            }

            case 3: {
                //	disabled button state
                playAnimation(animations[3], false);
                break;
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void disposeFrames() {
        // Guards against re-entry; super.disposeFrames then disposes any bitmap frames and clears
        // the listener.
        if (disposingSkeleton) {
            return;
        }
        disposingSkeleton = true;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;

        if (collision != null) {
            //	free the collision object
            collision.deallocate();

        }
        collision = null;
        bone = null;
        animations = null;
        super.disposeFrames();
        disposingSkeleton = false;
    }

    /**
     * If two states share an id, for example both null or the same name, the first matching branch
     * wins.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationID) {
        //	if the idle animation is done...
        if (animationID == animations[0]) {
            //	...trigger "repeat" state and quit
            setState(1);

        } else if (animationID == animations[1]) {
            //	pass

        } else if (animationID == animations[2]) {
            //	pressed animation is done: notify the listener and go back to the repeat state
            if (eventListener != null) {
                eventListener.onGUIObjectPressed(this);
            }

            // The listener is told before the state returns to loop, and onAnimationDone runs
            // last.
            setState(1);

            onAnimationDone();

        } else if (animationID == animations[3]) {
            //	disabled animation is done: notify the listener
            if (eventListener != null) {
                eventListener.onGUIObjectDisabled(this);
            }
        }
    }

    @Override
    public boolean containsPoint(int aX, int aY) {
        if (inactive) {
            return false;
        }

        //	if the hit check is good, trigger transition
        boolean touched = collision.isInside(aX, aY);
        // A hit starts the press only once, so repeated touches during a press neither restart it
        // nor replay the click.
        if (touched && state != 2) { //	if not already pressed, trigger pressed
            setState(2);

            if (triggersGame) {
                Game.playClickSound();
            }
        }

        return touched;
    }

    @Override
    public void deallocate() {
        //	button-specific data
        collision = null;
        skeleton = null;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void animationEventOfSkeleton(int nAnimation, float trackTime, String userKey) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animation, int entryURateID) {

    }
}
