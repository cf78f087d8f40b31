package com.taltavik.platform;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.SkeletonResources;

/**
 * A Spine skeleton instance with its animation state. Animations are chosen by name or by id
 * (PlatformService.hashString of the name); completions and interruptions of track 0 go to the
 * listener with the animation's id, events with the event's int value. The skeleton is mirrored on y (scaleY -1) so that
 * bone positions are in the game's y-down coordinates. updateFrame() advances one 60 fps frame.
 */
public class SpineSkeleton {
    public static final float FRAME_TIME = 1f / 60f;

    public Skeleton skeleton;
    public AnimationState state;
    public SkeletonData data;
    public SkeletonResources resources;
    public AnimationEventListener listener;
    public Entity parent;
    public Disposable input;
    public ArrayList stateListeners;
    public boolean premultipliedAlpha;
    public boolean applyTint;
    /** While false, updateFrame leaves the pose as it is. */
    public boolean updateEnabled = true;
    public int currentAnimation = -1;
    public int currentFrame;
    public int loopsLeft;
    public DictionaryKeyValue animationsById = new DictionaryKeyValue();
    /** SpineEventData of the skeleton's events keyed by event time (Float); empty, as no event strings are parsed here. */
    public DictionaryKeyValue eventMap = new DictionaryKeyValue();
    public String debugName = "";

    private static SkeletonRenderer fallbackRenderer;

    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources) {
        this(listener, resources, false);
    }

    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources, boolean premultipliedAlpha) {
        this.resources = resources;
        this.premultipliedAlpha = premultipliedAlpha;
        this.debugName = resources.name;
        init(listener, resources.data);
    }

    public SpineSkeleton(AnimationEventListener listener, TextureAtlas atlas, SkeletonData data) {
        this.resources = new SkeletonResources(atlas, data);
        init(listener, data);
    }

    private void init(AnimationEventListener listener, SkeletonData data) {
        this.listener = listener;
        this.data = data;
        skeleton = new Skeleton(data);
        skeleton.setScaleY(-1);
        for (Animation animation : data.getAnimations()) {
            animationsById.put(PlatformService.hashString(animation.getName()), animation);
        }
        state = new AnimationState(new AnimationStateData(data));
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                if (entry.getTrackIndex() != 0) return;
                int id = PlatformService.hashString(entry.getAnimation().getName());
                // An animation looping for ever never completes.
                if (entry.getLoop() && loopsLeft == 0) return;
                if (loopsLeft > 0) {
                    loopsLeft--;
                    if (loopsLeft == 0) {
                        // The last requested loop ends here: hold its final frame.
                        entry.setLoop(false);
                    } else {
                        return;
                    }
                }
                if (SpineSkeleton.this.listener != null) {
                    SpineSkeleton.this.listener.animationStateCompleteOfSkeleton(id);
                }
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                if (SpineSkeleton.this.listener != null) {
                    SpineSkeleton.this.listener.animationEventOfSkeleton(event.getInt(), event.getTime(), event.getData().getName());
                }
            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {
                if (SpineSkeleton.this.listener != null) {
                    SpineSkeleton.this.listener.animationInterruptedOfSkeleton(entry.getTrackIndex(), PlatformService.hashString(entry.getAnimation().getName()));
                }
            }
        });
        skeleton.updateWorldTransform();
    }

    public void setListener(AnimationEventListener listener) {
        this.listener = listener;
    }

    public void setParent(Entity parent) {
        this.parent = parent;
    }

    public ArrayList getStateListeners() {
        return stateListeners;
    }

    /**
     * Plays the animation with this id from its start; looping plays it until another is set.
     */
    public void setAnimation(int animationId, boolean loop) {
        setAnimation(animationId, loop ? -1 : 1);
    }

    /**
     * Plays the animation loopCount times (-1: for ever, with no completion), then holds its last
     * frame and reports completion.
     */
    public void setAnimation(int animationId, int loopCount) {
        Animation animation = (Animation) animationsById.get(animationId);
        if (animation == null) return;
        currentAnimation = animationId;
        currentFrame = 0;
        loopsLeft = loopCount > 1 ? loopCount : 0;
        state.setAnimation(0, animation, loopCount != 1);
        state.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    public void playAnimation(String name, boolean loop) {
        setAnimation(PlatformService.hashString(name), loop);
    }

    public void playAnimation(String name, int loopCount) {
        setAnimation(PlatformService.hashString(name), loopCount);
    }

    /**
     * Plays the animation after the current one ends.
     */
    public void queueAnimation(int animationId, int loopCount) {
        Animation animation = (Animation) animationsById.get(animationId);
        if (animation == null) return;
        final int loops = loopCount > 1 ? loopCount : 0;
        AnimationState.TrackEntry queued = state.addAnimation(0, animation, loopCount != 1, 0);
        queued.setListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void start(AnimationState.TrackEntry entry) {
                loopsLeft = loops;
            }
        });
    }

    public void updateFrame() {
        updateFrame(1);
    }

    public void updateFrame(int frames) {
        if (!updateEnabled) return;
        AnimationState.TrackEntry current = state.getCurrent(0);
        state.update(frames * FRAME_TIME);
        state.apply(skeleton);
        AnimationState.TrackEntry now = state.getCurrent(0);
        if (now != null && now != current) {
            // A queued animation has started.
            currentAnimation = PlatformService.hashString(now.getAnimation().getName());
        }
        skeleton.updateWorldTransform();
        currentFrame += frames;
    }

    /**
     * Crossfade time (seconds) when the animation changes from one to the other.
     */
    public void setMix(String from, String to, float duration) {
        state.getData().setMix(from, to, duration);
    }

    public void setMix(Animation from, Animation to, float duration) {
        state.getData().setMix(from, to, duration);
    }

    public void setMix(int fromId, int toId, float duration) {
        Animation from = (Animation) animationsById.get(fromId);
        Animation to = (Animation) animationsById.get(toId);
        if (from != null && to != null) {
            state.getData().setMix(from, to, duration);
        }
    }

    /**
     * Seconds of the animation playing on track 0, 0 when none.
     */
    public float getAnimationDuration() {
        AnimationState.TrackEntry entry = state.getCurrent(0);
        return entry == null ? 0 : entry.getAnimation().getDuration();
    }

    /**
     * deltaTime is the owner's time factor (1 = normal speed): the animations run at that rate.
     */
    public void advance(float deltaTime) {
        state.setTimeScale(deltaTime);
    }

    /**
     * The skeleton starts no sounds of its own, so there are none to stop or list.
     */
    public void stopSounds() {
    }

    public void printSounds() {
    }

    public void dispose() {
        if (state != null) {
            state.clearListeners();
            state.clearTracks();
        }
        listener = null;
        parent = null;
        state = null;
        skeleton = null;
    }

    public static void deallocateStatic() {
        fallbackRenderer = null;
    }

    private static SkeletonRenderer renderer() {
        if (GameGDX.instance != null && GameGDX.instance.skeletonRenderer != null) {
            return GameGDX.instance.skeletonRenderer;
        }
        if (fallbackRenderer == null) {
            fallbackRenderer = new SkeletonRenderer();
        }
        return fallbackRenderer;
    }

    public static void render(PolygonSpriteBatch batch, Skeleton skeleton) {
        if (skeleton == null) return;
        renderer().draw(batch, skeleton);
    }

    public static void render(PolygonSpriteBatch batch, Skeleton skeleton, boolean premultipliedAlpha) {
        if (skeleton == null) return;
        SkeletonRenderer renderer = renderer();
        renderer.setPremultipliedAlpha(premultipliedAlpha);
        renderer.draw(batch, skeleton);
        renderer.setPremultipliedAlpha(false);
    }

    /**
     * Draws the skeleton shifted by -camera.
     */
    public static void render(PolygonSpriteBatch batch, Skeleton skeleton, Point camera) {
        if (skeleton == null) return;
        float x = skeleton.getX();
        float y = skeleton.getY();
        skeleton.setPosition(x - camera.x, y - camera.y);
        skeleton.updateWorldTransform();
        renderer().draw(batch, skeleton);
        skeleton.setPosition(x, y);
        skeleton.updateWorldTransform();
    }

    public static void renderAdditive(PolygonSpriteBatch batch, Skeleton skeleton, Point camera) {
        if (skeleton == null) return;
        int src = batch.getBlendSrcFunc();
        int dst = batch.getBlendDstFunc();
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        render(batch, skeleton, camera);
        batch.setBlendFunction(src, dst);
    }
}
