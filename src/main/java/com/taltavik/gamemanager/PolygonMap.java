/*
 * Turns map files into a running level: it parses property blocks from text or binary map files,
 * builds decorations, lights, paths, colliders and (through a creator callback) game objects from
 * them, indexes them in a spatial Grid, and then drives each frame's update, culling and painting.
 * Loading runs load, loadEntityDefinitions, initialize, createEntitiesFromList with createEntity
 * for each block, and buildGrid; createAllObjects, which ends in loadEntrySkeleton, completes
 * setup once every entity exists. Each update rebuilds camera-based rectangles and cell id arrays
 * held in static fields, updates, sleeps or removes entities, and fills the draw lists that paint
 * consumes. Every query reads the grid, and the enemy queries also need the cell arrays from a
 * prior update. releaseStatics and dispose free what loading built.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraRect;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationAnimationMoving;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.gamemanager.decorations.DecorationTimelineFX;
import com.taltavik.gamemanager.decorations.DecorationTimelineFXMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.WaveManagerSpawnPoint;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.cafe.CafeChair;
import com.taltavik.newgameproject.cafe.CafeFoodContainer;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.ludo.ScreenPoint;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.GUIDecoImages;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.customDecorations.DecoAnimCharacterSkin;
import com.taltavik.newgameproject.menu.customDecorations.DecoAnimPlayerClip;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImagePlayerInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImageRecommendedGun;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImageSelectionPanel;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextCrateCost;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextCrateNumber;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextInGameRank;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextItemInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextLootCrateRemainingTime;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextPlayerInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextPlayerStaminaNum;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextRCOfSelectedItem;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextStaminaCompletionTime;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextStaminaStatus;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextUnlockInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextWeaponParts;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.menu.customDecorations.LevelSelectAreaImage;
import com.taltavik.newgameproject.menu.customDecorations.LowGadgetIndicator;
import com.taltavik.newgameproject.menu.customDecorations.VeryLowIndicator;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarUpgradable;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.BinaryFileReader;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.FileReader;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.StringFileReader;

import java.util.Collections;
import java.util.Set;

/**
 * Holds one map at a time; createInstance stores it in the static instance field that other
 * classes read through getInstance. Static fields such as the name dictionaries, the five culling
 * rectangles and the cell id arrays are replaced on each load by initCollections and on each frame
 * by update, and they outlive the instance until releaseStatics or resetStatics clears them.
 */
public class PolygonMap {
    /**
     * Name lookup filled by the create methods (moving decoration polygons are not added);
     * buildGrid hands it to ChildParentManager.setupChildParents to link children to parents, and
     * releaseStatics deallocates every entry.
     */
    public static DictionaryKeyValue<String, Entity> entityByName;
    public static DictionaryKeyValue extraEntityMap;
    /**
     * Waves by name; createAllObjects calls createdAllObjects on each one and buildGrid passes the
     * dictionary to WaveManager.linkWaves.
     */
    public static DictionaryKeyValue<String, Wave> waveByName;
    /**
     * Passed to Wave.linkGameObjects and to ChildParentManager.setupChildParents in buildGrid,
     * while gameObjectByNameSecond goes to WaveManager.linkGameObjects instead.
     */
    public static DictionaryKeyValue<String, GameObject> gameObjectByName;
    public static DictionaryKeyValue<String, GameObject> gameObjectByNameSecond;
    /**
     * Culling rectangles rebuilt from the camera at the start of every update: updateRect decides
     * which entities update and paintRect which are drawn; objectRemoveRect, bulletRemoveRect and
     * soundRect are computed there as well and, in this class, read only by the debug painting in
     * paint.
     */
    public static Rect updateRect;
    public static Rect soundRect;
    public static Rect objectRemoveRect;
    public static Rect bulletRemoveRect;
    public static Rect paintRect;
    /**
     * Message of the most recent exception caught by loadEntityDefinitions, loadFont or
     * loadBitmap; resetStatics clears it, but a later success does not, so it can describe an
     * earlier failure.
     */
    public static String lastErrorMessage;
    /**
     * Grid cell ids refreshed at the start of each update: visibleCellIds from
     * grid.getVisibleCells, cameraCellIds around updateRect's centre and paintCellIds around
     * paintRect's centre. They stay null until the first update, so getEntitiesInCamera and the
     * other enemy queries must not run before it.
     */
    public static int[] visibleCellIds;
    public static int[] cameraCellIds;
    public static int[] paintCellIds;
    public static GUIButtonAbstract guiButton;
    public static ArrayList<GUIDataBarUpgradable> guiDataBars;
    /**
     * Added to screen coordinates in findButtonAt before hit testing; resetStatics restores its
     * fixed starting value.
     */
    public static Point cameraOffset;
    public static PolygonMap instance;
    /**
     * Table-formation skeleton kept by loadEntrySkeleton, with spineCollision built from its
     * bones; releaseStatics disposes both.
     */
    public static SpineSkeleton skeleton;
    public static CollisionSpine spineCollision;
    /**
     * Selects map-specific behaviour: with mapId 101 most decorations go to staticEntities,
     * additive objects may be added and update runs ParticleEffectManager instead of onMapLoaded;
     * with 102 load skips package and game-data loading.
     */
    public int mapId;
    public int frameCounter;
    /**
     * Size of drawList after the last update; global entities are not included.
     */
    public int lastEntityCount;
    /**
     * Combined size of drawList and globalDrawList taken at the start of the last paint.
     */
    public int drawnEntityCount;
    /**
     * Per-frame de-duplication table for drawList: slot UID % 10000 holds the UID once the entity
     * has been added and -1 when free, e.g. UID 10007 uses slot 7. buildGrid fills it with -1, and
     * update frees the slot of every visited entity and every static entity before they can be
     * added again.
     */
    public int[] entityUidTable;
    public Set pendingNames;
    /**
     * Same slot scheme as entityUidTable, used for globalDrawList and entities with isGlobalEntity
     * set.
     */
    public int[] globalUidTable;
    public Set pendingSet;
    /**
     * Collision dictionary of the last cell queried by the findPoly methods or hasSolidPolyAt;
     * each call overwrites it, and dispose deallocates the polygons it holds.
     */
    public DictionaryKeyValue cellPolygons;
    /**
     * Cleared at the start of each update and deallocated entry by entry in dispose.
     */
    public ArrayList<Entity> globalEntities;
    /**
     * Names recorded through registerName; createEntity does not consult this set.
     */
    public HashSet<String> usedNames;
    public HashSet uniqueEntities;
    public DictionaryKeyValue overlayByName;
    public ArrayList overlayList;
    /**
     * Read by createImageEntity: once true, images at depth 18 or more are skipped. load resets it
     * to false.
     */
    public boolean isLoaded;
    /**
     * Bitmaps by short name: packs from initialize are keyed by file name without folder and
     * ".png", and loadBitmap entries by the requested name without the map suffix, so both share
     * one namespace.
     */
    public DictionaryKeyValue<String, Bitmap> bitmapCache;
    /**
     * Fonts keyed by requested name and skeletons keyed by their path exactly as given; each is
     * loaded once per map and disposed in dispose.
     */
    public DictionaryKeyValue<String, GameFont> fontCache;
    public DictionaryKeyValue<String, SkeletonResources> skeletonCache;
    /**
     * Entities run by update each frame; they are walked through a wrapping Iterator whose remove
     * is used to unlink entities during the loop.
     */
    public LinkedList<Entity> entities;
    /**
     * findButtonAt casts every element to GUIButtonAbstract, so only buttons may be stored here.
     */
    public LinkedList gameObjects;
    /**
     * Every collider built by createPoly; buildGrid passes each to grid.addCollisionPoly,
     * isPointBlocked scans them all and paint draws them each frame.
     */
    public ArrayList<CollisionPoly> collisionPolys;
    public ArrayList<PathWay> pathList;
    /**
     * Game objects whose bounds and grid cells buildGrid initialises; update drops an entity's
     * gameObject from this list when that entity is removed.
     */
    public ArrayList<GameObject> gameObjectList;
    /**
     * Entities painted once by paintPendingEntities and then dropped; addPendingEntity keeps them
     * unique.
     */
    public ArrayList<Entity> pendingEntities;
    public ArrayList<Enemy> enemies;
    /**
     * Entities placed into the grid once by buildGrid (only those whose bounds lie inside
     * mapBounds) and drawn through the paint-cell pass of update; moving decorations are in
     * entities as well, so they also run in the main loop.
     */
    public ArrayList<Entity> staticEntities;
    /**
     * Scratch map for the cell pass of update: an entity held by several camera cells is updated
     * only once per frame, and the map is cleared right after that pass.
     */
    public DictionaryKeyValue<Integer, Object> updatedUids = new DictionaryKeyValue<Integer, Object>();
    /**
     * Per-frame lists rebuilt by update and read by paint: drawList is sorted by drawOrder,
     * globalDrawList keeps insertion order, and cachedPaintList is cleared each frame and drawn
     * with paintFromCache.
     */
    public ArrayList<Entity> drawList;
    public ArrayList<Entity> globalDrawList;
    public ArrayList<Entity> cachedPaintList;
    public DictionaryKeyValue<String, PathWay> pathWays;
    /**
     * Top-left corner of mapBounds once readMapInfo runs, (0, 0) before; paint passes it to every
     * entity as the drawing offset.
     */
    public Point mapOrigin;
    public Point cameraPoint;
    /**
     * Placeholder bounds from initCollections until MAPINFO is read; buildGrid sizes the grid from
     * it and leaves static entities outside it out of the grid, so a map without MAPINFO gets a
     * grid over the placeholder area.
     */
    public Rect mapBounds;
    /**
     * Attribute dictionary of the MAPINFO block; createEntitiesFromList reads levelType,
     * cashMultiplier and xpMultiplier from it.
     */
    public DictionaryKeyValue<String, Object> mapInfo = new DictionaryKeyValue<String, Object>();
    /**
     * Map paths after load strips a leading "/" and everything from the first "|".
     */
    public String[] mapFiles;
    /**
     * Fallback extension without dots, e.g. ".jpg" becomes "jpg", appended by loadBitmap when the
     * PNG path is neither packed nor present.
     */
    public String mapSuffix;
    /**
     * Folder inserted between a map's directory and the asset name by every load method here.
     */
    public String localeFolder;
    public Grid grid;
    public int drawLayer;
    public MessageQueue messageQueue;
    public ArrayList<GUIButtonScrollable> guiScrollButtons;
    /**
     * Blocks a re-entrant dispose while one is running.
     */
    public boolean isDisposed = false;
    /**
     * Counted up by updateGridCells for global entities and reset to 0 before each main update
     * loop.
     */
    public int globalEntityCounter = 0;

    public static PolygonMap getInstance() {
        return instance;
    }

    /**
     * Frees everything held statically in a fixed order: all bitmaps through Bitmap.disposeAll,
     * every entry of the four name dictionaries, the culling rectangles, GUI items, the table
     * skeleton and its collision, and finally the instance through dispose. Each field is set to
     * null afterwards, so a second call only repeats Bitmap.disposeAll.
     */
    public static void releaseStatics() {
        Bitmap.disposeAll();
        // Null values are skipped, and the dictionary is cleared only after the walk, so no entry
        // is removed while its key iterator is in use; the same pattern repeats for the other
        // dictionaries.
        if (entityByName != null) {
            Iterator<String> itr = entityByName.keyIterator();
            while (itr.hasNext()) {
                String key = itr.next();
                if (entityByName.get(key) != null) {
                    ((Entity) entityByName.get(key))._deallocateClass();
                }
            }
            entityByName.clear();
        }
        entityByName = null;
        if (waveByName != null) {
            Iterator<String> itr = waveByName.keyIterator();
            while (itr.hasNext()) {
                String key = itr.next();
                if (waveByName.get(key) != null) {
                    ((Wave) waveByName.get(key))._deallocateClass();
                }

            }
            waveByName.clear();
        }
        waveByName = null;
        if (gameObjectByName != null) {
            Iterator<String> itr = gameObjectByName.keyIterator();
            while (itr.hasNext()) {
                String key = itr.next();
                if (gameObjectByName.get(key) != null) {
                    ((GameObject) gameObjectByName.get(key))._deallocateClass();
                }

            }
            gameObjectByName.clear();
        }
        gameObjectByName = null;
        if (gameObjectByNameSecond != null) {
            Iterator<String> itr = gameObjectByNameSecond.keyIterator();
            while (itr.hasNext()) {
                String key = itr.next();
                if (gameObjectByNameSecond.get(key) != null) {
                    ((GameObject) gameObjectByNameSecond.get(key))._deallocateClass();
                }
            }
            gameObjectByNameSecond.clear();
        }
        gameObjectByNameSecond = null;
        if (updateRect != null) {
            updateRect.deallocate();
        }
        updateRect = null;
        if (soundRect != null) {
            soundRect.deallocate();
        }
        soundRect = null;
        if (objectRemoveRect != null) {
            objectRemoveRect.deallocate();
        }
        objectRemoveRect = null;
        if (bulletRemoveRect != null) {
            bulletRemoveRect.deallocate();
        }
        bulletRemoveRect = null;
        if (paintRect != null) {
            paintRect.deallocate();
        }
        paintRect = null;
        visibleCellIds = null;
        cameraCellIds = null;
        paintCellIds = null;
        if (guiButton != null) {
            guiButton._deallocateClass();
        }
        guiButton = null;
        if (guiDataBars != null) {
            final int size = guiDataBars.size();
            for (int i = 0; i < size; i++) {
                if (guiDataBars.get(i) != null) {
                    ((GUIDataBarUpgradable) guiDataBars.get(i))._deallocateClass();
                }
            }
            guiDataBars.clear();
        }
        guiDataBars = null;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        if (spineCollision != null) {
            spineCollision.deallocate();
        }
        spineCollision = null;
        if (instance != null) {
            instance.dispose();
        }
        instance = null;
    }

    /**
     * Drops static references without deallocating anything, unlike releaseStatics, and leaves a
     * fresh guiDataBars list and cameraOffset at its fixed starting point; skeleton and
     * spineCollision are not touched.
     */
    public static void resetStatics() {
        entityByName = null;
        waveByName = null;
        gameObjectByName = null;
        gameObjectByNameSecond = null;
        updateRect = null;
        soundRect = null;
        objectRemoveRect = null;
        bulletRemoveRect = null;
        paintRect = null;
        lastErrorMessage = null;
        visibleCellIds = null;
        cameraCellIds = null;
        paintCellIds = null;
        guiButton = null;
        guiDataBars = new ArrayList<GUIDataBarUpgradable>();
        cameraOffset = new Point(-2713, -737, 0);
        instance = null;
    }

    /**
     * Replaces instance without disposing the map it held before.
     */
    public static PolygonMap createInstance() {
        instance = new PolygonMap();
        return instance;
    }

    /**
     * Computes the map's axis-aligned bounds from the MAPINFO polygon, whose vertex coordinates
     * are relative to position; Rect receives the top-left corner followed by width and height.
     * Example: position (100, 50) with vertices (-10, -5), (30, 20), (0, 40) gives minX -10, maxX
     * 30, minY -5, maxY 40, so Rect(90, 45, 40, 45) and mapOrigin (90, 45).
     */
    public final void readMapInfo(DictionaryKeyValue itemData) {
        String dStr = null;
        float[] pos = null;
        float[][] verts = null;
        DictionaryKeyValue attributes = null;
        dStr = (String) itemData.get("name");
        pos = Utility.parseFloatList((String) itemData.get("position"));

        String vertex = (String) itemData.get("vertices");
        // The vertex string is split on the "),(" separator between tuples and each part parsed as
        // a float row; at least one vertex is needed because verts[0] is read unguarded.
        verts = Utility.parseFloatMatrix(Utility.splitString(vertex, "),("));

        String attr = (String) itemData.get("attributes");
        String[] splt = Utility.splitString(attr, ";");
        // Attributes arrive as "key=value" pairs separated by ";".
        attributes = Utility.parseKeyValues(splt, "=");

        float minX = 0f;
        float maxX = 0f;
        float minY = 0f;
        float maxY = 0f;
        minX = verts[0][0];
        maxX = minX;

        for (int i = 1; i < verts.length; i++) {
            float x = verts[i][0];
            if (x < minX) {
                minX = x;
            }
            if (x > maxX) {
                maxX = x;
            }
        }

        minY = verts[0][1];
        maxY = minY;

        for (int i = 1; i < verts.length; i++) {
            float y = verts[i][1];
            if (y < minY) {
                minY = y;
            }
            if (y > maxY) {
                maxY = y;
            }
        }
        mapBounds = new Rect(pos[0] + minX, pos[1] + minY, maxX - minX, maxY - minY);
        mapOrigin.x = mapBounds.getLeft();
        mapOrigin.y = mapBounds.getTop();
        // mapInfo is replaced wholesale, so keys from an earlier MAPINFO do not survive.
        this.mapInfo = attributes;
    }

    /**
     * Builds the light from the block's vertices; it goes to staticEntities, so buildGrid places
     * it in the grid, and to entityByName under the block's name.
     */
    public final StaticLight createStaticLight(DictionaryKeyValue itemData) {
        EntityMapInfo emi = new EntityMapInfo();
        emi.initWithVertices(this, itemData);
        StaticLight sl = new StaticLight(emi);

        staticEntities.add(sl);
        entityByName.put(emi.name, sl);
        return sl;
    }

    /**
     * Second setup phase, run once every entity exists. Exceptions from ordinary entities are
     * caught and printed only in debug mode, but static entities and waves are not guarded, so an
     * exception there aborts the rest, including loadEntrySkeleton.
     */
    public void createAllObjects() {
        for (int i = 0; i < entities.size(); i++) {
            try {
                if (entities.get(i) != null) ((Entity) entities.get(i)).createdAllObjects();
            } catch (Exception e) {
                if (Debug.debugMode) {
                    e.printStackTrace();
                }
            }
        }

        for (int i = 0; i < staticEntities.size(); i++) {
            staticEntities.get(i).createdAllObjects();
        }

        Iterator<String> itr = waveByName.keyIterator();
        while (itr.hasNext()) {
            String key = itr.next();
            waveByName.get(key).createdAllObjects();
        }
        DecorationPolygon.initializeAll();
        // Additive objects are added only on map 101, only when the map has entities and
        // AdditiveObjectManager has no instances yet.
        if (entities.size() != 0 && mapId == 101 && AdditiveObjectManager.instances.size() == 0) {
            addAdditiveObjects();
        }

        loadEntrySkeleton();
    }

    /**
     * Places the table-formation skeleton at the centre of the first camera rectangle, plays the
     * current level's "<name>_entry" animation, and turns suitable bones into cafe tables through
     * CafeTable.createTable. Example: a camera rect with left 100, right 500, top 0 and bottom 300
     * puts the skeleton at (300, 150). It needs at least one camera rect, a current level and a
     * bone named "player", or it throws.
     */
    public final void loadEntrySkeleton() {
        Object[] rects = CameraController.cameraRects.toArray();
        CameraRect r = (CameraRect) rects[0];
        float wTable = r.right - r.left;
        float wTabCenter = (wTable) / 2;
        float tableTopX = r.left + wTabCenter;
        float tableTopY = r.top + (r.bottom - r.top) / 2;
        BitmapCacher.loadTableSkeletons();
        SpineSkeleton skel = new SpineSkeleton(null, BitmapCacher.tableFormationSkeleton);
        skel.playAnimation(LevelInfo.getCurrentLevel().getName() + "_entry", true);
        skel.skeleton.setPosition(tableTopX, tableTopY);
        skel.updateFrame();
        skel.updateFrame();
        ArrayList<Bone> bones = new ArrayList<Bone>();

        Array<Bone> allBones = skel.skeleton.getBones();
        for (int j = 0; j < allBones.size; j++) {
            Bone b = allBones.get(j);
            // Bones left at local (0, 0) are dropped before any name test and are also missing
            // from the list handed to createTable.
            if (b.getX() == 0 && b.getY() == 0) continue;
            bones.add(b);
        }

        for (int i = 0; i < bones.size(); i++) {
            Bone bone = bones.get(i);
            String name = bone.getData().getName().toLowerCase();
            // Bones whose lower-cased name contains any listed word are not turned into tables,
            // e.g. "Chair_Left_2" contains "chair" and is skipped; every other bone becomes a
            // table, with the filtered bone list passed along.
            if (name.contains("chef") || name.contains("dustbin") || name.contains("path") || name.contains("ignore") || name.contains("queue") || name.contains("grid") || name.contains("player") || name.contains("bottomtable") || name.contains("sidetable") || name.contains("sidetablebox") || name.contains("bg") || name.contains("customerspawn") || name.contains("fences") || name.contains("chair") || name.contains("assistant")) continue;
            CafeTable.createTable(bone, skel, bones);
        }

        // Tables receive createdAllObjects here, before their chairs do, and again after the
        // player is placed.
        for (int i = 0; i < CafeTable.tables.size(); i++) {
            ((CafeTable) CafeTable.tables.get(i)).createdAllObjects();
        }

        for (int i = 0; i < CafeTable.tables.size(); i++) {
            CafeTable table = (CafeTable) CafeTable.tables.get(i);
            // Tables without a chairs list are skipped.
            if (table.chairs == null) continue;
            for (int j = 0; j < table.chairs.size(); j++) {
                ((CafeChair) table.chairs.get(j)).createdAllObjects();
            }
        }

        // The player starts at the world position of the "player" bone; Spine's findBone returns
        // null when no bone has that name, which then fails on the next line.
        Bone bone = skel.skeleton.findBone("player");

        ViewGameplay.getPlayer().setPlayerPosition(bone.getWorldX(), bone.getWorldY());
        for (int i = 0; i < CafeTable.tables.size(); i++) {
            ((CafeTable) CafeTable.tables.get(i)).createdAllObjects();
        }
        skeleton = skel;
        // spineCollision is built from the skeleton after the bones have been posed and is updated
        // once here.
        spineCollision = new CollisionSpine(skeleton.skeleton);
        spineCollision.update();
    }


    /**
     * Adds two AdditiveObjectManager entities at the player's position, one at a depth one below
     * the player's and one at one above, both with base draw order 10, so they bracket the player
     * in depth. A single EntityMapInfo is shared; only its position array is replaced between the
     * two constructions.
     */
    public final void addAdditiveObjects() {
        EntityMapInfo emi = new EntityMapInfo();

        emi.rotation = new float[3];
        emi.scale = new float[]{1, 1, 1};
        emi.color = new float[]{255, 255, 255, 255};
        emi.attributes = new DictionaryKeyValue();
        emi.position = new float[]{ViewGameplay.playerQuery.getPosition().x, ViewGameplay.playerQuery.getPosition().y, ViewGameplay.playerQuery.getDepth() - 1};
        Entity ent = new AdditiveObjectManager(emi);
        getInstance().entities.add(ent);
        ent.baseDrawOrder = 10;

        emi.position = new float[]{ViewGameplay.playerQuery.getPosition().x, ViewGameplay.playerQuery.getPosition().y, ViewGameplay.playerQuery.getDepth() + 1};
        Entity ent1 = new AdditiveObjectManager(emi);
        getInstance().entities.add(ent1);
        ent1.baseDrawOrder = 10;

    }

    public ArrayList getBullets() {
        return CustomBulletManager.getInstance().getBullets();
    }

    /**
     * Collects objects in the visible cells whose horizontal edges fall inside the camera's
     * left-right span or whose vertical edges fall inside its min-max Y span; meeting either axis
     * is enough. An object held by several visible cells is added once through the contains check,
     * a linear scan per object.
     */
    public ArrayList getEntitiesInCamera() {
        ArrayList nearbyEnemy = new ArrayList();

        for (int i = 0; i < PolygonMap.visibleCellIds.length; i++) {
            DictionaryKeyValue entities = grid.getCell(PolygonMap.visibleCellIds[i]).getAllObjects();

            Iterator itr = entities.keyIterator();
            while (itr.hasNext()) {
                Integer key = (Integer) itr.next();
                Entity enemy = (GameObject) entities.get(key);
                if (nearbyEnemy.contains(enemy)) continue;

                // Example: with camera left 0 and right 800, an object spanning 750 to 900 passes
                // on its left edge, while one spanning -100 to 900 fails the x test because
                // neither edge lies inside, and is then kept only if its top or bottom lies in the
                // Y span.
                if (((enemy.left >= CameraController.getCameraLeft() && enemy.left <= CameraController.getCameraRight()) || (enemy.right >= CameraController.getCameraLeft() && enemy.right <= CameraController.getCameraRight())) ||
                        ((enemy.top >= CameraController.getMinY() && enemy.top <= CameraController.getMaxY()) || (enemy.bottom >= CameraController.getMinY() && enemy.bottom <= CameraController.getMaxY()))) {
                    nearbyEnemy.add(entities.get(key));
                }
            }
        }
        return nearbyEnemy;
    }

    /**
     * Returns living EnemyCustomAnim objects from the visible cells; unlike getEntitiesInCamera it
     * tests only the horizontal edges, so vertical position does not matter. Needs visibleCellIds
     * from a prior update.
     */
    public ArrayList getVisibleLivingEnemies() {
        ArrayList nearbyEnemy = new ArrayList();

        for (int i = 0; i < PolygonMap.visibleCellIds.length; i++) {
            DictionaryKeyValue entities = grid.getCell(PolygonMap.visibleCellIds[i]).getGameObjects();

            Iterator itr = entities.keyIterator();
            while (itr.hasNext()) {
                Integer key = (Integer) itr.next();
                Entity enemy = (GameObject) entities.get(key);
                if ((enemy instanceof EnemyCustomAnim) && !nearbyEnemy.contains(enemy) && ((enemy.left >= CameraController.getCameraLeft() && enemy.left <= CameraController.getCameraRight()) || (enemy.right >= CameraController.getCameraLeft() && enemy.right <= CameraController.getCameraRight())) &&
                        enemy.currentHP > 0) {
                    nearbyEnemy.add(entities.get(key));
                }
            }
        }
        return nearbyEnemy;
    }

    /**
     * Among living EnemyCustomAnim objects in visible cells with a left or right edge inside the
     * camera's horizontal span, returns the one closest to me by Utility.distance, skipping me and
     * any object in ignoredAmongList; null when nothing qualifies. Ties keep the first found
     * because only a strictly smaller distance replaces the current best.
     */
    public GameObject findNearestEnemy(GameObject me, ArrayList ignoredAmongList) {
        ArrayList nearbyEnemy = new ArrayList();
        GameObject nearestEnemy = null;
        float minDist = Float.MAX_VALUE;
        for (int i = 0; i < PolygonMap.visibleCellIds.length; i++) {
            DictionaryKeyValue entities = grid.getCell(PolygonMap.visibleCellIds[i]).getGameObjects();

            Iterator itr = entities.keyIterator();
            while (itr.hasNext()) {
                Integer key = (Integer) itr.next();
                GameObject enemy = (GameObject) entities.get(key);
                if ((enemy instanceof EnemyCustomAnim) && !nearbyEnemy.contains(enemy) && ((enemy.left >= CameraController.getCameraLeft() && enemy.left <= CameraController.getCameraRight()) || (enemy.right >= CameraController.getCameraLeft() && enemy.right <= CameraController.getCameraRight())) &&
                        enemy.currentHP > 0 && !enemy.equals(me) && (ignoredAmongList == null || !ignoredAmongList.contains(enemy))) {
                    float currDist = Utility.distance(me.position, enemy.position);
                    if (currDist < minDist) {
                        minDist = currDist;
                        nearestEnemy = enemy;
                    }
                }
            }
        }
        return nearestEnemy;
    }

    /**
     * Returns the collision-polygon dictionary of the cell containing (x, y), or null when the
     * point lies outside the grid.
     */
    public DictionaryKeyValue getCellEntities(float x, float y) {
        int cellIndex = grid.getCellIndex(x, y);
        if (cellIndex < 0 || cellIndex > grid.cells.length - 1) {
            return null;
        }
        return grid.getCell(cellIndex).getCollisionPolys();
    }

    /**
     * Searches cameraCellIds, the cells around updateRect's centre, for targetable, non-immune
     * enemies positioned inside paintRect, alive through their gameObject's HP, and nearest to
     * mPos within range. Distances stay squared: with range 100 the limit is 10000, so a target 90
     * away (8100) qualifies and one 110 away (12100) does not. Returns null when none qualifies.
     */
    public GameObject findNearestEnemyInRange(Point mPos, float range, ArrayList ignoredAmongList) {
        GameObject nearestInrange = null;

        float minDist = Float.MAX_VALUE;
        int check[] = PolygonMap.cameraCellIds;

        for (int i = 0; i < check.length; i++) {
            int cellIndex = check[i];
            if (cellIndex < 0 || cellIndex >= grid.cells.length) {
                continue;
            }
            GridCell cell = grid.getCell(cellIndex);
            DictionaryKeyValue objects = cell.getGameObjects();
            for (Iterator it = objects.keyIterator(); it.hasNext(); ) {
                GameObject target = (GameObject) objects.get(it.next());
                if (target.targetable && target.isPositionInsideRect(paintRect) && !target.isImmune && target.isEnemy) {

                    // Here ignoredAmongList holds Integer UIDs, not objects as in
                    // findNearestEnemy; the loop stops at the first matching UID, so k below size
                    // means the target is ignored.
                    if (ignoredAmongList != null) {
                        int k = 0;
                        for (k = 0; k < ignoredAmongList.size() && target.getUID() != ((Integer) ignoredAmongList.get(k)).intValue(); k++) {
                        }

                        if (k < ignoredAmongList.size()) {
                            continue;
                        }
                    }
                    float distanceSQR = Utility.squaredDistance(mPos, target.position);
                    if (target.gameObject.currentHP > 0 && distanceSQR < (range * range) && distanceSQR < minDist) {
                        nearestInrange = target;
                        minDist = distanceSQR;
                    }

                }
            }
        }

        return nearestInrange;
    }

    public Rect getBounds() {
        return mapBounds;
    }

    /**
     * Maps the "data" attribute to an enemy animation: "playerSkin" always yields one,
     * "victoryClipPose" only when Game.isLowMemory is false; any other value, or no "data", gives
     * null.
     */
    public EnemyCustomAnim createEnemyAnimation(SkeletonResources skeleton, EntityMapInfo emi) {
        if (emi.attributes.get("data") == null) return null;

        if (((String) emi.attributes.getOrDefault("data", "")).equals("playerSkin")) {
            return new EnemyCustomAnim(skeleton, emi);
        } else if (((String) emi.attributes.get("data")).equals("victoryClipPose")) {
            if (Game.isLowMemory) {
                return null;
            }
            return new EnemyCustomAnim(skeleton, emi);
        }
        return null;
    }

    /**
     * Same "data" switch as createEnemyAnimation but producing menu decorations:
     * DecoAnimCharacterSkin for "playerSkin" and DecoAnimPlayerClip for "victoryClipPose", which
     * low-memory devices skip. A null result makes createAnimation build a plain or moving
     * decoration.
     */
    public DecorationAnimation createAnimationDecoration(SkeletonResources skeleton, EntityMapInfo emi) {
        if (emi.attributes.get("data") == null) return null;

        if (((String) emi.attributes.getOrDefault("data", "")).equals("playerSkin")) {
            return new DecoAnimCharacterSkin(skeleton, emi);
        } else if (((String) emi.attributes.get("data")).equals("victoryClipPose")) {
            if (Game.isLowMemory) {
                return null;
            }
            return new DecoAnimPlayerClip(skeleton, emi);
        }
        return null;
    }

    /**
     * Picks a specialised image class by the first matching rule, so order matters: name checks
     * come first, then "data" substrings, then panels with a levelName attribute, then the
     * remaining "data" rules. Example: a block named "panel_3" with levelName set and data
     * "playerInfoPanel" becomes DecorationImagePlayerInfo, not LevelSelectAreaImage. The contains
     * tests are case-sensitive, and null means no rule matched.
     */
    public final DecorationImage createDecorationImage(EntityMapInfo emi) {
        if (emi.name.contains("TextBoxForSideMissions")) {
            return new TextShowingPlayerSideMission(emi);
        } else if (emi.name.contains("GoldRewardsForSurvival")) {
            return new GoldRewardsForSurvival(emi);
        } else if (((String) emi.attributes.getOrDefault("data", "")).contains("playerInfo") || ((String) emi.attributes.getOrDefault("data", "")).contains("itemInfo")) {
            return new DecorationImagePlayerInfo(emi);
        } else if (((String) emi.attributes.getOrDefault("data", "")).contains("adDownload")) {
            return new DecorationImageADDOWNLOAD(emi);
        } else if (((String) emi.attributes.getOrDefault("data", "")).contains("selectionPanel")) {
            return new DecorationImageSelectionPanel(emi);
        } else if (emi.name.contains("panel") && emi.attributes.containsKey("levelName")) {
            return new LevelSelectAreaImage(emi);
        } else if (emi.attributes.containsKey("data") && ((String) emi.attributes.get("data")).contains("recommeded")) {
            return new DecorationImageRecommendedGun(emi);
        } else if (emi.attributes.containsKey("data") && ((String) emi.attributes.get("data")).contains("veryLow")) {
            return new VeryLowIndicator(emi);
        } else if (emi.attributes.containsKey("data") && ((String) emi.attributes.get("data")).contains("low")) {
            return new LowGadgetIndicator(emi);
        }
        return null;
    }

    /**
     * Exact "data" values are tested first, then "itemRC" ignoring case, then substrings in order.
     * Example: "playerInfoName" gives DecorationTextPlayerInfo, "levelNameTop" gives
     * DecorationTextInGameRank and "ITEMRC" gives DecorationTextRCOfSelectedItem; a missing "data"
     * becomes "" and yields null.
     */
    public final DecorationText createDecorationText(EntityMapInfo emi) {
        String data = (String) emi.attributes.getOrDefault("data", "");
        if (data.equals("staminaStatusText")) {
            return new DecorationTextStaminaStatus(emi);
        } else if (data.equals("noOfStaminaText")) {
            return new DecorationTextPlayerStaminaNum(emi);
        } else if (data.equals("weaponPartOfSelectedItem")) {
            return new DecorationTextWeaponParts(emi);
        } else if (data.equals("staminaBarCompletionTime")) {
            return new DecorationTextStaminaCompletionTime(emi);
        } else if (data.equals("lootCrateRemainingTime")) {
            return new DecorationTextLootCrateRemainingTime(emi);
        } else if (data.equals("crateCost")) {
            return new DecorationTextCrateCost(emi);
        } else if (data.equals("crateNumber")) {
            return new DecorationTextCrateNumber(emi);
        } else if (data.toUpperCase().equals("itemRC".toUpperCase())) {
            return new DecorationTextRCOfSelectedItem(emi);
        } else if (data.contains("playerInfo")) {
            return new DecorationTextPlayerInfo(emi);
        } else if (data.contains("itemInfo")) {
            return new DecorationTextItemInfo(emi);
        } else if (data.contains("unlockRankInfo") || data.contains("itemPriceAndUnlockRank") || data.contains("itemPriceAndPurchaseInfo") || data.contains("itemSpeedBuild")) {
            return new DecorationTextUnlockInfo(emi);
        } else if (data.contains("inGameRank") || data.contains("levelName")) {
            return new DecorationTextInGameRank(emi);
        }
        return null;
    }

    /**
     * Entry point for a map: normalises the file list, loads asset packages per file, replaces all
     * collections, parses every file into property blocks and builds the map from them. The
     * caller's maps array is modified in place. If no blocks are found it returns before
     * initialize, leaving grid and messageQueue as they were.
     */
    public void load(int _mapId, String[] maps, Bitmap[] packs, String suffix, String locale, PolygonMapEntityCreator creator) {
        isLoaded = false;
        mapId = _mapId;
        mapFiles = new String[maps.length];
        boolean[] isGUI = new boolean[mapFiles.length];

        for (int i = 0; i < maps.length; i++) {
            // Example: "/maps/menu/main.map|gui" becomes "maps/menu/main.map", is marked as a GUI
            // map because text follows the "|", and loads "maps/menu/package" (or
            // "maps/menu/gameData" without packages). Each path must contain a "/", since the
            // folder is cut at the last one.
            if (maps[i].startsWith("/")) maps[i] = maps[i].substring(1);
            String[] sArr = Utility.splitString(maps[i], "\\|");
            mapFiles[i] = sArr[0];
            if (sArr.length > 1) isGUI[i] = true;
            if (mapId != 102) {
                if (Bitmap.usePackages) {
                    String folder = mapFiles[i].substring(0, mapFiles[i].lastIndexOf("/"));
                    Bitmap.loadPackage(folder + "/package");
                }
                else {
                    String folder = mapFiles[i].substring(0, mapFiles[i].lastIndexOf("/"));
                    Bitmap.loadGameData(folder + "/gameData");
                }
            }
        }

        // Collections are replaced before parsing, so the new name dictionaries start empty for
        // this map.
        initCollections();

        ArrayList<DictionaryKeyValue> entityList = loadEntityDefinitions(mapFiles, isGUI);
        if (entityList.size() == 0) return;
        initialize(entityList, packs, suffix, locale, creator);
    }

    /**
     * Registers each pre-loaded pack under its file name without folder or ".png", e.g.
     * "ui/atlas/buttons.png" becomes "buttons", so loadBitmap("buttons", ...) returns it from the
     * cache. It then strips dots from the suffix, creates all entities, builds the grid and only
     * after that creates the message queue.
     */
    public final void initialize(ArrayList<DictionaryKeyValue> entityList, Bitmap[] packs, String suffix, String locale, PolygonMapEntityCreator creator) {
        if (packs != null) {
            for (int i = 0; i < packs.length; i++) {
                Bitmap p = packs[i];
                String s = p.path;
                s = s.substring(s.lastIndexOf("/") + 1).replace(".png", "");
                bitmapCache.put(s, p);
            }
        }
        mapSuffix = suffix.replace(".", "");
        localeFolder = locale;
        createEntitiesFromList(creator, entityList);
        buildGrid();
        messageQueue = new MessageQueue();
    }

    /*---------------------------------------------ENTITIES CREATING THINGS FROM A MAP FILE--------------------------------------------*/

    public final void createEntitiesFromList(PolygonMapEntityCreator creator, ArrayList<DictionaryKeyValue> entityList) {
        // Only the first MAPINFO block is created up front and removed from the list, so mapBounds
        // and mapInfo are set before any other entity; the break also keeps removeAt from shifting
        // indices under the loop. A second MAPINFO would be created later in list order and
        // overwrite both.
        for (int i = 0; i < entityList.size(); i++) {
            if (((String) entityList.get(i).get("type")).trim().toUpperCase().equals("MAPINFO")) {
                createEntity(creator, (DictionaryKeyValue) entityList.get(i));
                entityList.removeAt(i);
                break;
            }
        }
        // levelType "air", "water" or any other value picks one of three LevelInfo.gameState
        // values, compared ignoring case; without levelType the state is left unchanged.
        if (mapInfo != null && mapInfo.get("levelType") != null) {
            if (((String) mapInfo.get("levelType")).equalsIgnoreCase("air")) {
                LevelInfo.gameState = 22;
            } else if (((String) mapInfo.get("levelType")).equalsIgnoreCase("water")) {
                LevelInfo.gameState = 11;
            } else {
                LevelInfo.gameState = 33;
            }
        }

        // Boss modes take multipliers from the selected area; otherwise the map supplies them,
        // defaulting to 5 for cash and 1 for XP when the keys are absent. A non-numeric value
        // throws from parseFloat.
        if (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.bossMode) {
            ComboManager.setCashMultiplier(AreaInfo.selectedArea.cashMultiplier);
            ComboManager.setXpMultiplier(AreaInfo.selectedArea.xpMultiplier);
        } else {
            ComboManager.setCashMultiplier(Float.parseFloat((String) mapInfo.getOrDefault("cashMultiplier", "5")));
            ComboManager.setXpMultiplier(Float.parseFloat((String) mapInfo.getOrDefault("xpMultiplier", "1")));
        }

        // The remaining blocks are created in file order.
        for (int i = 0; i < entityList.size(); i++) {
            createEntity(creator, (DictionaryKeyValue) entityList.get(i));
        }
    }

    /**
     * Reads every map file into a list of property dictionaries. A ".map" text file is used when
     * it exists, otherwise the same path with ".bin" through BinaryFileReader. Each block starts
     * with a "=====###=====" line and ends with "=====***=====", with one "key:value" per line
     * between; each dictionary also gets "mapPath" and, for GUI maps, "isGUIEntity". Any exception
     * stops all remaining files and returns what was read so far.
     */
    public final ArrayList<DictionaryKeyValue> loadEntityDefinitions(String[] mapFiles, boolean[] isGUIMap) {
        FileReader fileReader = null;
        String firstLine;
        DictionaryKeyValue<String, String> prop = null;
        ArrayList<DictionaryKeyValue> entityList = new ArrayList<DictionaryKeyValue>();

        try {
            for (int i = 0; i < mapFiles.length; i++) {
                Debug.print("loadEntitiesToLoadList : " + mapFiles[i]);

                if (LoadResources.exists(mapFiles[i])) {
                    Debug.print("Loading..." + mapFiles[i], (short) 64);
                    fileReader = new StringFileReader(mapFiles[i]);
                } else {
                    Debug.print("Loading..." + mapFiles[i].replace(".map", ".bin"), (short) 64);
                    fileReader = new BinaryFileReader(mapFiles[i].replace(".map", ".bin"));
                }

                // Blank lines and any lines outside a block are ignored.
                while ((firstLine = fileReader.readLine()) != null) {
                    if (firstLine.trim().equals("")) continue;

                    if (firstLine.trim().equals("=====###=====")) {
                        // A block holds at most 100 lines; a longer one, or a file ending before
                        // the closing marker (readLine returns null), throws and lands in the
                        // catch below. Example: lines "type:DECORATIONIMAGE" and "name:tree" give
                        // a dictionary with type, name and mapPath.
                        String[] dataName = new String[100];
                        int x = 0;
                        for (firstLine = fileReader.readLine(); !firstLine.trim().equals("=====***====="); firstLine = fileReader.readLine(), x++) {
                            dataName[x] = firstLine;
                        }
                        String[] properties = new String[x];
                        System.arraycopy(dataName, 0, properties, 0, x);
                        prop = Utility.parseKeyValues(properties, ":");
                        prop.put("mapPath", mapFiles[i]);
                        entityList.add(prop);
                        // The flag is added after the dictionary is already in the list; it is the
                        // same object, so the listed entry carries it.
                        if (isGUIMap[i]) prop.put("isGUIEntity", "true");
                    }
                }

                Debug.print("closing Reader");
                fileReader.close();
            }
        } catch (Exception e) {
            StackTraceElement[] stack = e.getStackTrace();

            Debug.print("EXCEPTION CAUGHT: " + e.getMessage());

            for (int i = 0; i < stack.length; i++) {
                Debug.print("" + stack[i]);
            }

            // Closes the reader of the failed file; readers of earlier files were closed at the
            // end of their own iteration.
            if (fileReader != null) {
                try {
                    Debug.print("closing Reader");
                    fileReader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            lastErrorMessage = e.getMessage();
            e.printStackTrace();
        }
        Debug.print("loadEntitiesToLoadList size : " + entityList.size());
        return entityList;
    }

    /**
     * Creates fresh collections, name dictionaries and culling rectangles for a new load without
     * deallocating what the old ones held, and resets CinematicManager. mapBounds gets a
     * placeholder that readMapInfo later replaces, and paintRect gets draw priority 1001.
     */
    public final void initCollections() {
        uniqueEntities = new HashSet();
        pendingNames = new java.util.HashSet();
        globalEntities = new ArrayList<Entity>();
        guiDataBars = new ArrayList<GUIDataBarUpgradable>();
        bitmapCache = new DictionaryKeyValue<String, Bitmap>();
        fontCache = new DictionaryKeyValue<String, GameFont>();
        skeletonCache = new DictionaryKeyValue<String, SkeletonResources>();
        entities = new LinkedList<Entity>();
        staticEntities = new ArrayList<Entity>();
        collisionPolys = new ArrayList<CollisionPoly>();
        gameObjects = new LinkedList();
        pathList = new ArrayList<PathWay>();
        gameObjectList = new ArrayList<GameObject>();
        drawList = new ArrayList<Entity>();
        globalDrawList = new ArrayList<Entity>();
        cachedPaintList = new ArrayList<Entity>();
        pendingEntities = new ArrayList<Entity>();
        enemies = new ArrayList<Enemy>();
        entityByName = new DictionaryKeyValue<String, Entity>();
        gameObjectByName = new DictionaryKeyValue<String, GameObject>();
        waveByName = new DictionaryKeyValue<String, Wave>();
        gameObjectByNameSecond = new DictionaryKeyValue<String, GameObject>();
        pathWays = new DictionaryKeyValue<String, PathWay>();
        usedNames = new HashSet<String>();
        CinematicManager.reset();
        mapOrigin = new Point(0, 0);
        cameraPoint = new Point(0, 0);
        mapBounds = new Rect(-9999999, -9999999, 9999999, 9999999);
        updateRect = new Rect();
        soundRect = new Rect();
        objectRemoveRect = new Rect();
        bulletRemoveRect = new Rect();
        paintRect = new Rect();
        paintRect.setDrawPriority(1001);
        guiScrollButtons = new ArrayList<GUIButtonScrollable>();
        overlayByName = new DictionaryKeyValue();
        overlayList = new ArrayList();
        ScreenPoint point = Game.cloudSyncMenuPosition;
    }

    /**
     * Dispatches one property block on its trimmed, upper-cased "type". Decorations and lights are
     * built here, have create called and are reported to creator; game objects, waves, spawn
     * points, camera data, cinematic nodes, GUI types and unknown types are built entirely by
     * creator, so with a null creator they are silently dropped. Paths and colliders are stored
     * here.
     */
    public final void createEntity(PolygonMapEntityCreator creator, DictionaryKeyValue itemData) {
        Entity entity;
        String type = ((String) itemData.get("type")).trim().toUpperCase();
        Debug.print("createEntity:: type:" + type + ", name:" + (String) itemData.get("name"));
        // Any block carrying a "lowEndDevice" key is skipped, whatever its value.
        if (itemData.containsKey("lowEndDevice")) {
            return;
        }

        switch (type) {
            case "DECORATIONIMAGE":
                entity = createImageEntity(itemData);
                // createImageEntity returns null for images filtered out by memory, depth,
                // showWhen or hideWhen rules; those get neither create nor the creator callback.
                if (entity == null) return;
                entity.create();
                if (creator != null) {
                    creator.onEntityCreatedEvent(this, entity);
                }
                break;
            case "GAMEOBJECT":
            case "SPAWNPOINTPLAYER":
            case "WAVE_MANAGER":
            case "WAVE":
            case "SPAWNPOINT":
                if (creator != null) {
                    creator.createGameObject(this, itemData);
                }
                break;
            case "DECORATIONPOLYGON":
                String attstr = (String) itemData.get("attributes");
                String[] s = Utility.splitString(attstr, ";");
                DictionaryKeyValue a = Utility.parseKeyValues(s, "=");
                entity = createDecorationPolygon(itemData);
                if (entity == null) return;
                entity.create();
                if (creator != null) {
                    creator.onEntityCreatedEvent(this, entity);
                }
                break;
            case "STATICLIGHT":
                entity = createStaticLight(itemData);
                entity.create();
                if (creator != null) {
                    creator.onEntityCreatedEvent(this, entity);
                }
                break;
            case "PATH":
                PathWay pw = new PathWay(itemData);
                // Paths are keyed by name; they are linked to one another later in buildGrid
                // through PathWay.linkAll.
                pathWays.put(pw.name, pw);
                break;
            case "COLLIDER":
                CollisionPoly cp = createCollisionPoly(itemData);
                if (creator != null) {
                    creator.onColliderCreatedEvent(cp, itemData);
                }
                break;
            case "CINEMATICNODE":
                if (creator != null) {
                    creator.createCustomObject(this, itemData, type);
                }
                break;
            case "DECORATIONANIMATION":
                entity = createAnimation(itemData);
                entity.create();
                if (creator != null) {
                    creator.onEntityCreatedEvent(this, entity);
                }
                break;
            case "DECORATIONTEXT":
                entity = createDecorationTextEntity(itemData);
                entity.create();
                if (creator != null) {
                    creator.onEntityCreatedEvent(this, entity);
                }
                break;
            case "CAMRECT":
                if (creator != null) {
                    creator.createCustomObject(this, itemData, type);
                }
                break;
            case "CAMNODE":
                if (creator != null) {
                    creator.createCustomObject(this, itemData, type);
                }
                break;
            case "MAPINFO":
                readMapInfo(itemData);
                break;
            default:
                // Unrecognised types containing "GUI" go to createGUIEntity, all others to
                // createCustomObject.
                if (type.contains("GUI")) {
                    if (creator != null) {
                        creator.createGUIEntity(this, itemData, type);
                    }
                } else {
                    if (creator != null) {
                        creator.createCustomObject(this, itemData, type);
                    }
                }
                break;
        }
    }

    /**
     * True when the point is inside one of the map's collision polygons.
     */
    public boolean isPointBlocked(float x, float y) {
        // Scans every collider in the map rather than one grid cell, so cost grows with the
        // collider count; the find methods below use the grid instead.
        for (int i = 0; i < collisionPolys.size(); i++) {
            if (collisionPolys.get(i).isInside(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads name, position, bounds, vertices, edges and attributes from the block; bounds are four
     * offsets from position in the order left, top, right, bottom, as createPoly uses them.
     */
    public final CollisionPoly createCollisionPoly(DictionaryKeyValue itemData) {
        String n = (String) itemData.get("name");
        float[] p = Utility.parseFloatList((String) itemData.get("position"));
        float[] b = Utility.parseFloatList((String) itemData.get("bounds"));
        float[][] v = Utility.parseFloatMatrix(Utility.splitString((String) itemData.get("vertices"), "),("));
        float[][] e = Utility.parseFloatMatrix(Utility.splitString((String) itemData.get("edges"), "),("));
        DictionaryKeyValue attributes = Utility.parseKeyValues(Utility.splitString((String) itemData.get("attributes"), ";"), "=");
        return createPoly(n, p, b, v, e, attributes);
    }

    /**
     * The collider's shape is the convex hull of its vertices and edges, and its box is position
     * plus the bounds offsets. Example: position (100, 200) with bounds (-10, -20, 30, 40) gives
     * left 90, top 180, right 130 and bottom 240. isComplex is set when Utility.isPolygonContained
     * fails with 15, and a debug line is printed for such shapes.
     */
    public final CollisionPoly createPoly(String n, float[] p, float[] b, float[][] v, float[][] e, DictionaryKeyValue attributes) {
        float[][] co = Utility.convexHull(v, e);
        float left = p[0] + b[0];
        float top = p[1] + b[1];
        float right = p[0] + b[2];
        float bottom = p[1] + b[3];
        CollisionPoly cp = new CollisionPoly(n, p, co, left, right, top, bottom, attributes);
        if (!Utility.isPolygonContained(cp, 15)) {
            Debug.print("Collision poly " + n + " may cause problems in collision detection due to it's complex shape");
        }
        cp.isComplex = !Utility.isPolygonContained(cp, 15);
        collisionPolys.add(cp);
        return cp;
    }

    /**
     * Blocks with any "isTimelineFX" attribute branch off first. Otherwise the skeleton comes
     * through the cache, and createAnimationDecoration may return a specialised decoration, which
     * is returned without being added to entities, staticEntities or entityByName here. Plain ones
     * go to staticEntities on map 101 and to entities elsewhere; moving ones go to both lists, so
     * they update every frame and are also placed in the grid.
     */
    public Entity createAnimation(DictionaryKeyValue itemData) {
        EntityMapInfo emi = new EntityMapInfo();
        emi.initWithSkeleton(this, itemData);

        if (emi.attributes.get("isTimelineFX") != null) {
            return createTimelineFX(emi);
        }

        String name = (String) itemData.get("name");
        Debug.print("createDecorationAnimation: " + name);
        SkeletonResources skeleton = loadSkeleton(emi.skeletonPath, emi.mapPath);

        DecorationAnimation decorationAnimation = createAnimationDecoration(skeleton, emi);
        if (decorationAnimation == null) {
            String type = (String) emi.attributes.getOrDefault("subType", "---");
            if (type.toLowerCase().equals("moving")) {
                decorationAnimation = new DecorationAnimationMoving(skeleton, emi);
                entities.add(decorationAnimation);
                staticEntities.add(decorationAnimation);
            } else {
                decorationAnimation = new DecorationAnimation(skeleton, emi);
                if (mapId == 101) staticEntities.add(decorationAnimation);
                else entities.add(decorationAnimation);
            }
            entityByName.put(name, decorationAnimation);
        }
        return decorationAnimation;
    }

    /**
     * Filters before building: on low memory, "cloud" images of LevelSelectScreen maps are
     * skipped; skipLoading, a depth of 18 or more after isLoaded, a missing showWhen storage key
     * or a present hideWhen storage key each return null. Otherwise a specialised, GUI or plain
     * DecorationImage is named and placed in staticEntities on map 101 or for non-panel images of
     * LevelSelectScreen maps, and in entities otherwise.
     */
    public DecorationImage createImageEntity(DictionaryKeyValue itemData) {
        // Map 101 loads its images with default packing; Bitmap.resetPacking runs once the image
        // has been built and placed.
        if (mapId == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }
        String name = (String) itemData.get("name");
        EntityMapInfo emi = new EntityMapInfo();
        emi.init(this, itemData);

        if (Game.isLowMemory && (emi.mapPath.contains("LevelSelectScreen"))) {
            if (name.contains("cloud")) return null;
        }

        // position[2] is the depth, so with isLoaded true an image at depth 18 returns null while
        // one at 17.9 is built.
        if (emi.skipLoading || (isLoaded && (emi.position[2] >= 18)))
            return null;

        if (emi.attributes.containsKey("showWhen")) {
            String key = (String) emi.attributes.get("showWhen");
            Object val = Storage.getValue(key, null);
            if (val == null) {
                Debug.print(name + " not initializing because storage doesn't have the key " + key);
                return null;
            }
        }

        if (emi.attributes.containsKey("hideWhen")) {
            String key = (String) emi.attributes.get("hideWhen");
            Object val = Storage.getValue(key, null);
            if (val != null) {
                Debug.print(name + " not initializing because storage have the key " + key);
                return null;
            }
        }

        DecorationImage image = createDecorationImage(emi);
        if (image == null) {
            // The "isGUIEntity" flag set in loadEntityDefinitions decides between GUIDecoImages
            // and a plain DecorationImage.
            if (!emi.rawData.containsKey("isGUIEntity"))
                image = new DecorationImage(emi);
            else image = new GUIDecoImages(emi);
        }

        entityByName.put(name, image);

        if (mapId == 101 || (emi.mapPath.contains("LevelSelectScreen") && !name.contains("panel"))) {
            staticEntities.add(image);
        } else {
            entities.add(image);
        }

        Bitmap.resetPacking();
        return image;
    }

    /**
     * Polygons whose "subType" is "moving" (any case) are returned after joining entities only,
     * without a name entry; all others are named and static, reaching the screen through the grid.
     */
    public DecorationPolygon createDecorationPolygon(DictionaryKeyValue itemData) {
        if (mapId == 101)
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        String name = (String) itemData.get("name");
        EntityMapInfo emi = new EntityMapInfo();
        emi.initWithVertices(this, itemData);

        DecorationPolygon decorationPolygon = new DecorationPolygon(emi);

        DictionaryKeyValue lD = emi.attributes;
        if (lD != null) {
            String lString = (String) lD.get("subType");
            if (lString != null) {
                if (lString.equalsIgnoreCase("moving")) {
                    entities.add(decorationPolygon);
                    return decorationPolygon;
                }
            }
        }

        entityByName.put(name, decorationPolygon);
        staticEntities.add(decorationPolygon);
        Bitmap.resetPacking();
        return decorationPolygon;
    }

    /**
     * Text falls back to a plain DecorationText when no data rule matches; it joins entities
     * except on map 101, where it is static, and is always named.
     */
    public final DecorationText createDecorationTextEntity(DictionaryKeyValue itemData) {
        EntityMapInfo emi = new EntityMapInfo();
        emi.init(this, itemData);
        String name = emi.name;
        DecorationText decoText = createDecorationText(emi);
        if (decoText == null) decoText = new DecorationText(emi);

        if (mapId != 101) entities.add(decoText);
        else staticEntities.add(decoText);

        entityByName.put(name, decoText);
        return decoText;
    }

    /**
     * Builds an enemy animation from a skeleton block; when createEnemyAnimation declines, a plain
     * EnemyCustomAnim is built, so the result is never null. It is not added to any list here.
     */
    public Entity createEnemyCustomAnimation(DictionaryKeyValue itemData) {
        Debug.print("createEnemyCustomAnimation: " + (String) itemData.get("name"));

        EntityMapInfo emi = new EntityMapInfo();
        emi.initWithSkeleton(this, itemData);

        SkeletonResources skeleton = loadSkeleton(emi.skeletonPath, emi.mapPath);
        EnemyCustomAnim ea = createEnemyAnimation(skeleton, emi);

        String type = ((String) emi.attributes.getOrDefault("subType", "---")).toLowerCase();
        if (ea == null) {
            ea = new EnemyCustomAnim(skeleton, emi);
        }

        return ea;
    }

    /**
     * The skeleton is optional: without a skeleton path the container is built with null
     * resources. The container is not added to any list here.
     */
    public Entity createFoodContainer(DictionaryKeyValue itemData) {
        Debug.print("createFoodContainer: " + (String) itemData.get("name"));
        EntityMapInfo emi = new EntityMapInfo();
        emi.initWithSkeleton(this, itemData);
        String skeletonPath = emi.skeletonPath;
        SkeletonResources skeleton = skeletonPath != null ? loadSkeleton(skeletonPath, emi.mapPath) : null;
        return new CafeFoodContainer(skeleton, emi);
    }

    /**
     * Same placement as createAnimation: moving effects go to both lists, others to staticEntities
     * on map 101 and to entities elsewhere; every effect is named.
     */
    public Entity createTimelineFX(EntityMapInfo emi) {
        String name = (String) emi.name;
        Debug.print("createDecorationTimelineFX: " + name);
        DecorationTimelineFX timelineFX = null;

        String type = (String) emi.attributes.getOrDefault("subType", "---");
        if (type.toLowerCase().equals("moving")) {
            timelineFX = new DecorationTimelineFXMoving(emi);
            entities.add(timelineFX);
            staticEntities.add(timelineFX);
        } else {
            timelineFX = new DecorationTimelineFX(emi);
            if (mapId == 101)
                staticEntities.add(timelineFX);
            else entities.add(timelineFX);
        }

        entityByName.put(name, timelineFX);
        return timelineFX;
    }

    /**
     * Builds the full path from the map's folder, the locale folder and the relative path, and
     * takes a scale from BitmapCacher.scaleConfig keyed by the path's second segment, defaulting
     * to 1. Example: path "spine/chef/chef", mapPath "maps/cafe/level.map" and locale "en" give
     * "maps/cafe/en/spine/chef/chef" with scale key "chef". A path with no "/" throws on parts[1].
     */
    public final SkeletonResources loadSkeletonResources(SkeletonResources resources, String path, String mapPath) {
        Debug.print("Loading: " + path);
        String fullPath = mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + localeFolder + "/" + path;
        String[] parts = path.split("/");
        return BitmapCacher.scaleConfig.get(parts[1]) != null
                ? new SkeletonResources(fullPath, Float.parseFloat((String) BitmapCacher.scaleConfig.get(parts[1])))
                : new SkeletonResources(fullPath, 1.0f);
    }

    /**
     * Skeletons are cached by path exactly as given, so "a/b" and "/a/b" are loaded separately. A
     * failed load prints the error and returns null without caching, so the next call retries.
     */
    public SkeletonResources loadSkeleton(String path, String mapPath) {
        String trimmedPath;
        if (path.startsWith("/")) {
            trimmedPath = path.substring(1, path.length() - 1);
        } else {
            trimmedPath = path;
        }
        if (trimmedPath.endsWith("/")) {
            trimmedPath.substring(0, trimmedPath.length() - 2);
        }
        try {
            SkeletonResources resources = skeletonCache.get(path);
            if (resources == null) {
                SkeletonResources loaded = loadSkeletonResources(null, path, mapPath);
                skeletonCache.put(path, loaded);
                loaded.setName(path);
                return loaded;
            }
            return resources;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads a font once per name from the map's locale folder; on failure it records
     * lastErrorMessage and returns null, and the name stays uncached so a later call retries.
     */
    public GameFont loadFont(String name, String mapPath) {
        GameFont font = null;
        try {
            font = fontCache.get(name);
            if (font == null) {
                font = new GameFont(mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + localeFolder + "/" + name);
                fontCache.put(name, font);
                return font;
            }
        } catch (Exception e) {
            Debug.print("================= exception message: " + e.getMessage());
            lastErrorMessage = e.getMessage();
        }
        return font;
    }

    /**
     * Resolves "<map folder>/<locale>/<name>.png" through Bitmap.pathAliases, then serves the
     * cache by name. On a miss, when the resolved path is neither packed nor on disk, the map
     * suffix is appended and filter (1, 1) is used instead of (2, 2). Example: "tree" with suffix
     * "jpg" and no tree.png loads "maps/cafe/en/tree.jpg" and caches it as "tree". With a null
     * mapPath only cached names come back; a miss ends in the catch and returns null.
     */
    public Bitmap loadBitmap(String name, String mapPath) {
        String resolvedPath;
        if (mapPath != null) {
            String path = mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + localeFolder + "/" + name + ".png";
            if (Bitmap.pathAliases.containsKey(path)) {
                resolvedPath = (String) Bitmap.pathAliases.get(path);
            } else {
                resolvedPath = path;
            }
        } else {
            resolvedPath = "";
        }
        Bitmap bitmap = null;
        try {
            bitmap = bitmapCache.get(name);
            if (bitmap == null) {
                boolean withSuffix;
                if (!Bitmap.isPacked(resolvedPath) && !LoadResources.exists(resolvedPath)) {
                    name = name + "." + mapSuffix;
                    withSuffix = true;
                } else {
                    withSuffix = false;
                }
                bitmap = new Bitmap(mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + localeFolder + "/" + name);
                if (withSuffix) {
                    bitmap.setFilter(1, 1);
                } else {
                    bitmap.setFilter(2, 2);
                }
                // The suffix is stripped from the key so later lookups by the bare name hit the
                // cache.
                bitmapCache.put(name.replace("." + mapSuffix, ""), bitmap);
                return bitmap;
            }
        } catch (Exception e) {
            Debug.print("================= exception message: " + e.getMessage());
            e.printStackTrace();
            lastErrorMessage = e.getMessage();
        }
        return bitmap;
    }

    public void registerName(Entity en) {
        usedNames.add(en.name);
    }

    /**
     * Empty here; update calls it on every frame for maps other than 101, so code placed here runs
     * per frame, not once.
     */
    public void onMapLoaded() {
    }

    /**
     * Must run after MAPINFO has set mapBounds and after all entities are created. It links
     * parents and children, paths, colliders, cinematics and waves first, then builds the grid
     * over mapBounds, inserts static entities, colliders and game objects, and finally sets both
     * UID tables to -1.
     */
    public final void buildGrid() {
        ChildParentManager.setupChildParents(entities, entityByName, staticEntities, gameObjectByName);

        PathWay.linkAll(pathWays);
        CollisionPoly.setupAll(collisionPolys);
        CinematicManager.initialize();
        WaveManager.linkWaves(waveByName);
        WaveManager.linkGameObjects(gameObjectByNameSecond);
        Wave.linkGameObjects(gameObjectByName);

        grid = new Grid(mapBounds.getLeft(), mapBounds.getTop(), mapBounds.getWidth(), mapBounds.getHeight());

        // Static entities whose bounds leave mapBounds are not put in the grid and so are never
        // drawn by the paint-cell pass; the editor log names them.
        for (int i = 0; i < staticEntities.size(); i++) {
            if (staticEntities.get(i).areObjectBoundsInsideRect(mapBounds)) {
                grid.addStaticEntity(staticEntities.get(i));
            }
            else {
                Debug.logColored(" Ignoring  " + staticEntities.get(i).name, (short) 1, "\u001b[30m", "\u001b[46m");
            }
        }

        // Duplicates are removed from each cell only after every static entity has been inserted.
        for (int i = 0; i < grid.cells.length; i++) {
            grid.cells[i].removeDuplicates();
        }

        for (int i = 0; i < collisionPolys.size(); i++) {
            grid.addCollisionPoly(collisionPolys.get(i));
        }

        for (int i = 0; i < gameObjectList.size(); i++) {
            if (gameObjectList.get(i).ID == 9991) Debug.print("This is Wrong");
            gameObjectList.get(i).updateObjectBounds();
            // Each game object's gameObject field points at itself, which update and
            // updateGridCells test when deciding on grid maintenance.
            gameObjectList.get(i).gameObject = (GameObject) gameObjectList.get(i);
            grid.updateEntityCells(gameObjectList.get(i));
        }

        // Both tables get 10000 slots set to -1, meaning no UID is in a draw list yet.
        entityUidTable = new int[10000];
        for (int i = 0; i < entityUidTable.length; i++) {
            entityUidTable[i] = -1;
        }
        pendingSet = new java.util.HashSet<Integer>();
        globalUidTable = new int[10000];
        for (int i = 0; i < globalUidTable.length; i++) {
            globalUidTable[i] = -1;
        }
    }

    /**
     * One frame: clears per-frame lists, rebuilds culling rectangles and cell ids from the camera,
     * runs the main entity loop (update, wake or sleep, removal, draw-list entry), updates bullets
     * and cinematics, updates grid-held update entities once each, adds paint entities from the
     * paint cells, sorts drawList and flushes the entity buffer.
     */
    public void update() {
        if (Debug.debugMode) {
            DebugScreenDisplay.updatedEntityCount = 0;
            DebugScreenDisplay.updatedEntities.clear();
            DebugScreenDisplay.drawnEntities.clear();
        }
        drawList.clear();
        globalDrawList.clear();
        cachedPaintList.clear();
        globalEntities.clear();

        frameCounter = 0;
        // Without a camera the frame stops after the lists are cleared, so paint draws no
        // entities.
        if (CameraController.camera == null) {
            PlatformService.logError("CamNull ", new NullPointerException());
            return;
        }
        CameraController.setToCameraRect(updateRect);
        CameraController.adjustRect(updateRect);
        // updateRect is expanded with 1.8 on both axes; objectRemoveRect uses 1.3 in game mode
        // 1002 and 1.2 otherwise, while bulletRemoveRect is scaled by 0.97.
        updateRect.expand(1.8f, 1.8f);

        CameraController.setToCameraRect(soundRect);
        CameraController.adjustRect(soundRect);
        soundRect.expand(soundRect.getCenterX() * 1.01f, soundRect.getCenterY() * 1.01f);

        CameraController.setToCameraRect(objectRemoveRect);
        CameraController.adjustRect(objectRemoveRect);

        if (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.modeId == 1002) {
            objectRemoveRect.expand(1.3f, 1.3f);
        } else {
            objectRemoveRect.expand(1.2f, 1.2f);
        }

        CameraController.setToCameraRect(bulletRemoveRect);
        CameraController.adjustRect(bulletRemoveRect);
        bulletRemoveRect.scale(0.97f);

        // paintRect skips adjustRect, unlike the other four rectangles.
        CameraController.setToCameraRect(paintRect);
        paintRect.expand(1.2f, 1.2f);

        visibleCellIds = grid.getVisibleCells();
        cameraCellIds = grid.getCellsAround(updateRect.getCenterX(), updateRect.getCenterY());
        paintCellIds = grid.getCellsAround(paintRect.getCenterX(), paintRect.getCenterY());

        // With the desktop entity editor active, updateRect, paintRect and both cell lists cover
        // the whole world from 0 to GameManager's world width and height.
        if (PlatformService.isDesktop() && DebugEntityEditor.isActive) {
            float left = Utility.polygonMapToScreenX(0);
            float right = Utility.polygonMapToScreenX(GameManager.worldWidth);
            float top = Utility.polygonMapToScreenY(0);
            float bottom = Utility.polygonMapToScreenY(GameManager.worldHeight);
            float width = right - left;
            updateRect.scale(width / updateRect.getWidth());
            paintRect.scale(width / paintRect.getWidth());

            updateRect.left = left;
            updateRect.right = right;
            updateRect.top = top;
            updateRect.bottom = bottom;
            paintRect.left = left;
            paintRect.right = right;
            paintRect.top = top;
            paintRect.bottom = bottom;

            cameraCellIds = grid.getCellsInRect(left, right, top, bottom);
            paintCellIds = grid.getCellsInRect(left, right, top, bottom);

        }

        // Spawn points run before the entity loop.
        WaveManagerSpawnPoint.updateAll();
        // Iteration runs over an Iterator built from entities.iterator(). startBuffering here is
        // paired with flushBuffer at the end of update; keep both around this loop.
        Iterator itr = new Iterator(entities.iterator());
        entities.startBuffering();
        globalEntityCounter = 0;
        Entity entity;
        while (itr.hasNext()) {
            entity = (Entity) itr.next();

            if (entity instanceof CafeFoodOrder) {
                ((CafeFoodOrder) entity).info.foodName.equals("coffee");
            }

            if (entity == null) {
                continue;
            }
            try {
                // Freeing the entity's UID slot lets it enter a draw list again this frame; a
                // negative UID gives a negative index, and the try logs that and goes on.
                if (!entity.isGlobalEntity) {
                    entityUidTable[entity.UID % entityUidTable.length] = -1;
                } else {
                    globalUidTable[entity.UID % globalUidTable.length] = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // In range and enabled: wake it if it slept last frame, clear its old grid cells, then
            // update it.
            if (entity.shouldUpdateObject(updateRect) && !entity.isDisabled) {
                if (!entity.wasUpdatedLastFrame()) {
                    entity.wakeUp();
                }

                updateGridCells(entity);

                // With analytics enabled, entity exceptions are not caught here and leave update;
                // otherwise each is logged and the loop continues. In the desktop editor nothing
                // updates on the analytics path and only CustomVFX entities update on the other.
                if (Game.isAnalyticsEnabled) {
                    if (PlatformService.isDesktop() && DebugEntityEditor.isActive) {

                    } else {
                        entity.updateEntity();
                    }
                } else {
                    try {

                        if (PlatformService.isDesktop() && DebugEntityEditor.isActive) {
                            if (entity instanceof CustomVFX) {
                                entity.updateEntity();
                            }

                        } else {
                            entity.updateEntity();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        PlatformService.logError("EntityException", e);
                    }
                }
                if (Debug.debugMode) {
                    DebugScreenDisplay.updatedEntityCount++;
                    DebugScreenDisplay.onEntityUpdated(entity);
                }
                // Removal destroys the entity, unlinks it through the iterator, and detaches its
                // game object's children and list entry; it is not drawn this frame.
                if (entity.shouldRemove()) {
                    entity.destroy();
                    itr.remove();
                    GameObject gr = entity.gameObject;
                    if (gr != null) {
                        gr.removeChildrenOnSelfRemove();
                        gameObjectList.remove(gr);
                    }
                } else {
                    // Kept entities inside paintRect enter the global or normal draw list, then
                    // their bounds are refreshed and game objects re-registered in the grid cells
                    // for their new position.
                    if (entity.areObjectBoundsInsideRect(paintRect)) {
                        if (!entity.isGlobalEntity) {
                            addToDrawList(entity);
                        } else {
                            addGlobalToDrawList(entity);
                        }
                    }

                    entity.updateObjectBounds();
                    if (entity.gameObject != null) {
                        grid.updateEntityCells(entity);
                    }
                }
            } else {
                // Out-of-range entities that must go are removed the same way and also cleared
                // from their grid cells; the rest fall asleep once on leaving range and keep their
                // bounds current.
                if (entity.shouldRemove()) {
                    entity.destroy();
                    itr.remove();
                    GameObject gr = entity.gameObject;
                    if (gr != null) {
                        gr.removeChildrenOnSelfRemove();
                        gameObjectList.remove(gr);
                    }
                    updateGridCells(entity);
                } else {
                    if (entity.wasUpdatedLastFrame()) {
                        entity.sleep();
                    }
                    entity.updateObjectBounds();
                }
            }
        }

        // Bullets update after entities; cinematics are paused while the desktop editor is active.
        CustomBulletManager.getInstance().update();
        if ((PlatformService.isDesktop() && DebugEntityEditor.isActive)) {

        } else {
            CinematicManager.update();
        }

        // Update entities held by camera cells get bounds refreshed and are updated once per frame
        // even when several cells hold them, and only while inside updateRect; cell ids outside
        // the grid are skipped.
        for (int i = 0; i < cameraCellIds.length; i++) {
            int check = cameraCellIds[i];
            if (check < 0 || check > grid.cells.length - 1) {
                continue;
            }
            GridCell cell = grid.getCell(check);
            Entity ent;
            for (int index = 0; index < cell.getUpdateEntityCount(); index++) {
                ent = cell.getUpdateEntity(index);
                ent.updateObjectBounds();
                if (ent.areObjectBoundsInsideRect(updateRect) && updatedUids.get(ent.getUID()) == null) {
                    updatedUids.put(ent.getUID(), 1);
                    ent.updateEntity();
                }
            }
        }

        updatedUids.clear();


        // Static entities' slots are freed so the paint-cell pass can add them this frame.
        for (int i = 0; i < staticEntities.size(); i++) {
            Entity e = staticEntities.get(i);
            entityUidTable[e.UID % entityUidTable.length] = -1;
        }

        // Paint entities from the cells around paintRect enter drawList when inside it; the UID
        // table stops repeats across cells.
        for (int i = 0; i < paintCellIds.length; i++) {
            int check = paintCellIds[i];
            if (check < 0 || check > grid.cells.length - 1) {
                continue;
            }
            GridCell cell = grid.getCell(check);
            for (int index = 0; index < cell.getPaintEntityCount(); index++) {
                Entity e = cell.getPaintEntity(index);
                if (e.areObjectBoundsInsideRect(paintRect)) {
                    addToDrawList(e);
                }
            }
        }

        // Sorting happens after both passes have filled drawList.
        sortDrawList();
        entities.flushBuffer();
        lastEntityCount = drawList.size();

        if (mapId != 101) {
            onMapLoaded();
        } else {
            ParticleEffectManager.update();
        }
    }

    /**
     * Refreshes bounds and, when the entity has a game object, its grid cells, the same steps
     * update takes for kept entities.
     */
    public void refreshEntityInGrid(Entity entity) {
        entity.updateObjectBounds();
        if (entity.gameObject != null) {
            grid.updateEntityCells(entity);
        }
    }

    /**
     * Before buildGrid the grid is null and only the list changes; update handles the grid cells
     * later.
     */
    public void addEntity(Entity entity) {
        entities.add(entity);
        if (grid != null) {
            grid.updateEntityCells(entity);
        }
    }

    /**
     * Removes the entity from the cells recorded in cellID, only when it asked for a grid refresh
     * or is being removed. An out-of-range cell id marks the entity for removal (except ID 100)
     * and stops the walk, so later cells keep their entries. ID 309 entities are also dropped from
     * the cell's special map, and game objects from its object and game-object maps.
     */
    public void updateGridCells(Entity entity) {
        if (entity.cellID != null) {

            for (int j = 0; j < entity.cellID.length; j++) {
                if (entity.shouldUpdateGridCell() || entity.shouldRemove()) {
                    if (entity.isGlobalEntity) {
                        globalEntityCounter++;
                    }
                    int cellIndex = entity.cellID[j];

                    if (cellIndex < 0 || cellIndex > grid.cells.length - 1) {
                        if (entity.ID != 100) {
                            entity.setRemove(true);
                        }
                        return;
                    }
                    if (entity.ID == 309) {
                        grid.getCell(cellIndex).getSpecialEntities().remove(entity.UIDInteger);
                    }

                    if (entity.isEnemy) {
                        grid.getCell(entity.cellID[j]).getEnemies().contains(entity);
                    }

                    if (entity.gameObject != null) {
                        grid.getCell(entity.cellID[j]).getObjectMap().remove(entity.UIDInteger);
                        grid.getCell(entity.cellID[j]).getGameObjects().remove(entity.UIDInteger);
                    }
                }

            }
        }
    }

    /**
     * Swaps the two entries in place on the backing list.
     */
    public final void swapEntities(int a, int b, ArrayList<Entity> list) {
        // list.list must be a java.util.List for Collections.swap.
        Collections.swap(list.list, a, b);
    }

    // Quicksort by draw order.
    public void sortEntities(int left, int right, ArrayList<Entity> list) {
        // Hoare-style partition around the middle element; entities with equal drawOrder may swap
        // places, so their relative order is not kept between frames. Example: drawOrder [5, 1, 3]
        // picks pivot 1, swaps to [1, 5, 3], then sorts [5, 3] to give [1, 3, 5].
        int startIndex = left;
        int endIndex = right;
        int len = right - left;
        Entity entity = list.get(left + len / 2); // pivot Element
        while (startIndex <= endIndex) {
            while (list.get(startIndex).drawOrder < entity.drawOrder) {
                startIndex++;
            }
            while (list.get(endIndex).drawOrder > entity.drawOrder) {
                endIndex--;
            }
            if (startIndex <= endIndex) {
                swapEntities(startIndex, endIndex, list);
                startIndex++;
                endIndex--;
            }
        }
        if (left < endIndex)
            sortEntities(left, endIndex, list);
        if (startIndex < right)
            sortEntities(startIndex, right, list);
    }

    /**
     * Only drawList is sorted; globalDrawList is painted in the order entities were added.
     */
    public final void sortDrawList() {
        if (drawList.size() > 0) {
            sortEntities(0, drawList.size() - 1, drawList);
        }
    }

    public void clearMessages() {
        messageQueue.clear();
    }

    public void addMessage(String message, int drawPriority, Point position, Point speed, int layoutType, int colorId, int alignment, float scale,
                           boolean huge, float life, GameFont font) {
        messageQueue.add(message, drawPriority, position, speed, layoutType, colorId, alignment, scale, huge, life, false, font);
    }

    public void paintMessages(PolygonSpriteBatch g) {
        messageQueue.paint(g);
    }

    public final void clearPendingEntities() {
        pendingEntities.clear();
    }

    /**
     * The contains check keeps an entity from being painted twice in one pass.
     */
    public void addPendingEntity(Entity e) {
        if (!pendingEntities.contains(e)) {
            pendingEntities.add(e);
        }
    }

    /**
     * While ViewGameplay has a current screen, pending entities are not painted: their
     * ignoreGUIListFlagAfterAdding flag is reset and the list cleared. Otherwise each is painted
     * once at the camera position, then the list is cleared.
     */
    public void paintPendingEntities(PolygonSpriteBatch g, Point cameraPosition) {
        if (pendingEntities == null) return;

        if (ViewGameplay.currentScreen != null) {
            for (int i = 0; i < pendingEntities.size(); i++) {
                Entity entity = pendingEntities.get(i);
                entity.ignoreGUIListFlagAfterAdding = false;
            }

            clearPendingEntities();
            return;
        }

        for (int i = 0; i < pendingEntities.size(); i++) {
            Entity entity = pendingEntities.get(i);
            entity.paint(g, cameraPosition);
        }
        clearPendingEntities();
    }

    public void paintHook(PolygonSpriteBatch g) {
    }

    /**
     * Adds e unless its slot already holds a UID this frame; e.g. UID 42 fills slot 42, and a
     * second call for it in the same frame is ignored.
     */
    public void addToDrawList(Entity e) {
        if (entityUidTable[e.UID % entityUidTable.length] == -1) {
            drawList.add(e);
            entityUidTable[e.UID % entityUidTable.length] = e.UID;
            if (Debug.debugMode) {
                DebugScreenDisplay.onEntityDrawn(e);
            }
        }
    }

    public final void addGlobalToDrawList(Entity e) {
        if (globalUidTable[e.UID % globalUidTable.length] == -1) {
            globalDrawList.add(e);
            globalUidTable[e.UID % globalUidTable.length] = e.UID;
            if (Debug.debugMode) {
                DebugScreenDisplay.onEntityDrawn(e);
            }
        }
    }

    /**
     * GameGDX's render pass 4. The map keeps no separate layers, so the whole map is drawn.
     */
    public void paintLayer(PolygonSpriteBatch g, int layer) {
        paint(g);
    }

    /**
     * Draws drawList, then globalDrawList, bullets and cachedPaintList, then debug overlays and
     * colliders; entries flagged for removal since update are skipped. Name labels in drawList are
     * shifted left by half the entity's width, while global ones are not.
     */
    public void paint(PolygonSpriteBatch g) {
        if (Debug.debugMode) {
            DebugScreenDisplay.addDebugText("total entities", "" + entities.size());
            if (mapId == 101 && LevelInfo.getCurrentLevel() != null) {
                DebugScreenDisplay.addDebugText("map ", LevelInfo.getCurrentLevel().getName());
            }
        }

        // Counted before entries flagged for removal are skipped.
        drawnEntityCount = drawList.size() + globalDrawList.size();

        for (int i = 0; i < drawList.size(); i++) {
            Entity ent = drawList.get(i);
            if (ent.shouldRemove()) continue;
            ent.paintEntity(g, mapOrigin);
            if (Debug.debugMode && (!PlatformService.isDesktop() || !DebugEntityEditor.isActive)) {
                ent.entityPaintDebug(g, mapOrigin);
            }

            if (Debug.debugMode && Debug.showEntityProperties) {
                Point position = ent.position;
                float x = position.x - mapOrigin.x;
                float y = (position.y - mapOrigin.y) - 100;
                // Property lines start 100 below position.y and each next one is drawn 25 lower in
                // y.
                Iterator<String> it = ent.entityProperiesDebug.iterator();
                while (it.hasNext()) {
                    String nextStr = it.next();
                    Bitmap.drawString(g, nextStr, x, y, 0.9f);
                    y -= 25;
                }
            }

            if (Debug.showEntityNames) {
                if (ent.name != null && ent.position != null) {
                    Bitmap.drawString(g, ent.name, ent.position.x - (ent.right - ent.left) / 2, ent.position.y, mapOrigin);
                }
            }
        }

        for (int i = 0; i < globalDrawList.size(); i++) {
            Entity ent = globalDrawList.get(i);
            if (ent.shouldRemove()) continue;
            ent.paintEntity(g, mapOrigin);
            if (Debug.debugMode && (!PlatformService.isDesktop() || !DebugEntityEditor.isActive)) {
                ent.entityPaintDebug(g, mapOrigin);
            }

            if (Debug.debugMode && Debug.showEntityProperties) {
                Point position = ent.position;
                float x = position.x - mapOrigin.x;
                float y = (position.y - mapOrigin.y) - 100;
                Iterator<String> it = ent.entityProperiesDebug.iterator();
                while (it.hasNext()) {
                    String nextStr = it.next();
                    Bitmap.drawString(g, nextStr, x, y, 0.9f);
                    y -= 25;
                }
            }

            if (Debug.showEntityNames) {
                if (ent.name != null && ent.position != null) {
                    Bitmap.drawString(g, ent.name, ent.position.x, ent.position.y, mapOrigin);
                }
            }
        }

        CustomBulletManager.getInstance().paint(g);
        for (int i = 0; i < cachedPaintList.size(); i++) {
            Entity ga = cachedPaintList.get(i);
            if (ga.shouldRemove()) continue;
            ga.paintFromCache(g, mapOrigin);
            if (Debug.debugMode && (!PlatformService.isDesktop() || !DebugEntityEditor.isActive)) {
                ga.entityPaintDebug(g, mapOrigin);
            }
        }

        if (Debug.debugMode) {
            CinematicManager.paintDebug(g, mapOrigin);
            CinematicManager.paintNodes(g, mapOrigin);
        }

        // The culling rectangles are outlined only in debug mode on desktop with the editor off.
        boolean paintEntityArea = PlatformService.isDesktop() && Debug.debugMode && !(DebugEntityEditor.isActive);
        if (paintEntityArea) {
            updateRect.paintDebug(g, "updateRect", mapOrigin, 0, 255, 0, 255, CameraController.debugZoom);

            soundRect.paintDebug(g, "soundRect", mapOrigin, 0, 255, 255, 255, CameraController.debugZoom);
            paintRect.paintDebug(g, "paintRect", mapOrigin, 0, 255, 0, 255, CameraController.debugZoom);

            objectRemoveRect.paintDebug(g, "objectRemoveRect", mapOrigin, 255, 0, 0, 255, CameraController.debugZoom);

            bulletRemoveRect.paintDebug(g, "bulletRemoveRect", mapOrigin, 255, 0, 0, 255, CameraController.debugZoom);
        }
        if (Debug.showGrid) {
            Player.paintPlayerDecoration(g, mapOrigin);
            grid.paintDebug(g, mapOrigin);
        }
        // Colliders are painted on every frame, outside the debug checks.
        paintCollisionPolys(g);
    }

    public void paintCollisionPolys(PolygonSpriteBatch g) {
        for (int i = 0, length = collisionPolys.size(); i < length; i++) {
            collisionPolys.get(i).paint(g, mapOrigin);
        }
    }

    /**
     * Frees the caches first, then collections, deallocating each item of collisionPolys,
     * gameObjectList, pendingEntities, enemies, staticEntities, pathWays, guiScrollButtons and
     * globalEntities; entities, gameObjects and drawList are only dropped. Static dictionaries are
     * left to releaseStatics.
     */
    public void dispose() {
        if (isDisposed) {
            return;
        }
        isDisposed = true;
        if (bitmapCache != null) {
            Iterator<String> itr = bitmapCache.keyIterator();
            while (itr.hasNext()) {
                String key = itr.next();
                if (bitmapCache.get(key) != null) {
                    ((Bitmap) bitmapCache.get(key)).dispose();
                }
            }
            bitmapCache.clear();
        }
        bitmapCache = null;
        if (fontCache != null) {
            Iterator<String> itr = fontCache.keyIterator();
            while (itr.hasNext()) {
                String key = itr.next();
                if (fontCache.get(key) != null) {
                    ((GameFont) fontCache.get(key)).dispose();
                }
            }
            fontCache.clear();
        }
        fontCache = null;
        if (skeletonCache != null) {
            Iterator<String> itr = skeletonCache.keyIterator();
            while (itr.hasNext()) {
                String key = itr.next();
                if (skeletonCache.get(key) != null) {
                    ((SkeletonResources) skeletonCache.get(key)).dispose();
                }
            }
            skeletonCache.clear();
        }
        skeletonCache = null;
        entities = null;
        gameObjects = null;
        if (collisionPolys != null) {
            for (int i = 0; i < collisionPolys.size(); i++) {
                if (collisionPolys.get(i) != null) {
                    collisionPolys.get(i).deallocate();
                }
            }
            collisionPolys.clear();
        }
        collisionPolys = null;
        if (pathList != null) {
            pathList.clear();
        }
        pathList = null;
        if (gameObjectList != null) {
            for (int i = 0; i < gameObjectList.size(); i++) {
                if (gameObjectList.get(i) != null) {
                    gameObjectList.get(i)._deallocateClass();
                }
            }
            gameObjectList.clear();
        }
        gameObjectList = null;
        if (pendingEntities != null) {
            for (int i = 0; i < pendingEntities.size(); i++) {
                if (pendingEntities.get(i) != null) {
                    pendingEntities.get(i)._deallocateClass();
                }
            }
            pendingEntities.clear();
        }
        pendingEntities = null;

        if (enemies != null) {
            for (int i = 0; i < enemies.size(); i++) {
                if (enemies.get(i) != null) {
                    enemies.get(i)._deallocateClass();
                }
            }
            enemies.clear();
        }
        enemies = null;
        if (staticEntities != null) {
            for (int i = 0; i < staticEntities.size(); i++) {
                if (staticEntities.get(i) != null) {
                    staticEntities.get(i)._deallocateClass();
                }
            }
            staticEntities.clear();
        }
        staticEntities = null;
        drawList = null;

        if (pathWays != null) {
            Iterator<String> itr = pathWays.keyIterator();
            while (itr.hasNext()) {
                String key = itr.next();
                if (pathWays.get(key) != null) {
                    pathWays.get(key).deallocate();
                }
            }
            pathWays.clear();
        }
        pathWays = null;
        if (mapOrigin != null) {
            mapOrigin.release();
        }
        mapOrigin = null;
        if (cameraPoint != null) {
            cameraPoint.release();
        }
        cameraPoint = null;
        if (mapBounds != null) {
            mapBounds.deallocate();
        }
        mapBounds = null;
        mapInfo = null;
        if (grid != null) {
            grid.deallocate();
        }
        grid = null;
        if (messageQueue != null) {
            messageQueue.deallocate();
        }
        messageQueue = null;

        if (guiScrollButtons != null) {
            for (int i = 0; i < guiScrollButtons.size(); i++) {
                if (guiScrollButtons.get(i) != null) {
                    guiScrollButtons.get(i)._deallocateClass();
                }
            }
            guiScrollButtons.clear();
        }
        guiScrollButtons = null;
        pendingNames = null;
        if (cellPolygons != null) {
            Iterator itr = cellPolygons.keyIterator();
            while (itr.hasNext()) {
                Object key = itr.next();
                if (cellPolygons.get(key) != null) {
                    ((CollisionPoly) cellPolygons.get(key)).deallocate();
                }
            }
            cellPolygons.clear();
        }
        cellPolygons = null;

        if (globalEntities != null) {
            for (int i = 0; i < globalEntities.size(); i++) {
                if (globalEntities.get(i) != null) {
                    globalEntities.get(i)._deallocateClass();
                }
            }
            globalEntities.clear();
        }
        globalEntities = null;
        isDisposed = false;
    }

    /**
     * Finds the highest-priority collider in the point's cell whose flags share no bit with
     * flagMask; equal priority keeps the first found. hitX and hitY are written on every polygon
     * containing the point, not only the winner. Example: mask 4 skips a collider with flags 6 but
     * not one with flags 3.
     */
    public CollisionPoly findPolyAtNoHint(float x, float y, int flagMask) {
        int cellIndex = grid.getCellIndex(x, y);
        if (cellIndex < 0 || cellIndex > grid.cells.length - 1) {
            return null;
        }

        cellPolygons = grid.getCell(cellIndex).getCollisionPolys();
        Iterator itr = cellPolygons.keyIterator();
        CollisionPoly hit = null;

        while (itr.hasNext()) {
            CollisionPoly cp = (CollisionPoly) cellPolygons.get(itr.next());
            if ((cp.collisionFlags & flagMask) != 0) {
                continue;
            }

            if (cp.containsPoint(x, y)) {
                cp.hitX = x;
                cp.hitY = y;
                if (hit == null || (cp.getPriority() > hit.getPriority())) {
                    hit = cp;
                }
            }
        }
        return hit;
    }

    /**
     * Works like findPolyAtNoHint, but a hint containing the point is returned at once, without
     * checking it against flagMask or the priority of other colliders.
     */
    public CollisionPoly findPolyAt(float x, float y, int flagMask, CollisionPoly hint) {
        if (hint != null) {
            if (hint.containsPoint(x, y)) {
                hint.hitX = x;
                hint.hitY = y;
                return hint;
            }
        }

        int cellIndex = grid.getCellIndex(x, y);
        if (cellIndex < 0 || cellIndex > grid.cells.length - 1) {
            return null;
        }

        cellPolygons = grid.getCell(cellIndex).getCollisionPolys();
        Iterator itr = cellPolygons.keyIterator();
        CollisionPoly hit = null;

        while (itr.hasNext()) {
            CollisionPoly cp = (CollisionPoly) cellPolygons.get(itr.next());
            if ((cp.collisionFlags & flagMask) != 0) {
                continue;
            }

            if (cp.containsPoint(x, y)) {
                cp.hitX = x;
                cp.hitY = y;
                if (hit == null || (cp.getPriority() > hit.getPriority())) {
                    hit = cp;
                }
            }
        }
        return hit;
    }

    /**
     * Same as findPolyAt without any flag filter.
     */
    public CollisionPoly findPolyAnyFlag(float x, float y, CollisionPoly hint) {
        if (hint != null) {
            if (hint.containsPoint(x, y)) {
                hint.hitX = x;
                hint.hitY = y;
                return hint;
            }
        }

        int cellIndex = grid.getCellIndex(x, y);
        if (cellIndex < 0 || cellIndex > grid.cells.length - 1) {
            return null;
        }

        cellPolygons = grid.getCell(cellIndex).getCollisionPolys();
        Iterator itr = cellPolygons.keyIterator();
        CollisionPoly hit = null;

        while (itr.hasNext()) {
            CollisionPoly cp = (CollisionPoly) cellPolygons.get(itr.next());
            if (cp.containsPoint(x, y)) {
                cp.hitX = x;
                cp.hitY = y;
                if (hit == null || (cp.getPriority() > hit.getPriority())) {
                    hit = cp;
                }
            }
        }
        return hit;
    }

    /**
     * True when any solid collider in the point's cell contains it; non-solid ones are ignored,
     * and the priority bookkeeping does not change the result.
     */
    public boolean hasSolidPolyAt(float x, float y) {
        int cellIndex = grid.getCellIndex(x, y);
        if (cellIndex < 0 || cellIndex > grid.cells.length - 1) {
            return false;
        }

        cellPolygons = grid.getCell(cellIndex).getCollisionPolys();

        Iterator itr = cellPolygons.keyIterator();
        CollisionPoly hit = null;
        while (itr.hasNext()) {
            CollisionPoly cp = (CollisionPoly) cellPolygons.get(itr.next());
            if (!cp.isSolid()) {
                continue;
            }

            if (cp.containsPoint(x, y)) {
                cp.hitX = x;
                cp.hitY = y;
                if (hit == null || (cp.getPriority() > hit.getPriority())) {
                    hit = cp;
                }
            }
        }
        return hit != null;
    }

    /**
     * Converts screen coordinates to map space with cameraOffset, then tests buttons that have a
     * collider or IDs 1006, 1007 or 1009. A later hit replaces the current one when the current
     * has no collider, or when the candidate's z, from its collider or else its position, exceeds
     * the current collider's z. Example: current collider z 2 and candidate collider z 5, so the
     * candidate wins.
     */
    public GUIButtonAbstract findButtonAt(int x, int y) {
        if (gameObjects == null) {
            return null;
        }

        GUIButtonAbstract hit = null;
        x += cameraOffset.x;
        y += cameraOffset.y;
        Iterator itr = new Iterator(gameObjects.iterator());

        while (itr.hasNext()) {
            GUIButtonAbstract go = (GUIButtonAbstract) itr.next();
            if (go.collisionPoly != null || go.ID == 1006 || go.ID == 1007 || go.ID == 1009) {
                if (go.containsPoint(x, y)) {
                    if (hit == null || hit.collisionPoly == null || ((go.collisionPoly == null && go.position.z > hit.collisionPoly.position[2]) || (go.collisionPoly != null && go.collisionPoly.position[2] > hit.collisionPoly.position[2]))) {
                        hit = go;
                    }
                }
            }
        }
        return hit;
    }

    /**
     * Broadcasts event to every entity and then to the tutorial. If any call throws, the whole
     * broadcast is posted to the render thread with Gdx.app.postRunnable and repeated, so entities
     * reached before the failure receive the event twice.
     */
    public void sendExternalEvent(final int event) {
        if (entities == null) return;
        try {
            Iterator itr = new Iterator(entities.iterator());
            while (itr.hasNext()) {
                Entity go = (Entity) itr.next();
                if (go != null)
                    go.onGUIExternalEvent(event);
            }
            if (GUIGameView.tutorial != null)
                GUIGameView.tutorial.onGUIExternalEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Iterator itr = new Iterator(entities.iterator());
                    while (itr.hasNext()) {
                        Entity go = (Entity) itr.next();
                        if (go != null)
                            go.onGUIExternalEvent(event);
                    }
                    if (GUIGameView.tutorial != null)
                        GUIGameView.tutorial.onGUIExternalEvent(event);
                }
            });
        }

    }
}
