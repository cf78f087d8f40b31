/*
 * Holds the state every placed game object shares (position, velocity, scale, HP, draw order,
 * parent and child links, cinematic timelines, sounds and VFX spawned from Spine animation events)
 * and drives its lifecycle. An entity is built from an EntityMapInfo whose attributes set most
 * fields; create() then runs the onCreate hook and the lifecycle listeners. createdAllObjects()
 * resolves other entities by name through PolygonMap.entityByName to link switches, bullet
 * spawners and the parent bone. Each frame, updateEntity saves the old transform, runs either
 * update() or the cinematic update, fires delayedUpdate every N frames, pushes the movement delta
 * down to children, refreshes health bars and recomputes draw order. destroy() detaches the entity
 * from its slot, ends spawned VFX and sounds, notifies and clears listeners and leaves all
 * cinematics, while health bars handed to the static ViewGameplay slots are matched back to their
 * owner by UID.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.Pathfinding.NodeV2;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicEventListener;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.cinematic.timeLine.AudioCinematicTimeline;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.permanence.SpinePermanenceParticle;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.ObjectBottom;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.TrailJsonData;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineEventData;

/**
 * Subclasses supply update, delayedUpdate, paint, resetEntity, animationEvent and
 * animationStateComplete. The final methods here wrap those hooks in a fixed order, so subclasses
 * override the hooks rather than the wrappers.
 */
public abstract class Entity implements AnimationEventListener, CinematicEventListener, ParticleEffectEventListener {
    /**
     * Type code that several methods branch on. destroy and handleSpineVFXEvent cast spawned VFX
     * by it, and paintFromSlot picks a blend mode by it. A parent whose ID is -1 is treated as no
     * parent by isAncestor, addChild and reattachToParent.
     */
    public int ID;
    public static final int CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION = 0;
    public static final int CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC = 1;
    /**
     * Shared counter. The no-arg constructor hands out its current value and post-increments it,
     * so the first entity gets UID 0, the next 1, and so on.
     */
    private static int nextUID;
    /**
     * Sequential identity. updateHealthBars and clearDeadHealthBars compare it to find the view
     * health bars this entity owns, and initDrawOrder appends it as digits.
     */
    public final int UID;
    public Integer UIDInteger;
    /**
     * Bounds filled by subclasses, since updateObjectBounds is an empty hook here. They are read
     * by the debug outlines, the selection rectangle and the overlap test in areaBoundsInside.
     */
    public float left, right, top, bottom;
    public int[] cellID;
    public Point position;
    public Point velocity;
    public float damage;
    /**
     * Reset to 1 in both the map-info constructor and resetEntityVariables, so a changed
     * multiplier does not survive a reset.
     */
    public float damageTakenMultiplier = 1;
    public Bullet bullet;
    public Enemy enemy;
    public GameObject gameObject;
    public boolean canGivePowerUp = false;
    /**
     * Frames since the last delayedUpdate; updateEntity sets it back to 0 when it reaches
     * delayedUpdateFactor.
     */
    public int updateCounter; //delayed Update
    public Point setUpScale;
    public Point setUpRotation;
    public boolean enemyNotNormalSpawn;
    public boolean isEnemy;
    public boolean isBullet;
    public boolean isDisabled;
    public boolean killBulletsOnDie;
    public boolean ignoreGUIListFlagAfterAdding;
    public Color tintColor;
    public boolean isClickable;
    public boolean keepAlive;
    public boolean isSelected;
    public boolean hide;
    public float rotation = 0;
    public boolean targetable;
    public float movementSpeed;
    /**
     * 0 for loop, 1 for ping-pong and 2 for once, as written by setPathTypeFromMapInfo and the
     * changePathType switch event. changePathType restarts the path when leaving 2.
     */
    public int pathType = 0;
    public Animation animation;
    public boolean isAdditiveAnim;
    public boolean isOnGround;
    public boolean isInDecoList;
    public boolean isGlobalEntity;
    public int order_in_wave;
    public boolean doesShockDamage;
    public String[] spawnPointsFromWave;
    public boolean isPlatform;
    public boolean isDrone;
    public boolean isInsideSoundRect;
    /**
     * Receives create, destroy and generic events. notifyLifecycleDestroyed clears it, so each
     * registration hears at most one destroy.
     */
    public ArrayList<EntityLifecycleListener> listenerList = new ArrayList<EntityLifecycleListener>();
    /**
     * Timeline managers keyed by cinematic UID. addCinematicData fills it, and onCinematicStarted
     * reads it, expecting an entry for every cinematic that starts this entity.
     */
    public DictionaryKeyValue<Integer, EntityTimeLineManager> entityTimeLineManagerCollection = new DictionaryKeyValue<>();
    /**
     * Non-null only between onCinematicStarted and onCinematicFinished or
     * removeFromCinematicTimeLines; onCinematicAction reads it without a check.
     */
    public EntityTimeLineManager currentEntityTimeLineManager;
    public float volume = 1f;
    public float maxVolume = 1f;
    public DictionaryKeyValue<Integer, Long> soundIDInstanceTable = new DictionaryKeyValue<>();
    public DictionaryKeyValue<Integer, Long> ALLsoundIDInstanceTable = new DictionaryKeyValue<>();
    public float prevKeyFrameVolume = 1f;
    public float xpMultiplier = 1f;
    public float currentHP;
    public float maxHP;
    public int randomlyPickedSoundIndex = -1;
    /**
     * Re-entry guard for _deallocateClass, which walks into the parent and the children. Since
     * those point back here, the guard makes the nested call return at once instead of recursing
     * without end.
     */
    boolean blockDeallocation = false;

    public int type;
    /**
     * Set after any VFX is spawned from a Spine event. From then on, handleSpineVFXEvent ignores
     * spawn events whose loopCount is negative.
     */
    private boolean AfterDieVFXTriggered;
    /**
     * -1 matches neither constant, so cinematicUpdateEntity then only advances the timelines and
     * runs the before and after hooks.
     */
    private int cinematicUpdateType = -1;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float scaleZ = 1f;
    /**
     * With the default of 1, delayedUpdate runs on every updateEntity call.
     */
    private int delayedUpdateFactor = 1;
    public int framesToSkip = 0;

    /**
     * Transform at the start of the current update. updateChildren subtracts these from the
     * current values to get the delta passed to children.
     */
    public float oldX, oldY, oldRotation;
    public String name;

    public EntityMapInfo entityMapInfo;
    /**
     * Map info kept for resetEntityVariables, which copies it back into entityMapInfo and
     * reapplies position, scale, tint and attributes from it.
     */
    public EntityMapInfo storedEntityMapInfo;
    public HealthBar healthBar;

    //Parent Related Variables
    public boolean moveWithPlayer;
    /**
     * Kept in step with childrenList by addChild and removeChild, with one name per child.
     */
    public ArrayList<String> childrenName;
    public ArrayList<Entity> childrenList;
    public boolean SpawnAtPlayerX, SpawnAtPlayerY;
    public boolean FollowPlayerX;
    /**
     * Read only when followPlayerX is true; it is 0.5 when the attribute is absent or unparsable.
     */
    public float FollowPlayerXLerp;
    /**
     * Name from the "parent" attribute; attachToNamedParent looks it up in
     * PolygonMap.entityByName.
     */
    public String parentNameFromMap;
    /**
     * Holds the InvalidEntity instance instead of null when there is no real parent, so code such
     * as parent.ID or parent.animation runs without a null check.
     */
    public Entity parent;
    /**
     * Bone on the parent's skeleton named by the "parentBone" attribute. resolveParentBone finds
     * it once, and breakFromParent clears it.
     */
    public Bone parentBone;
    /**
     * Spine slot this entity was attached to by addSlotChild; while it is set, paintEntity does
     * not paint the entity itself.
     */
    public Slot slotParent;
    /**
     * When set, its y position takes priority over the feet bone and the entity's own bottom bound
     * in setDrawOrderAccToBottom.
     */
    public ObjectBottom objectBottomForDrawOrder;

    //Used for drawOrder
    public float baseDrawOrder;
    public float drawOrder;
    public boolean hideUpdateAndPaint;

    public boolean isAcidBody;
    public Bone feetBone; //used to set Draworder of skeletons
    public boolean showWarningLine;
    public float deltaTime;
    public ArrayList<String> entityProperiesDebug;
    /**
     * Filled in onCreatedAllObjects from the pipe-separated "entitiesToDrawForTuts" attribute.
     */
    public Entity[] tutsEntitiesToDraw;
    /**
     * Chooses between update() and cinematicUpdateEntity() in updateEntity.
     */
    public boolean isCinematicPlaying;

    public boolean showTimelineVFX;
    private boolean useVolumeScaling;
    /**
     * When false, Spine spawn events create no VFX, but stop events still apply.
     */
    private boolean createVFXFromSpine;
    private boolean remove;
    public boolean doesEnvironmentalDamage;

    //Navigation Variables
    public ArrayList<NodeV2> currentPathV2;
    public boolean shouldSnapOnEdgeVertex;


    /**
     * True after wakeUp and false after sleep.
     */
    public boolean lastFrameUpdated;

    //NavigationBy Polylines
    public CollisionPoly aboveCollisionPoly;
    public CollisionPoly belowCollisionPoly;
    public CollisionPoly sideCollisionPoly;
    public Bone targetBoneChaserBullet;

    /**
     * Runs this() first, so the UID, the parent placeholder and the lookup tables exist before the
     * map data is applied. entityMapInfo must be assigned before initDrawOrder, which reads its
     * depth. Attributes absent from the map leave the defaults in place.
     */
    public Entity(EntityMapInfo entityMapInfo) {
        this();

        this.entityMapInfo = entityMapInfo;

        // A failure while building the draw order is printed and ignored, leaving drawOrder at 0.
        try {
            initDrawOrder();
        } catch (Exception e) {
            e.printStackTrace();
        }

        storedEntityMapInfo = entityMapInfo;

        name = entityMapInfo.name;

        // Replaces the Point made by this() with one built from the map position.
        setPosition(entityMapInfo.position);
        // Only the third rotation component is used as the 2D rotation.
        rotation = entityMapInfo.rotation[2];

        float[] scale = entityMapInfo.scale;
        setScale(scale[0], scale[1]);

        // Overrides only the Y scale. A value that isn't a float throws NumberFormatException out
        // of the constructor.
        if (entityMapInfo.attributes.containsKey("steamScaleY")) {
            this.setScale(this.getScaleX(), Float.parseFloat(entityMapInfo.attributes.get("steamScaleY")));
        }

        velocity = new Point(0, 0);
        damageTakenMultiplier = 1f;

        setTintFromMapInfo(entityMapInfo);
        setParentName(entityMapInfo.attributes);

        healthBar = getHealthBar(entityMapInfo);
        setPathTypeFromMapInfo(entityMapInfo);
        setVolumeAttribute(entityMapInfo);
        setCinematicUpdateType(entityMapInfo);
        setSpawnPosition(entityMapInfo);
        setFollowPlayerX(entityMapInfo);

        DictionaryKeyValue<String, String> flags = entityMapInfo.flags;
        // True only when the flag text is "true" in any case; absent flags or other text give
        // false.
        isGUIEntity = flags != null && flags.getOrDefault("isGUIEntity", "false").equalsIgnoreCase("true");
        // Presence of the key is enough; its value is not read.
        if (entityMapInfo.attributes.containsKey("removeForSteam")) {
            setRemove(true);
        }

        if (entityMapInfo.attributes.containsKey("givePowerUp")) {
            canGivePowerUp = true;
        }

        // Only this constructor creates the list. Entities made with the no-arg constructor keep
        // it null, which is why the loops over it test for null.
        waitressTargetPositionArrayList = new ArrayList<Point>();
    }

    public boolean shouldRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    /**
     * Parses the "keepAlive" attribute, which is false when absent or not "true". Only when true
     * does it register this entity by name with the PolygonMap instance. It needs entityMapInfo to
     * be set.
     */
    public void setKeepAlive() {
        keepAlive = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("keepAlive", "false"));
        if (keepAlive)
            PolygonMap.getInstance().registerName(this);
    }

    public void onSleep() {
        stopSoundsOnSleep();
    }

    /**
     * Clears lastFrameUpdated before calling the onSleep hook. The default hook stops Spine sounds
     * and puts cinematic timelines to sleep.
     */
    public final void sleep() {
        lastFrameUpdated = false;
        onSleep();
    }

    public void onAwake() {
    }

    /**
     * A health bar whose barType is not ON_ENTITY is moved to the view on each wake-up.
     * detachHealthBarToView then clears the entity's own reference for the two view types.
     */
    public final void wakeUp() {
        lastFrameUpdated = true;
        onAwake();

        //Give healthbar in view
        if (healthBar != null && healthBar.barType != Constants.SHOW_HP_BAR.ON_ENTITY) {
            detachHealthBarToView();
        }
    }

    public boolean wasUpdatedLastFrame() {
        return lastFrameUpdated;
    }

    public boolean isGUIEntity;


    //Constructors
    public Entity() {
        setParentInvalid();
        this.UID = Entity.nextUID++;
        this.UIDInteger = this.UID;
        this.position = new Point();
        this.velocity = new Point();
        setUpScale = new Point(1, 1, 1);
        setUpRotation = new Point();
        tintColor = new Color(1, 1, 1, 1);
        vfxFromSpineEventsTable = new DictionaryKeyValue<>();
        switchesToActivateOnAnimEvent = new DictionaryKeyValue<>();
        bulletSpawnerToActivateOnAnimEvent = new DictionaryKeyValue<>();
        deltaTime = 1;
        entityProperiesDebug = new ArrayList<String>();
        useVolumeScaling = true;
        createVFXFromSpine = true;
        showTimelineVFX(true);
        currentPathV2 = new ArrayList<NodeV2>();

    }

    /**
     * Unlike getHealthBar, this bar follows the given bone and takes no settings from map
     * attributes.
     */
    public void giveHealthBar(String name, Bone bone) {
        healthBar = new HealthBar(this, name, this.position, bone);
    }

    /**
     * Does nothing; the two-argument overload does the scaling.
     */
    public static void downScaleTexture(Bitmap bitmap) {
    }

    /**
     * Returns without change unless the current map's mapId equals 101. In that case it scales by
     * a factor of 2 through the two-argument overload.
     */
    public static void upScaleTexture(Bitmap bitmap) {
        if (PolygonMap.getInstance().mapId != 101) {
            return;
        }
        downScaleTexture(bitmap, 2);
    }

    /**
     * The scaled flag makes repeat calls no-ops. The texel offset is .4 when two thirds of the
     * width is not a whole number, and 0 otherwise. Width 90 gives 60, and 60 % 60 = 0, so the
     * offset is 0. Width 100 gives 66.67, and 66.67 % 66 = 0.67, so the offset is .4. The matrix
     * is then scaled by width and height times the factor.
     */
    public static void downScaleTexture(Bitmap bitmap, float factor) {
        if (bitmap.scaled) return;

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        float x = 2f * width / 3f;
        bitmap.texelOffset = x % (int) x != 0f ? .4f : 0f;

        bitmap.matrix.scale(width * factor, height * factor);
        bitmap.scaled = true;
    }

    public int getUID() {
        return UID;
    }

    /**
     * Both a game object and its collision are needed before the entity is placed in grid cells.
     */
    public boolean shouldAddGameObjectToCell() {
        return gameObject != null && gameObject.collision != null;
    }

    /**
     * Runs the subclass hooks first, then hands the entity to Deallocator.
     */
    public final void deallocateEntity() {
        deallocate();
        deallocateGameObject();
        Deallocator.deallocate(this, null, false);
    }


    /**
     * Cascades through the map infos, linked switches and bullet spawners, game object, enemy,
     * bullet, path, parent, children, timeline manager, wave and health bar. Each gets its own
     * deallocation call and its field is nulled. The guard is cleared at the end, so a later call
     * runs again.
     */
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;

        if (entityMapInfo != null) entityMapInfo._deallocateClass();
        entityMapInfo = null;

        if (storedEntityMapInfo != null) storedEntityMapInfo._deallocateClass();
        storedEntityMapInfo = null;

        // Each linked switch is deallocated before the table is cleared and dropped; null entries
        // from unresolved names are skipped.
        if (switchesToActivateOnAnimEvent != null) {
            Iterator keys = switchesToActivateOnAnimEvent.keyIterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (switchesToActivateOnAnimEvent.get(key) != null)
                    switchesToActivateOnAnimEvent.get(key)._deallocateClass();

            }
            switchesToActivateOnAnimEvent.clear();
        }
        switchesToActivateOnAnimEvent = null;


        if (bulletSpawnerToActivateOnAnimEvent != null) {
            Iterator keys = bulletSpawnerToActivateOnAnimEvent.keyIterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (bulletSpawnerToActivateOnAnimEvent.get(key) != null)
                    bulletSpawnerToActivateOnAnimEvent.get(key)._deallocateClass();

            }
            bulletSpawnerToActivateOnAnimEvent.clear();
        }
        bulletSpawnerToActivateOnAnimEvent = null;


        if (gameObject != null) gameObject._deallocateClass();
        gameObject = null;

        if (position != null) position.release();
        position = null;

        if (velocity != null) velocity.release();
        velocity = null;


        if (enemy != null)
            enemy._deallocateClass();
        enemy = null;

        if (bullet != null)
            bullet._deallocateClass();
        bullet = null;


        if (tintColor != null)
            tintColor = null;

        if (pathWay != null)
            pathWay._deallocateClass();
        pathWay = null;

        // The parent's own pass over its children reaches this entity again, but blockDeallocation
        // is still true here, so that nested call returns at once.
        if (parent != null)
            parent._deallocateClass();
        parent = null;


        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                if (childrenList.get(i) != null)
                    childrenList.get(i)._deallocateClass();
            }
            childrenList.clear();
        }
        childrenList = null;


        if (childrenName != null)
            childrenName.clear();
        childrenName = null;

        cellID = null;

        if (listenerList != null)
            listenerList.clear();
        listenerList = null;

        if (currentEntityTimeLineManager != null)
            currentEntityTimeLineManager._deallocateClass();
        currentEntityTimeLineManager = null;

        if (setUpRotation != null)
            setUpRotation.release();
        setUpRotation = null;


        if (setUpScale != null)
            setUpScale.release();
        setUpScale = null;

        spawnPointsFromWave = null;
        if (parentWave != null)
            parentWave._deallocateClass();
        parentWave = null;


        targetBoneChaserBullet = null;

        if (healthBar != null)
            healthBar.dispose();
        healthBar = null;

        blockDeallocation = false;
    }

    public void deallocate() {
    }

    public void deallocateGameObject() {
    }

    /**
     * The onCreate hook runs before listeners hear of the creation, so they see a fully set-up
     * entity.
     */
    public final void create() {
        onCreate();
        notifyLifecycleCreated();
    }

    /**
     * Order of teardown: the slot link is dropped and spawned VFX are ended first, then Spine
     * sounds stop and the subclass cleans up in onDestroy. After that, dead health bars are
     * released from the view, listeners are told and cleared, and the entity finally leaves every
     * cinematic.
     */
    public final void destroy() {
        disconnectFromSlotParent();
        releaseOptionalResources();
        Iterator keys = vfxFromSpineEventsTable.keyIterator();


        while (keys.hasNext()) {
            String key = (String) keys.next();
            Entity vfx = vfxFromSpineEventsTable.get(key);

            // Entities with ID 354 are cast to ParticleFX and only stop emitting, so particles
            // already out can finish before the effect removes itself. ID 433 is cast to SpriteVFX
            // and removed only when its loopCount is -1, so sprites with a finite loop count play
            // out. Every other VFX is flagged for removal at once.
            if (vfx.ID == 354) {
                ParticleFX fx = (ParticleFX) vfx;
                fx.stopEmission();
                fx.markRemoveOnComplete();
            } else if (vfx.ID == 433) {
                SpriteVFX spriteVFX = (SpriteVFX) vfx;
                if (spriteVFX.loopCount == -1) {
                    vfx.setRemove(true);
                }
            } else {
                vfx.setRemove(true);
            }
        }

        stopSpineSounds();
        onDestroy();
        clearDeadHealthBars();
        notifyLifecycleDestroyed();

        removeFromCinematicTimeLines();
    }

    public void onCreate() {

        createBubblesObj();
    }

    public final void releaseOptionalResources() {
    }


    public void onDestroy() {
        resetAnimations();
    }

    /**
     * Stops the finished effect and gives it to ParticleEffectManager.release.
     */
    public void particleEffectComplete(ParticleEffect effect) {
        effect.stop();
        ParticleEffectManager.release(effect);
    }

    public void particleEffectEmissionComplete(ParticleEffect effect) {

    }


    public void onGUIExternalEvent(int eventType) {

    }

    public void onPathCreate(PathWay path) {
        Debug.print("Created Path with name " + path.name);
    }


    /**
     * Only with the "snapToEdge" attribute, held in shouldSnapOnEdgeVertex, is the position set to
     * the vertex reached.
     */
    public void onEdgeComplete(float x, float y) {
        if (shouldSnapOnEdgeVertex) {
            position.x = x;
            position.y = y;
        }
    }


    /**
     * Passes the end-of-path signal down the whole child tree, depth first.
     */
    public void onPathEndReached() {
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                childrenList.get(i).onPathEndReached();
            }
        }
    }

    /**
     * Calls listeners in registration order, with this entity as the source.
     */
    public void notifyEvent(int eventType, Object[] params) {
        for (int i = 0; i < listenerList.size(); i++) {
            listenerList.get(i).onEntityEvent(eventType, this, params);
        }
    }

    public void onExternalEvent(int eventType, Entity source) {

    }

    public void registerForlifecycleListener(EntityLifecycleListener listener) {
        listenerList.add(listener);
    }

    public void unregisterForlifecycleListener(EntityLifecycleListener listener) {
        listenerList.remove(listener);
    }

    public abstract void update();

    public void updateFromParentEmpty() {
    }

    public boolean isCollisionWith(Collision collision) {
        return false;
    }

    public abstract void paint(PolygonSpriteBatch g, Point cameraPoint);


    /**
     * Draw for GUI ALONG with the entity
     *
     * @param g2d
     */
    public void paintOnGUI(PolygonSpriteBatch g2d) {

    }

    /**
     * Paints each entity named by entitiesToDrawForTuts with this entity's batch and camera. It
     * does nothing until onCreatedAllObjects fills the array.
     */
    public void paintForTutorialGUI(PolygonSpriteBatch g, Point cameraPoint) {
        if (tutsEntitiesToDraw != null) {
            for (int i = 0; i < tutsEntitiesToDraw.length; i++) {
                tutsEntitiesToDraw[i].paint(g, cameraPoint);
            }
        }
    }

    public void paintForTutorialGUIOnPaint(PolygonSpriteBatch g, Point cameraPoint) {
        if (tutsEntitiesToDraw != null) {
            for (int i = 0; i < tutsEntitiesToDraw.length; i++) {
                tutsEntitiesToDraw[i].paint(g, cameraPoint);
            }
        }
    }

    public void onEntityMapInfoUpdate() {

    }


    /***
     *At the time of painting if cache is available on this entity
     */
    public void paintFromCache(PolygonSpriteBatch g, Point cameraPoint) {

    }

    public void cachePaint(PolygonSpriteBatch g) {

    }


    public void paintDebug(PolygonSpriteBatch g, Point cameraPoint) {
    }

    public void drawBoundsWithParallax(PolygonSpriteBatch g, Point cameraPoint) {
    }

    public void drawBounds(PolygonSpriteBatch g, Point cameraPoint) {
        String[] debugLines = Debug.logLines;
    }

    /**
     * Draws the four edges of the bounds, 3 pixels wide and shifted by the camera. Each edge has
     * its own colour, so the sides can be told apart.
     */
    public void drawBoundsDirectly(PolygonSpriteBatch g, Point cameraPoint) {

        Bitmap.drawLine(g, left - cameraPoint.x, top - cameraPoint.y, left - cameraPoint.x, bottom - cameraPoint.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(g, right - cameraPoint.x, top - cameraPoint.y, right - cameraPoint.x, bottom - cameraPoint.y, 3, 255, 150, 0, 255);
        Bitmap.drawLine(g, right - cameraPoint.x, top - cameraPoint.y, left - cameraPoint.x, top - cameraPoint.y, 3, 64, 224, 208, 255);
        Bitmap.drawLine(g, right - cameraPoint.x, bottom - cameraPoint.y, left - cameraPoint.x, bottom - cameraPoint.y, 3, 0, 0, 255, 255);
    }

    /**
     * Each parent-child link is drawn in two halves: green from the parent to the midpoint and
     * orange from there to the child, so the colour shows which end is the parent.
     */
    public void showRelations(PolygonSpriteBatch g, Point cameraPoint) {
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                Entity e = childrenList.get(i);
                float midx = (position.x + e.position.x) / 2.0f;
                float midy = (position.y + e.position.y) / 2.0f;
                Bitmap.drawLine(g, position.x - cameraPoint.x, position.y - cameraPoint.y, midx - cameraPoint.x, midy - cameraPoint.y, 3, 0, 255, 0, 255);
                Bitmap.drawLine(g, midx - cameraPoint.x, midy - cameraPoint.y, e.position.x - cameraPoint.x, e.position.y - cameraPoint.y, 3, 255, 165, 0, 255);
            }
        }
    }

    /**
     * Checked by removeChildrenOnSelfRemove: true flags the child for removal with its parent, and
     * false detaches it so it survives.
     */
    public boolean removeWithParent() {
        return true;
    }

    /**
     * Linear falloff from 1 at minDist to 0 at maxDist, clamped to 0..1. With minDist 100 and
     * maxDist 500, dist 300 gives 1 - 200/400 = 0.5. Dist 50 gives 1.125, clamped to 1, and dist
     * 600 gives -0.25, clamped to 0.
     */
    public static float getVolumeFactor(float minDist, float maxDist, float dist) {
        return Utility.clamp(0f, 1f, 1f - (dist - minDist) / (maxDist - minDist));
    }

    public void clearCollisions() {
    }

    /**
     * Relies on parent never being null; with no real parent, the call goes to the InvalidEntity
     * placeholder. removeChild then resets this entity's parent to that placeholder.
     */
    public void breakFromParent() {
        this.parentBone = null;     //Parent Bone always depends on parent. If breaking, must set parentBone to null
        parent.removeChild(this);
    }

    /**
     * Removes the entity and its name from the parallel lists. The child's parent is reset even if
     * the child was not found in them.
     */
    public void removeChild(Entity entity) {
        if (childrenList != null) {
            childrenList.remove(entity);
            childrenName.remove(entity.name);
        }
        entity.setParentInvalid();
    }

    //alternative removeChild
    public void removeAllChildren() {
        if (childrenList != null) {
            // Backwards, since breakFromParent takes each child out of this list.
            for (int i = childrenList.size() - 1; i >= 0; i--) {
                childrenList.get(i).breakFromParent();
            }
            // Each breakFromParent has already emptied this list and childrenName through
            // removeChild, so this clear only covers what remains.
            childrenList.clear();
        }

    }

    public void removeChildrenOnSelfRemove() {
        if (childrenList != null) {
            for (int i = childrenList.size() - 1; i >= 0; i--) {
                Entity child = childrenList.get(i);
                // Backwards, since breakFromParent takes the child out of this list. Children that
                // opt out via removeWithParent are detached and survive; the rest are flagged for
                // removal. Afterwards both lists are dropped and this entity leaves its own parent.
                if (!child.removeWithParent()) {
                    child.breakFromParent();
                } else child.setRemove(true);
            }
            childrenList.clear();
            childrenName.clear();
            childrenList = null;
            childrenName = null;
        }

        breakFromParent();
    }

    public void setParentInvalid() {
        parent = InvalidEntity.getInstance();
    }

    /**
     * Delegates to the subclass's resetEntity.
     */
    public void reset() {
        resetEntity();
    }

    public abstract void resetEntity();

    /**
     * Points, scale, rotation and tint are reset in place rather than replaced. Values are then
     * reapplied from storedEntityMapInfo when there is one, and the entity is moved to the parent
     * named in the map. Unlike the constructor, this path reads "speed" into movementSpeed and
     * does not read steamScaleY, removeForSteam or givePowerUp.
     */
    public void resetEntityVariables() {
        this.position.reset();
        this.velocity.reset();
        this.damageTakenMultiplier = 1f;

        setUpScale.set(1, 1, 1);
        this.setUpRotation.reset();
        tintColor.set(1, 1, 1, 1);

        setRemove(false);

        if (storedEntityMapInfo != null) {
            entityMapInfo.copyFrom(storedEntityMapInfo);
            initDrawOrder();

            name = storedEntityMapInfo.name;
            setPosition(storedEntityMapInfo.position);
            rotation = storedEntityMapInfo.rotation[2];

            float[] scale = storedEntityMapInfo.scale;
            setScale(scale[0], scale[1]);

            // Tint is written into the existing Color here, while the constructor makes a new one
            // through setTintFromMapInfo.
            tintColor.set(storedEntityMapInfo.tint[0], storedEntityMapInfo.tint[1], storedEntityMapInfo.tint[2], storedEntityMapInfo.tint[3]);

            setParentName(storedEntityMapInfo.attributes);

            healthBar = getHealthBar(storedEntityMapInfo);
            setPathTypeFromMapInfo(storedEntityMapInfo);
            setVolumeAttribute(storedEntityMapInfo);
            setCinematicUpdateType(storedEntityMapInfo);
            // Same rule as the constructor: only "true", in any case, counts.
            isGUIEntity = storedEntityMapInfo.flags != null && Boolean.parseBoolean(storedEntityMapInfo.flags.getOrDefault("isGUIEntity", "false"));
            // The default "0" leaves movementSpeed at 0 when the attribute is absent; text that is
            // not a float throws.
            movementSpeed = Float.parseFloat(storedEntityMapInfo.attributes.getOrDefault("speed", "0"));
        }

        // Runs last, so the parent name reapplied above decides where the entity ends up.
        reattachToParent();
    }

    public void resetHP(float hp) {
        currentHP = hp;
        maxHP = hp;
    }

    /**
     * Needs a non-null healthBar. The bar is disposed first. A VIEW_1 or VIEW_2 bar is then stored
     * in the matching static slot of ViewGameplay, and the entity drops its own reference; for any
     * other type, the disposed bar stays on the entity.
     */
    public final void detachHealthBarToView() {
        healthBar.dispose();

        if (healthBar.barType == Constants.SHOW_HP_BAR.VIEW_1) {
            ViewGameplay.healthBar1 = healthBar;
            healthBar = null;
        } else if (healthBar.barType == Constants.SHOW_HP_BAR.VIEW_2) {
            ViewGameplay.healthBar2 = healthBar;
            healthBar = null;
        }
    }

    /**
     * The debug list is rebuilt on every paint, and entities attached to a Spine slot skip
     * painting here. The lines after the early return only run when Debug.showEntityInfo is on.
     */
    public void paintEntity(PolygonSpriteBatch g, Point cameraPoint) {
        entityProperiesDebug.clear();
        if (slotParent == null) {
            paintFromSlot(g, cameraPoint);
        }

        if (!Debug.showEntityInfo) return;

        //Show basic stats if info is enabled
        if (gameObject != null) {
            // A maxHP of 0 marks an entity without HP, so no HP line is shown; a damage of 0
            // likewise adds no line.
            if (maxHP != 0)
                entityProperiesDebug.add("HP: " + currentHP + " / " + maxHP);

            if (damage != 0)
                entityProperiesDebug.add("dmg: " + damage);

        }

        if (animation != null) {
            if (animation.spineSkeleton != null) {
                // The animation name is shown only when the hash maps back to a string.
                String s = PlatformService.getStringByHash(animation.nameHash);
                if (s != null)
                    entityProperiesDebug.add("anim: " + s);
            }
        }

    }


    public boolean areObjectBoundsInsideRect(Rect bound) {
        return true;
    }

    public boolean shouldUpdateObject(Rect bound) {
        return true;
    }


    public boolean shouldUpdateGridCell() {
        return true;
    }

    public void onReleasedEventForTutorial(int x, int y, int pointer) {

    }

    public void onPressedEventForTutorial(int x, int y, int pointer) {

    }

    public float getWidthForTutorial() {
        return 0;
    }

    public float getHeightForTutorial() {
        return getTutorialHeightOffset();
    }

    public float getTutorialWidthOffset() {
        return 0;
    }

    public float getTutorialHeightOffset() {
        return 0;
    }


    /**
     * Sets Z too; the two-argument form leaves scaleZ as it was.
     */
    public void setScale(float scale) {
        this.scaleX = scale;
        this.scaleY = scale;
        this.scaleZ = scale;
    }

    public void setScale(float x, float y) {
        this.scaleX = x;
        this.scaleY = y;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public void addObjectBottom(ObjectBottom obj) {
        objectBottomForDrawOrder = obj;
    }

    public void paintHealthBar(PolygonSpriteBatch g, Point cameraPoint) {
        if (healthBar == null) return;
        healthBar.drawHpBars(g, cameraPoint);
    }

    public float getTopWithParallax() {
        return top;
    }

    public float getLeftWithParallax() {
        return left;
    }

    public float getBottomWithParallax() {
        return bottom;
    }

    public float getRightWithParallax() {
        return right;
    }

    /**
     * After the subclass debug drawing, a selected entity gets a translucent green box over its
     * bounds. With Debug.showPositions on, lines are drawn in red to each waitress target and in
     * yellow to the object bottom.
     */
    public final void entityPaintDebug(PolygonSpriteBatch g, Point cameraPoint) {
        paintDebug(g, cameraPoint);
        if (this.isSelected) {
            Bitmap.drawRect(g, left - cameraPoint.x, top - cameraPoint.y, Math.abs(left - right), Math.abs(top - bottom), 0, 255, 0, 150);
        }

        for (int i = 0; Debug.showPositions && waitressTargetPositionArrayList != null && i < waitressTargetPositionArrayList.size(); i++) {
            //draw lines to the waitress target positions
            Point targetP = waitressTargetPositionArrayList.get(i);
            Bitmap.drawLine(g, position.x, position.y, targetP.x, targetP.y, 2, 255, 0, 0, 255, cameraPoint);
        }

        if (Debug.showPositions && objectBottomForDrawOrder != null) {
            Bitmap.drawLine(g, position.x, position.y, objectBottomForDrawOrder.position.x, objectBottomForDrawOrder.position.y, 2, 255, 255, 0, 255, cameraPoint);
        }
    }

    public void paintTrail(PolygonSpriteBatch g, Point cameraPoint) {

    }

    public void drawPosition(PolygonSpriteBatch g, Point cameraPoint) {
        if (Debug.showPositions) {
            Bitmap.drawPoint(g, position, cameraPoint);              // draw position
        }
    }

    /**
     * Every skeleton event passes through these steps in order: VFX commands, permanence
     * particles, switch and bullet-spawner activation, and trail creation. Finally the event goes
     * either to animationChangeEvent when eventIndex is 6969, which returns before animationEvent,
     * or to the subclass's animationEvent.
     */
    @Override
    public void animationEventOfSkeleton(int eventIndex, float atTime, String eventName) {
        handleSpineVFXEvent(eventIndex, atTime, eventName);
        spawnPermanenceParticle(atTime, eventName);

        // A substring match: any event name containing "switchEvent" is read as "prefix,key", and
        // the key after the first comma selects the switch.
        if (eventName.contains("switchEvent")) {
            activateSwitchFromEvent(eventName);
        }

        if (eventName.contains("bulletSpawnerEvent")) {
            activateBulletSpawnerFromEvent(eventName);
        }

        // With eventIndex 75, the hash of the event name selects the trail data; names with no
        // entry create nothing.
        if (eventIndex == 75 && Trail.trailJsonDataTable != null) {
            int hash = PlatformService.hashString(eventName);
            TrailJsonData trailJsonData = (TrailJsonData) Trail.trailJsonDataTable.get(hash);

            if (trailJsonData != null) {

                Trail.createMultiTrail(trailJsonData, this.position.x, this.position.y, false, null, this);
            }
        }

        if (eventIndex == 6969) {
            animationChangeEvent(eventName);
            return;
        }

        animationEvent(eventIndex, atTime, eventName);
    }

    public abstract void animationEvent(int eventIndex, float atTime, String eventName);


    @Override
    public void animationStateCompleteOfSkeleton(int eventIndex) {
        animationStateComplete(eventIndex);
    }

    @Override
    public void animationInterruptedOfSkeleton(int eventIndex, int loopCount) {

    }

    /***
     * Implement this for Animation Completion Callback from Base Entity Type
     *
     * @param eventIndex
     */
    public abstract void animationStateComplete(int eventIndex);

    public void animationChangeEvent(final String eventName) {
        parseAnimToSet(eventName);
    }

    //Parsing index for animation event
    public void parseAnimToSet(final String eventName) {
        if (eventName.contains("*")) {
            String[] spilitAnim = eventName.split("\\*");
            animation.setAnimation(PlatformService.hashString(spilitAnim[0]), true, Integer.parseInt(spilitAnim[1]));
        } else {
            animation.setAnimation(PlatformService.hashString(eventName), true, -1);
        }
    }

    public void onFireVFXEvent(FireVFX vfx, int index, float atTime, String eventName) {

    }

    public void onVFXEvent(VFX vfx, int index, float atTime, String eventName) {

    }

    public void onAdditiveVFXEvent(AdditiveVFX vfx, int index, float atTime, String eventName) {

    }

    public void onFireVFXComplete(FireVFX vfx, int index) {

    }

    public void onVFXComplete(VFX vfx, int index) {

    }

    public void onAdditiveVFXComplete(AdditiveVFX vfx, int index) {

    }

    public void onSpriteVFXComplete(SpriteVFX vfx, int index) {

    }

    /**
     * Debug output from the three sound sources; the skeleton and deco-poly parts are empty hooks
     * here.
     */
    public void printCurrentlyLoopingSounds() {
        printAudioTimelineSounds();
        printSkeletonSounds();
        printDecoPolySounds();
    }

    public void printSkeletonSounds() {
    }

    public void printDecoPolySounds() {
    }

    /**
     * Copies the manager's timelines into a list to iterate, and lets only audio timelines print
     * their sounds.
     */
    public final void printAudioTimelineSounds() {
        if (currentEntityTimeLineManager != null) {
            Iterator it = new Iterator(java.util.Arrays.asList(currentEntityTimeLineManager.timelines.values()).iterator());
            while (it.hasNext()) {
                CinematicTimeLine t = (CinematicTimeLine) it.next();
                if (t instanceof AudioCinematicTimeline) {
                    ((AudioCinematicTimeline) t).printSounds(this);
                }
            }
        }
    }

    /**
     * Default sleep behaviour: Spine sounds stop and each current timeline is told that the entity
     * sleeps.
     */
    public void stopSoundsOnSleep() {
        stopSpineSounds();
        sleepCinematicTimeLines();
    }

    public void stopSpineSounds() {
        if (this.animation != null && animation.spineSkeleton != null) {
            this.animation.spineSkeleton.stopSounds();
        }
    }

    public final void sleepCinematicTimeLines() {
        if (currentEntityTimeLineManager != null) {
            Iterator it = new Iterator(java.util.Arrays.asList(currentEntityTimeLineManager.timelines.values()).iterator());
            while (it.hasNext()) {
                CinematicTimeLine t = (CinematicTimeLine) it.next();
                t.onEntitySleep(this);
            }
        }
    }

    /**
     * Expects "prefix,key". For example, "switchEvent,open" looks up the key "open", which
     * linkSwitchesToAnimEvents filled, and activates that switch. A name without a comma throws
     * ArrayIndexOutOfBoundsException, and an unknown key does nothing.
     */
    public final void activateSwitchFromEvent(final String eventName) {
        String switchStr[] = eventName.split(",");
        Switch_v2 swtch = switchesToActivateOnAnimEvent.get(switchStr[1]);
        if (swtch != null) {
            swtch.activate();
        }
    }

    /**
     * Same format and lookup as activateSwitchFromEvent, against the table filled by
     * linkBulletSpawnersToAnimEvents.
     */
    public final void activateBulletSpawnerFromEvent(final String eventName) {
        String switchStr[] = eventName.split(",");
        BulletSpawner bulletSpawner = bulletSpawnerToActivateOnAnimEvent.get(switchStr[1]);
        if (bulletSpawner != null) {
            bulletSpawner.activate();
        }
    }

    /**
     * Fallback for switch attributes that entitySwitchEvent passes on; it logs at level 2 unless a
     * subclass overrides it.
     */
    public void onSwitchEvent(Switch_v2 swtch, String string, float fNum) {
        Debug.print("===", (short) 2);
        Debug.print("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        Debug.print("Switch: " + swtch + ", Attribute: " + string + ", value: " + fNum, (short) 2);
        Debug.print("===", (short) 2);
    }

    public void onSwitchEvent(Switch_v2 swtch, String string1, String string2) {
        Debug.print("===", (short) 2);
        Debug.print("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        Debug.print("Switch: " + swtch + ", Attribute: " + string1 + ", value: " + string2, (short) 2);
        Debug.print("===", (short) 2);
    }

    //CINEMATIC
    public void updateBeforeCinematicTimeLineUpdate() {

    }

    public void updateAfterCinematicTimeLineUpdate() {

    }

    /**
     * By default the entity counts toward its wave; subclasses may return false.
     */
    public boolean countAsWaveObject() {
        return true;
    }


    /**
     * Deallocated by _deallocateClass together with this entity.
     */
    public Wave parentWave;

    /**
     * Path the entity follows; changePathType and the changeDirection switch event use it without
     * a null check.
     */
    public PathWay pathWay;

    public static void _deallocateStatic() {
    }

    public void onCinematicFinishEvent(Cinematic cinematic) {
        // When the cinematic names another entity, the event goes to that entity instead of this
        // one. The name must be present in entitiesByName.
        Entity entity = cinematic.targetName == null ? this : (Entity) PolygonMap.entityByName.get(cinematic.targetName);
        if (entity != this) {
            entity.onCinematicFinishEvent(cinematic);
        }
    }

    public void onCinematicStartEvent(Cinematic cinematic) {

    }

    public void onCinematicEvent(String eventFunctionName, String[] params, Cinematic cinematic) {
        // When the cinematic names another entity, the action is forwarded to it. Otherwise the
        // base actions below apply to this entity.
        Entity entity = cinematic.targetName == null ? this : (Entity) PolygonMap.entityByName.get(cinematic.targetName);
        if (entity != this) {
            entity.onCinematicEvent(eventFunctionName, params, cinematic);
        } else {
            // setParent and setChild read the other entity's name from params[1] and fail on a
            // name that is not in entityByName. Other action names are ignored.
            switch (eventFunctionName) {
                case "setParent":
                    Entity parentEntity = (Entity) PolygonMap.entityByName.get(params[1]);
                    parentEntity.addChild(this);
                    break;
                case "breakFromParent":
                    breakFromParent();
                    break;
                case "hide":
                    hide = true;
                    break;
                case "unHide":
                    hide = false;
                    break;
                case "setChild":
                    Entity childEntity = (Entity) PolygonMap.entityByName.get(params[1]);
                    addChild(childEntity);
                    break;
            }
        }
    }


    /**
     * Most recent VFX spawned per Spine event, keyed "vfxName/boneName". A new spawn on the same
     * key ends the previous VFX, stop events look up by the same key, and destroy ends all
     * entries.
     */
    private DictionaryKeyValue<String, Entity> vfxFromSpineEventsTable;
    /**
     * Maps an event key to a switch; linkSwitchesToAnimEvents builds it from the
     * "switchToActivate" attribute.
     */
    public DictionaryKeyValue<String, Switch_v2> switchesToActivateOnAnimEvent;
    public DictionaryKeyValue<String, BulletSpawner> bulletSpawnerToActivateOnAnimEvent;

    /**
     * Only an event whose atTime argument equals exactly 26 spawns a particle; all others are
     * ignored.
     */
    public final void spawnPermanenceParticle(final float atTime, String eventName) {
        if (atTime == 26) {
            SpinePermanenceParticle.create(this, animation.spineSkeleton, eventName);
        }
    }

    /**
     * A view slot is released only once this entity's HP is 0 or less and the slot's owner has
     * this entity's UID.
     */
    public final void clearDeadHealthBars() {
        if (currentHP <= 0 && ViewGameplay.healthBar1 != null && ViewGameplay.healthBar1.owner.UID == this.UID) {
            //Dereference the healthBar if this entity has died
            ViewGameplay.healthBar1 = null;
        }
        if (currentHP <= 0 && ViewGameplay.healthBar2 != null && ViewGameplay.healthBar2.owner.UID == this.UID) {
            //Dereference the healthBar if this entity has died
            ViewGameplay.healthBar2 = null;
        }
    }

    /**
     * The event data is looked up by atTime in the skeleton's event map. A SPAWN_VFX event creates
     * one VFX, whose kind is the first set field in this order: trailState other than -999,
     * particleEffectName, additiveVfxId, vfxId, spriteName. A STOP_VFX event ends the VFX stored
     * under the same "vfxName/boneName" key.
     */
    public final void handleSpineVFXEvent(final int index, final float atTime, final String eventName) {
        SpineEventData spineEvent = (SpineEventData) animation.spineSkeleton.eventMap.get(atTime);

        if (createVFXFromSpine && spineEvent != null && spineEvent.command == SpineEventData.Command.SPAWN_VFX
                && animation != null && animation.spineSkeleton != null) {

            Debug.v("Received Particle Start Event: | " + this + "| " + eventName + " | anim: " + PlatformService.getStringByHash(animation.nameHash));

            final String boneName = spineEvent.attachName;
            final int drawOrderOffset = spineEvent.drawOrder;
            final int loopCount = spineEvent.loopCount;
            final VFXData vfxData = spineEvent.vfxData;
            final String vfxEventName = spineEvent.vfxName;
            Slot slot = null;

            // Once any VFX has been spawned, events with a negative loopCount no longer spawn.
            if (AfterDieVFXTriggered && loopCount < 0) {
                return;
            }

            final String layerName = spineEvent.drawOrderSlot;

            // The slot is only used to attach the new VFX through addSlotChild.
            if (layerName != null) {
                slot = animation.spineSkeleton.skeleton.findSlot(layerName);
            }
            final Bone bone = animation.spineSkeleton.skeleton.findBone(boneName);
            // An absent bone shows an error and spawns nothing.
            if (bone == null) {
                GameError.showError("Bone missing: " + boneName + " from: " + animation.spineSkeleton.debugName + " in: " + this + " | anim: " + PlatformService.getStringByHash(animation.nameHash), 1);
                return;
            }

            // Rotation starts from the event's boneIndex value and is replaced by the bone's
            // rotation when boneRotation is set. boneFlip then adds 180 unless the skeleton is
            // mirrored (scaleX below 0). Example: a bone at 30 with boneFlip and scaleX 1 gives
            // 210, and a particle effect adds 90 more, giving 300.
            float rot = spineEvent.boneIndex;
            if (spineEvent.boneRotation) {
                rot = bone.getRotation();

                if (spineEvent.boneFlip
                        && !(animation.spineSkeleton.skeleton.getScaleX() < 0)) {
                    rot += 180;
                }
            }

            Entity vfx = null;
            if (vfxData.trailState != -999) {
                // Only the trail branch passes spawnSoundId. Trails and particles are given -1 as
                // loop count, and the other kinds get the event's loopCount.
                vfx = VFXData.spawnAtPointWithTrailIndex(vfxData, this.position, false, -1, rot, bone.getWorldScaleX(), false, this, true, bone, spineEvent.spawnSoundId);
                if (vfx != null) {
                    Trail trail = (Trail) vfx;
                    // Each VFX sits drawOrderOffset above this entity, plus a fraction from
                    // randomIntInRange(10, 99) / 100. Example: drawOrder 5.03 and offset 2 with a
                    // draw of 47 give 7.5.
                    trail.drawOrder = drawOrder + drawOrderOffset;
                    trail.drawOrder += PlatformService.randomIntInRange(10, 99) / 100.0f;
                }

            } else if (vfxData.particleEffectName != null) {
                if (spineEvent.boneRotation) {
                    rot += 90;
                }

                vfx = VFXData.spawnAtPoint(vfxData, this.position, false, -1, rot, bone.getWorldScaleX(), false, this, true, bone);
                if (vfx != null) {
                    ParticleFX particleEffect = (ParticleFX) vfx;
                    // With boneBound, the particle is updated once with the computed rotation
                    // right after spawning.
                    if (spineEvent.boneBound) {
                        particleEffect.updateAnimation(rot);
                    }

                    // The particle effect removes itself when finished, and only particle effects
                    // reach the vfxCreated hook.
                    particleEffect.markRemoveOnComplete();

                    particleEffect.drawOrder = drawOrder + drawOrderOffset;
                    particleEffect.drawOrder += PlatformService.randomIntInRange(10, 99) / 100.0f;//Adding small number in fraction to manipulate draw order within .1
                    vfxCreated(particleEffect);
                }

            } else if (vfxData.additiveVfxId != 0) {
                vfx = VFXData.spawnAtPoint(vfxData, this.position, false, loopCount, rot, bone.getWorldScaleX(), false, this, true, bone);
                if (vfx != null) {
                    vfx.drawOrder = drawOrder + drawOrderOffset;
                    vfx.drawOrder += PlatformService.randomIntInRange(10, 99) / 100.0f;
                }

            } else if (vfxData.vfxId != 0) {
                vfx = VFXData.spawnAtPoint(vfxData, this.position, false, loopCount, rot, bone.getWorldScaleX(), false, this, true, bone);
                if (vfx != null) {
                    vfx.drawOrder = drawOrder + drawOrderOffset;
                    vfx.drawOrder += PlatformService.randomIntInRange(10, 99) / 100.0f;
                }

            } else if (vfxData.spriteName != null) {
                // Unlike the other kinds, a sprite is spawned with false as the ninth argument.
                vfx = VFXData.spawnAtPoint(vfxData, this.position, false, loopCount, rot, bone.getWorldScaleX(), false, this, false, bone);
                if (vfx != null) {
                    vfx.drawOrder = drawOrder + drawOrderOffset;
                    vfx.drawOrder += PlatformService.randomIntInRange(10, 99) / 100.0f;
                }

            }
            if (vfx != null) {
                //Stop the vfx previously spawned by the same event on the same bone
                Entity previousVfx = vfxFromSpineEventsTable.get(vfxEventName + "/" + boneName);
                if (previousVfx != null) {
                    // ID 354 is cast to ParticleFX and only stops emitting before it removes
                    // itself. ID 360 is cast to Trail and only stops emitting. Any other entity is
                    // flagged for removal.
                    switch (previousVfx.ID) {
                        case 354:
                            ParticleFX fx = (ParticleFX) previousVfx;
                            fx.stopEmission();
                            fx.markRemoveOnComplete();
                            break;
                        case 360:
                            Trail trail = (Trail) previousVfx;
                            trail.stopEmission();

                            break;
                        default:
                            previousVfx.setRemove(true);
                            break;
                    }
                }

                // Stored after the previous entry is ended, so the table holds the newest VFX for
                // this key.
                vfxFromSpineEventsTable.put(vfxEventName + "/" + boneName, vfx);

                if (slot != null) {
                    addSlotChild(slot, vfx);
                }
                AfterDieVFXTriggered = true;
            }
            return;
        }

        // With Game.softStopParticles, an ID 354 entry only stops emitting, and everything else is
        // flagged for removal. The table entry itself stays.
        if (spineEvent != null && spineEvent.command == SpineEventData.Command.STOP_VFX
                && animation != null && animation.spineSkeleton != null) {
            Debug.print("Received Particle Stop Event: " + this + ": " + eventName);
            Entity vfx = vfxFromSpineEventsTable.get(spineEvent.vfxName + "/" + spineEvent.attachName);
            if (vfx != null) {
                if (vfx.ID == 354 && Game.softStopParticles) {
                    ((ParticleFX) vfx).stopEmission();
                } else {
                    vfx.setRemove(true);
                }
            }
        }

    }

    public void vfxCreated(ParticleFX particleEffect) {

    }

    /**
     * For each axis, an absent attribute gives false and "true" or "false" in any case sets that
     * value. Any other text leaves the field as it was.
     */
    public void setSpawnPosition(EntityMapInfo entityMapInfo) {
        String inherit = entityMapInfo.attributes.getOrDefault("spawnAtPlayerX", null);
        if (inherit == null) {
            this.SpawnAtPlayerX = false;
        } else if (inherit.equalsIgnoreCase("true")) {
            this.SpawnAtPlayerX = true;
        } else if (inherit.equalsIgnoreCase("false")) {
            this.SpawnAtPlayerX = false;
        }

        inherit = entityMapInfo.attributes.getOrDefault("spawnAtPlayerY", null);
        if (inherit == null) {
            this.SpawnAtPlayerY = false;
        } else if (inherit.equalsIgnoreCase("true")) {
            this.SpawnAtPlayerY = true;
        } else if (inherit.equalsIgnoreCase("false")) {
            this.SpawnAtPlayerY = false;
        }
    }

    /**
     * An absent attribute gives false, and "false" disables following. "true" in any case enables
     * following and reads followPlayerXLerp, falling back to 0.5 when that is absent or not a
     * float. Any other text changes nothing.
     */
    public void setFollowPlayerX(EntityMapInfo entityMapInfo) {
        String inherit = entityMapInfo.attributes.getOrDefault("followPlayerX", null);
        if (inherit == null) {
            this.FollowPlayerX = false;
        } else if (inherit.equalsIgnoreCase("true")) {
            this.FollowPlayerX = true;
            inherit = entityMapInfo.attributes.getOrDefault("followPlayerXLerp", null);
            if (inherit != null) {
                try {
                    float f = Float.parseFloat(inherit);
                    FollowPlayerXLerp = f;
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    FollowPlayerXLerp = 0.5f;
                }
            } else {
                FollowPlayerXLerp = 0.5f;
            }

        } else if (inherit.equalsIgnoreCase("false")) {
            this.FollowPlayerX = false;
        }
    }


    /**
     * Listeners are told in registration order, after onCreate.
     */
    public final void notifyLifecycleCreated() {
        for (int i = 0; i < listenerList.size(); i++) {
            listenerList.get(i).onEntityCreated(this);
        }
    }

    /**
     * Listeners are cleared after notification, so they must register again if the entity is
     * created again.
     */
    public final void notifyLifecycleDestroyed() {
        for (int i = 0; i < listenerList.size(); i++) {
            listenerList.get(i).onEntityDestroyed(this);
        }
        listenerList.clear();
    }

    public void onCinematicTimeLineApplied(CinematicTimeLine cinematicTimeLine, float frame, Cinematic cinematic) {

    }


    /**
     * The attribute holds "eventKey-switchName" pairs separated by commas, with "---" meaning
     * none. For example, "open-door1,close-door2" maps "open" to the entity named door1 and
     * "close" to door2. The name is the text between the first and second hyphen. A name not yet
     * in entityByName stores null, which activateSwitchFromEvent skips.
     */
    public final void linkSwitchesToAnimEvents() {
        if (entityMapInfo == null || entityMapInfo.attributes == null)
            return;
        String switchesToActivate = entityMapInfo.attributes.getOrDefault("switchToActivate", "---");

        if (!switchesToActivate.equals("---")) {
            String entries[] = switchesToActivate.split(",");
            for (String entry : entries) {
                String data[] = entry.split("-");
                Switch_v2 switchToActivate = (Switch_v2) PolygonMap.entityByName.get(data[1]);
                switchesToActivateOnAnimEvent.put(data[0], switchToActivate);
            }
        }
    }


    /**
     * Same format as switchToActivate, read from "bulletSpawnerToActivate" and stored in
     * bulletSpawnerToActivateOnAnimEvent.
     */
    public final void linkBulletSpawnersToAnimEvents() {
        if (entityMapInfo == null || entityMapInfo.attributes == null)
            return;
        String bulletSpawnerToActivate = entityMapInfo.attributes.getOrDefault("bulletSpawnerToActivate", "---");

        if (!bulletSpawnerToActivate.equals("---")) {
            String entries[] = bulletSpawnerToActivate.split(",");
            for (String entry : entries) {
                String data[] = entry.split("-");
                BulletSpawner bulletSpawnerToActivateOnEvent = (BulletSpawner) PolygonMap.entityByName.get(data[1]);
                bulletSpawnerToActivateOnAnimEvent.put(data[0], bulletSpawnerToActivateOnEvent);
            }
        }
    }

    /**
     * Captures baseDrawOrder before the first setDrawOrderAccToBottom adds to it. The later steps
     * look up other entities by name, so they only find entities already in
     * PolygonMap.entityByName. Bounds are updated after the parent bone is known, and the feet
     * bone search runs last.
     */
    public final void createdAllObjects() {
        baseDrawOrder = drawOrder;
        Debug.print("onCreatedAllObjects call for: " + this);
        onCreatedAllObjects();
        linkSwitchesToAnimEvents();
        linkBulletSpawnersToAnimEvents();
        resolveParentBone();
        updateObjectBounds();
        searchForFootBone();
    }

    /**
     * Looks for a bone named "feet". feetBone is null when the skeleton has none, and
     * setDrawOrderAccToBottom then falls back to the bottom bound.
     */
    public void searchForFootBone() {
        if (this.animation != null && animation.spineSkeleton != null) {
            feetBone = animation.spineSkeleton.skeleton.findBone("feet");
        }
    }

    /**
     * Splits the attribute on "|" and resolves each name. Any exception is printed, and the rest
     * of the lookup is skipped.
     */
    public void onCreatedAllObjects() {
        if(entityMapInfo!=null ){
            DictionaryKeyValue<String, String>parameters = entityMapInfo.attributes;
            if(parameters!=null) {
                try {
                    String entityNamesToDraw = parameters.get("entitiesToDrawForTuts");
                    if (entityNamesToDraw != null) {
                        String[] names = Utility.splitString(entityNamesToDraw, "\\|");
                        tutsEntitiesToDraw = new Entity[names.length];
                        for (int j = 0; j < names.length; j++) {
                            tutsEntitiesToDraw[j] = (Entity) PolygonMap.entityByName.get(names[j]);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Builds a parachute from a copy of this entity's map info, with a random name "parachute.N"
     * where N comes from randomIntInRange(111, 555). This entity's "parent" attribute is pointed
     * at the parachute. The parachute drops the copied "parent" and gets "activeWithChild" set to
     * this entity's name. Gravity and max downward velocity are copied only when non-zero. The
     * parachute adopts this entity, loses its game object and is added to the map.
     */
    public void createParachuteObject() {
        float parachuteGravity = Float.parseFloat(entityMapInfo.attributes.getOrDefault("parachuteGravity", "0"));
        float parachuteMaxDownwardVelocity = Float.parseFloat(entityMapInfo.attributes.getOrDefault("parachuteMaxDownwardVelocity", "0"));

        EntityMapInfo parachuteInfo = new EntityMapInfo(entityMapInfo);
        String parachuteName = parachuteInfo.name = "parachute." + PlatformService.randomIntInRange(111, 555);
        entityMapInfo.attributes.put("parent", parachuteName);
        parachuteInfo.attributes.put("activeWithChild", entityMapInfo.name);
        parachuteInfo.attributes.remove("parent");

        if (parachuteGravity != 0) {
            parachuteInfo.attributes.put("gravity", "" + parachuteGravity);
        }
        if (parachuteMaxDownwardVelocity != 0) {
            parachuteInfo.attributes.put("maxDownwardVelocity", "" + parachuteMaxDownwardVelocity);
        }

        //Parachute is drawn just behind this entity
        parachuteInfo.position = new float[]{position.x, position.y, drawOrder - 1};

        Entity parachute = new Parachute(parachuteInfo);
        parachute.addChild(this);
        parachute.gameObject = null;

        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), parachute, entityMapInfo.name, entityMapInfo.attributes);
    }

    public void turnOffSpineVFXCreation() {
        createVFXFromSpine = false;
    }

    public void turnOnSpineVFXCreation() {
        createVFXFromSpine = true;
    }

    /**
     * Strict comparisons, so a position exactly on an edge counts as outside. The test expects the
     * rect's bottom value to be below its top.
     */
    public boolean isPositionInsideRect(Rect r) {
        return position.x > r.getLeft() && position.x < r.getRight()
                && position.y > r.getBottom() && position.y < r.getTop();
    }

    /**
     * Sets both values, so the entity starts at full HP.
     */
    public void setHPFromSwitch(float n) {
        maxHP = n;
        currentHP = n;
    }

    /**
     * Reads the four tint components in order as red, green, blue and alpha, and replaces the
     * Color object.
     */
    public void setTintFromMapInfo(EntityMapInfo entityMapInfo) {
        tintColor = new Color(entityMapInfo.tint[0], entityMapInfo.tint[1], entityMapInfo.tint[2], entityMapInfo.tint[3]);
    }

    /**
     * Without a "parent" key, the previous name is kept.
     */
    public void setParentName(DictionaryKeyValue<String, String> parameters) {
        if (parameters.containsKey("parent"))
            parentNameFromMap = parameters.get("parent");
    }

    /**
     * Returns null without "showHPBar"; otherwise its value is passed on as the bar's name.
     * "bossBar" must be exactly "true" to fill the bar. "fadeOutBar" hides a full bar unless it is
     * set to something other than "true".
     */
    public HealthBar getHealthBar(EntityMapInfo entityMapInfo) {
        if (entityMapInfo.attributes.containsKey("showHPBar")) {
            HealthBar healthBar = new HealthBar(this, entityMapInfo.attributes.get("showHPBar"), this.position);
            if (entityMapInfo.attributes.getOrDefault("bossBar", "false").equals("true"))
                healthBar.isFilled = true;

            if (entityMapInfo.attributes.getOrDefault("fadeOutBar", "true").equals("true"))
                healthBar.hideWhenFull = true;
            return healthBar;
        }
        return null;
    }

    /**
     * Replaces the Point instead of writing into it, so any object still holding the previous
     * Point keeps the old one.
     */
    public void setPosition(float[] position) {
        this.position = new Point(position);
    }

    /**
     * Without "pathType" the text defaults to "loop". Like any unrecognised text, that assigns
     * nothing and leaves this.pathType as it was (0 on a new entity).
     */
    public final void setPathTypeFromMapInfo(EntityMapInfo entityMapInfo) {
        shouldSnapOnEdgeVertex = entityMapInfo.attributes.containsKey("snapToEdge");

        String pathType = "loop";
        if (entityMapInfo.attributes.containsKey("pathType"))
            pathType = entityMapInfo.attributes.get("pathType");

        if (pathType.equalsIgnoreCase("pingPong"))
            this.pathType = 1;
        else if (pathType.equalsIgnoreCase("once"))
            this.pathType = 2;
    }

    /**
     * The base version ignores the camera and uses maxVolume.
     */
    public void setVolumeRelativeToCamera() {
        volume = maxVolume;
    }

    /**
     * maxVolume keeps its value without the attribute. useVolumeScaling is true unless the
     * attribute is present and not "true".
     */
    public void setVolumeAttribute(EntityMapInfo entityMapInfo) {
        maxVolume = entityMapInfo.attributes.containsKey("maxVolume") ? Float.parseFloat(entityMapInfo.attributes.get("maxVolume")) : maxVolume;
        useVolumeScaling = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("useVolumeScaling", "true"));
    }

    /**
     * Called on every updateEntity; volume only changes when CameraController reports
     * camera-relative volume.
     */
    public void setVolume() {
        boolean isCameraRelative = CameraController.isVolumeRelative();

        if (isCameraRelative) {
            setVolumeRelativeToCamera();
        }
    }

    public void saveOldParameters() {
        oldX = position.x;
        oldY = position.y;
        oldRotation = rotation;
    }

    /**
     * Besides storing the step, each call advances the Spine skeleton by it again.
     */
    public void setDeltaTime(float deltaTime) {
        this.deltaTime = deltaTime;
        if (animation != null && animation.spineSkeleton != null) {
            animation.spineSkeleton.advance(deltaTime);
        }
    }

    /**
     * The y source, in priority order, is the object bottom's position, then the feet bone's world
     * y, then the own bottom bound. Example: baseDrawOrder 5.03 with feet at y 420 gives 5.03 +
     * 0.42 = 5.45, so within one depth, a greater y gives a higher order.
     */
    public void setDrawOrderAccToBottom() {
        float y = bottom;


        if (objectBottomForDrawOrder != null) {
            y = objectBottomForDrawOrder.position.y;
        } else if (feetBone != null) {
            y = feetBone.getWorldY();
        }

        drawOrder = baseDrawOrder + y / 1000f;
    }

    /**
     * Reverses the current timelines only while a cinematic plays, then always runs the
     * cinematicReversed hook.
     */
    public final void onCinematicReversed(Cinematic cinematic) {
        if (isCinematicPlaying) {
            currentEntityTimeLineManager.onReversed();
        }

        cinematicReversed(cinematic);
    }

    public void cinematicReversed(Cinematic cinematic) {

    }

    /**
     * A different cinematic still attached to this entity is deactivated first. The manager is
     * fetched from entityTimeLineManagerCollection by the cinematic's UID, so addCinematicData
     * must have registered it, or start() fails on null.
     */
    public final void onCinematicStarted(Cinematic cinematic) {
        if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.cinematic.UID != cinematic.UID) {
            Debug.print("Deactivating Cinematic: " + currentEntityTimeLineManager.cinematic + " in  " + this + " because of: " + cinematic.name);
            currentEntityTimeLineManager.cinematic.deactivate();
        }
        currentEntityTimeLineManager = entityTimeLineManagerCollection.get(cinematic.getUID());

        isCinematicPlaying = true;
        currentEntityTimeLineManager.start();

        onCinematicStartEvent(cinematic);
    }

    /**
     * A finish from a cinematic other than the current one is ignored, so a deactivated cinematic
     * does not end the new one's playback.
     */
    public final void onCinematicFinished(Cinematic cinematic) {
        if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.cinematic.UID == cinematic.UID) {
            currentEntityTimeLineManager = null;
            isCinematicPlaying = false;

            onCinematicFinishEvent(cinematic);
        }
    }

    /**
     * Only valid while a cinematic plays, since it reads currentEntityTimeLineManager.cinematic.
     */
    public final void onCinematicAction(String eventFunctionName, String[] params) {
        Debug.print("Cinematic Event in " + name + " action " + eventFunctionName);

        onCinematicEvent(eventFunctionName, params, currentEntityTimeLineManager.cinematic);
    }

    public void showTimelineVFX(boolean flag) {
        showTimelineVFX = flag;
    }

    /**
     * Keeps the result in isInsideSoundRect for later reads.
     */
    public boolean areObjectBoundsInsideRect_forSound(Rect r) {
        isInsideSoundRect = areObjectBoundsInsideRect(r);
        return isInsideSoundRect;
    }

    public void setFacing(int var) {

    }

    /**
     * Overlap test against a game object's bounds using strict comparisons, so touching edges do
     * not count.
     */
    public boolean areaBoundsInside(GameObject gameObject) {
        return this.top < gameObject.bottom && this.bottom > gameObject.top && this.left < gameObject.right && this.right > gameObject.left;
    }

    /**
     * Walks up the parent chain until it reaches a parent with ID -1. With A as the parent of B,
     * B.addChild(A) calls B.isAncestor(A), finds that B.parent equals A and returns true. addChild
     * then refuses, so no loop forms.
     */
    public boolean isAncestor(Entity newChild) {
        if (parent.ID == -1) return false;
        if (parent.equals(newChild)) {
            Debug.print("CAN NOT ADD CHILD : CHILD IS PARENT  ", (short) 2);
            return true;
        }

        return parent.isAncestor(newChild);
    }

    /**
     * Only runs while parentBone is unset, the parent has an animation and the map names a
     * "parentBone". A bone absent from the parent's skeleton throws RuntimeException.
     */
    public final void resolveParentBone() {

        //If is null yet and parent has a animation
        if (parentBone == null && parent.animation != null) {
            //Attempting to find Parent Bone

            if (entityMapInfo != null && entityMapInfo.attributes != null && entityMapInfo.attributes.containsKey("parentBone")) {
                String parentBoneName = String.valueOf(entityMapInfo.attributes.get("parentBone"));
                parentBone = parent.animation.spineSkeleton.skeleton.findBone(parentBoneName);

                if (parentBone == null) {
                    throw new RuntimeException("Parent Bone not found: " + parentBoneName + " in parent: " + parent);
                }
            }
        }
    }

    public void setCinematicUpdateType(int newCinematicUpdateType) {
        cinematicUpdateType = newCinematicUpdateType;
    }

    /**
     * An absent attribute gives -1. "updateAnimationAndCollision" and "updatePhysics", in any
     * case, pick the two constants, and other text leaves the value unchanged.
     */
    public void setCinematicUpdateType(EntityMapInfo entityMapInfo) {
        String updateType = entityMapInfo.attributes.getOrDefault("cinematicUpdateType", null);
        if (updateType == null) {
            setCinematicUpdateType(-1);
        } else if (updateType.equalsIgnoreCase("updateAnimationAndCollision")) {
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION);
        } else if (updateType.equalsIgnoreCase("updatePhysics")) {
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC);
        }
    }

    /**
     * Sets the blend function on every paint, so one entity's mode does not carry over to the
     * next. ID 9997 uses GL_DST_COLOR, GL_ONE, which adds the source colour scaled by what is
     * already drawn; all others use normal alpha blending. With Debug.showGameObjectsOnly on, only
     * entities without a game object that are not VFX, AdditiveVFX or ParticleFX are painted.
     */
    public void paintFromSlot(PolygonSpriteBatch g, Point cameraPoint) {
        if (this.ID == 9997) {
            g.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
        } else {
            g.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }

        if (!Debug.showGameObjectsOnly || (this.gameObject == null && !(this instanceof VFX) && !(this instanceof AdditiveVFX) && !(this instanceof ParticleFX))) {
            paint(g, cameraPoint);
        }
    }

    public abstract void delayedUpdate();

    public void checkForPowerUp() {

    }

    public void givePowerUp() {

    }

    /**
     * Returned as a float, though it is stored as an int.
     */
    public float getDelayedUpdateFactor() {
        return delayedUpdateFactor;
    }


    /**
     * With 3, delayedUpdate runs on the 3rd, 6th and 9th updateEntity calls and so on, since
     * updateCounter counts up to the factor and then resets to 0.
     */
    public void callDelayedUpdateEvery(int delayedUpdateFactor) {
        this.delayedUpdateFactor = delayedUpdateFactor;
    }

    /**
     * A selected entity is frozen entirely. The old transform is saved first so updateChildren can
     * pass this frame's movement to children. Children, health bars and draw order are updated
     * after the entity has moved, and the power-up check comes last.
     */
    public final void updateEntity() {
        if(isSelected) return;

        saveOldParameters();
        setVolume();

        if (isCinematicPlaying) {
            cinematicUpdateEntity();
        } else {
            update();
        }

        updateCounter++;
        if (updateCounter == delayedUpdateFactor) {
            updateCounter = 0;
            delayedUpdate();
        }

        updateChildren();
        updateHealthBars();
        setDrawOrderAccToBottom();
        checkForPowerUp();
    }

    /**
     * Timelines update first, and cinematicUpdateType then decides whether animation and
     * collision, or the full update(), run as well. When no timeline manager is current, only the
     * before hook runs.
     */
    public final void cinematicUpdateEntity() {
        updateBeforeCinematicTimeLineUpdate();
        if (currentEntityTimeLineManager != null) {
            currentEntityTimeLineManager.updateTimeLines();

            if (cinematicUpdateType == CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION) {
                if (animation != null) {
                    animation.update();
                }
                if (gameObject != null && gameObject.collision != null) {
                    gameObject.collision.update();
                }
            } else if (cinematicUpdateType == CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC) {
                update();
            }
            updateAfterCinematicTimeLineUpdate();
        }
    }

    /**
     * Adds the parent's translation, then takes the position from Utility.interpolateX/Y, given
     * the parent's position and the sine and cosine of its rotation change. It updates grid cells
     * when there is a map and a game object, and passes its own movement on to its children.
     * saveOldParameters runs first so that movement is measured from the position before this
     * call.
     */
    public void updateFromParent(float dX, float dY, float dR, float sin, float cos) {
        saveOldParameters();
        position.x += dX;
        position.y += dY;
        float x = Utility.interpolateX(parent.position.x, parent.position.y, position.x, position.y, sin, cos);
        float y = Utility.interpolateY(parent.position.x, parent.position.y, position.x, position.y, sin, cos);

        position.x += (x - position.x);
        position.y += (y - position.y);

        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().grid.updateEntityCells(this);
        }


        updateChildren();
    }

    /**
     * Returns early when the entity did not move or turn, and computes sine and cosine once for
     * all children. Example: moving from (10, 0) to (13, 4) with no turn sends dX 3, dY 4, dR 0,
     * sin 0 and cos 1 to each child.
     */
    public void updateChildren() {
        if (childrenList == null) return;

        //If the parent has moved, its children must move
        float dX = position.x - oldX;
        float dY = position.y - oldY;
        float dR = rotation - oldRotation;

        if (dX == 0 && dR == 0 && dY == 0) return;
        float sin = Utility.sinDegrees(dR);
        float cos = Utility.cosDegrees(dR);


        for (int i = 0; i < childrenList.size(); i++) {
            childrenList.get(i).updateFromParent(dX, dY, dR, sin, cos);
        }
    }

    /**
     * Refuses a child that is already an ancestor. A child with a real parent is detached first,
     * so it is in only one parent's list. Adding the same child twice just removes and re-appends
     * it.
     */
    public void addChild(Entity newChild) {

        if (isAncestor(newChild)) return;

        if (childrenList == null) {
            childrenList = new ArrayList<Entity>();
            childrenName = new ArrayList<String>();
        }

        if (newChild.parent != null && newChild.parent.ID != -1) {
            newChild.breakFromParent();
        }

        childrenList.add(newChild);
        childrenName.add(newChild.name);

        newChild.parent = this;
    }

    public void addChildren(ArrayList<Entity> childrenList) {
        for (int i = 0; i < childrenList.size(); i++) {
            addChild(childrenList.get(i));
        }
    }

    /**
     * Also makes this entity the manager's owner; a second manager for the same cinematic ID
     * replaces the first.
     */
    public void addCinematicData(int cinematicID, EntityTimeLineManager entityTimeLineManager) {
        entityTimeLineManager.setOwner(this);
        entityTimeLineManagerCollection.put(cinematicID, entityTimeLineManager);
    }

    /**
     * Each cinematic drops this entity, and the entry is removed through the iterator during the
     * walk. Afterwards no cinematic is current.
     */
    public void removeFromCinematicTimeLines() {
        Iterator iterator = entityTimeLineManagerCollection.keyIterator();
        while (iterator.hasNext()) {
            EntityTimeLineManager entityTimeLineManager = entityTimeLineManagerCollection.get((Integer) iterator.next());
            entityTimeLineManager.cinematic.removeEntity(this);
            iterator.remove();
        }

        if(currentEntityTimeLineManager!=null){
            isCinematicPlaying = false;
            currentEntityTimeLineManager=null;
        }
    }

    /**
     * Leaves the current real parent, then joins the parent named in parentNameFromMap.
     */
    public final void reattachToParent() {
        if (parent.ID != -1) {
            parent.removeChild(this); //Removing from parent's entity list
        }
        attachToNamedParent();
    }

    /**
     * An unknown or null name gives the InvalidEntity instance, which then receives this entity
     * through addChild.
     */
    public final void attachToNamedParent() {
        parent = (Entity) PolygonMap.entityByName.getOrDefault(parentNameFromMap, InvalidEntity.getInstance());
        parent.addChild(this);
    }

    public void addSlotChild(Slot slot, Entity newSlotChild) {
        // spine-libgdx 4.0 slots hold no child entities: the link is kept in slotParent only.
        // slotParent is recorded so destroy can detach the entity from the slot again.
        newSlotChild.slotParent = slot;
    }

    public void disconnectFromSlotParent() {
        if (slotParent != null) {
            // (spine-libgdx 4.0 slots hold no child entities.)
            slotParent = null;
        }
    }

    public void updateObjectBounds() {

    }

    /**
     * The entity's own bar wins; without one, a view slot owned by this UID is updated. Slots are
     * then released if the entity has died.
     */
    public final void updateHealthBars() {
        if (healthBar != null) {
            healthBar.update();
        } else if (ViewGameplay.healthBar1 != null && ViewGameplay.healthBar1.owner.UID == this.UID) {
            ViewGameplay.healthBar1.update();
        } else if (ViewGameplay.healthBar2 != null && ViewGameplay.healthBar2.owner.UID == this.UID) {
            ViewGameplay.healthBar2.update();
        }
        clearDeadHealthBars();
    }

    /**
     * Stores a copy, so later changes to p do not move the target. Needs the list created by the
     * map-info constructor.
     */
    public void addWaitressTargetPosition(Point p) {
        waitressTargetPositionArrayList.add(new Point(p));
    }

    private ArrayList<Point> waitressTargetPositionArrayList;

    /**
     * Linear scan for the target nearest the player. Ties keep the earlier point, and no targets
     * (or a null list) give null. The start value is about 2.147e9, so targets farther than that
     * are never picked.
     */
    public Point getClosestToPlayerWaitressDestPoint() {
        Point player = ViewGameplay.getPlayer().position;

        float shortest = 2.1474836E9f;
        Point closestDest = null;
        for (int i = 0; waitressTargetPositionArrayList != null && i < waitressTargetPositionArrayList.size(); i++) {
            Point targetP = waitressTargetPositionArrayList.get(i);
            float dist = Utility.distance(targetP, player);
            if (dist < shortest) {
                shortest = dist;
                closestDest = targetP;
            }
        }
        return closestDest;
    }

    /**
     * The integer depth and the UID are joined as text. Depth 5.7 with UID 3 gives "5.03", and UID
     * 12 gives "5.012". Depth -2.5 gives "-2.03", since the cast drops the fraction toward zero.
     */
    public void initDrawOrder() {
        //integer part from the map depth, fraction from the UID keeps draw orders unique
        this.drawOrder = Float.parseFloat((int) (entityMapInfo.position[2]) + ".0" + UID);
    }

    //bubbles
    public void createBubblesObj() {
    }

    public void resetAnimations() {
    }

    /**
     * Leaving the "once" type (2) restarts the path, which then needs pathWay to be set.
     */
    public void changePathType(final int type) {
        int oldPathType = pathType;
        pathType = type;

        if (oldPathType == 2) {
            pathWay.restart();
        }
    }

    public PolygonFace[] getFaces() {
        return null;
    }

    /**
     * Gives "[ClassName :: name]", which the log and error messages in this class use.
     */
    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + " :: " + name + "]";
    }

    /**
     * "positionY" stores the negated value, so 100 gives y -100. "reset" with -999 returns before
     * anything else. Every other case, including unknown attribute names, ends by calling
     * onSwitchEvent.
     */
    public final void entitySwitchEvent(Switch_v2 swtch, String string, float val) {
        if (string.equalsIgnoreCase("positionX")) {
            this.position.x = val;
        } else if (string.equalsIgnoreCase("positionY")) {
            this.position.y = -val;
        } else if (string.equalsIgnoreCase("reset")) {
            //-999 skips the reset and the switch event callback
            if (val == -999) {
                return;
            }
            reset();
        } else if (string.equalsIgnoreCase("HP")) {
            setHPFromSwitch(val);
        }
        onSwitchEvent(swtch, string, val);
    }

    /**
     * Only unknown attribute names reach onSwitchEvent. "changePathType" maps "loop" to 0, "once"
     * to 2 and any other text to 1. "hpBarVisible" acts only on "true", moving a bar whose type is
     * not ON_ENTITY to the view.
     */
    public final void entitySwitchEvent(Switch_v2 swtch, String string, String val) {
        switch (string) {
            case "changePath":
                PathWay.setPathFromName(this, val, -1);
                break;
            case "changeDirection":
                this.pathWay.changeDirection(val);
                break;
            case "setParent":
                Entity parent = (Entity) PolygonMap.entityByName.get(val);
                parent.addChild(this);
                break;
            case "breakFromParent":
                breakFromParent();
                break;
            case "changePathType":
                switch (val) {
                    case "loop":
                        changePathType(0);
                        break;
                    case "once":
                        changePathType(2);
                        break;
                    default:
                        changePathType(1);
                        break;
                }
                break;
            case "setChild":
                Entity childEntity = (Entity) PolygonMap.entityByName.get(val);
                addChild(childEntity);
                break;
            case "hpBarVisible":
                switch (val) {
                    case "true":
                        if (healthBar != null && healthBar.barType != Constants.SHOW_HP_BAR.ON_ENTITY)
                            detachHealthBarToView();
                        break;
                }
                break;
            default:
                onSwitchEvent(swtch, string, val);
                break;

        }
    }
}
