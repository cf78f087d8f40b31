/*
 * Runs one food station in a cafe level. It finds its container info through the level's object
 * properties, builds a Spine skeleton and binds order slots to bones picked by the saved upgrade
 * level, then registers itself in static lists that the static food-generation and lookup methods
 * search. Each frame, update ticks the slots, may run the station's interaction for looping info,
 * tracks glow and cover state from the open order panels, restores the level animation after
 * cooking and moves a separate shake skeleton onto the root bone. A click shakes the container or
 * its parent and sends the player to a destination point; event 622 from that point then runs the
 * interaction named by info.nameD. Containers listed in a "belongsTo" attribute become children
 * that follow this container's upgrades, are hidden and are painted by it.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.player.DestinationPoint;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

/**
 * A food container placed in a cafe level. It holds food orders in slots bound to
 * skeleton bones, cooks or modifies them, hands them to the player and can be
 * upgraded, covered or made to glow for a number of orders. A shake skeleton is
 * used for click feedback.
 */
public class CafeFoodContainer extends GameObject {
    /**
     * Set by another container's onCreatedAllObjects when this entity's name is in that
     * container's "belongsTo" list; when non-null, tryFillEmptySlot refuses and shake and glow
     * removal go to the parent.
     */
    public CafeFoodContainer parentContainer;
    /**
     * Stays null unless a "belongsTo" attribute exists; update, paint, onClick, updateIdleAnim and
     * the createFood path all branch on whether it is null.
     */
    public ArrayList childContainers;

    /**
     * Copied from the DestinationPoint on event 622; update also calls handleDestinationArrival
     * directly for looping info, which then reuses the last stored point.
     */
    public float targetX, targetY; // destination point reached by the player
    /**
     * Built in onClick from the closest waitress point plus info.posX and info.posY.
     */
    public float orderTargetX, orderTargetY; // where the player walks to after a click
    /**
     * One ContainerSlot per entry of info.tagsA, otherwise empty; slot i matches entry i of every
     * comma-separated bone list of a level row.
     */
    public ArrayList slots;
    /**
     * Null only for a container created without an id; update, paint, canUpgrade and
     * setDrawOrderAccToBottom return early in that case.
     */
    public ContainerInfo info;
    public SpineSkeleton shakeSkeleton;
    public Bone shakeBone;
    /**
     * Root bone of the main skeleton moved by the shake; savedShakeX and savedShakeY hold its rest
     * position so the shake end can put it back.
     */
    public Bone savedBone;
    public boolean isShaking;
    public float savedShakeX;
    public float savedShakeY;
    public float savedBoneRotation;
    /**
     * Factor in the root scale set by refreshAnimation; 1 at rest, copied from the shake bone's
     * world scale while shaking.
     */
    public float shakeScale;
    public String containerId;

    /**
     * Set in initUpgradeSlots when the current level id is below the info's unlock level;
     * tryFillEmptySlot then refuses.
     */
    public boolean isLocked;

    /**
     * Read from storage key "upgradeLevel_" plus containerId with info.priority as default, and
     * clamped to the last index of levelNamesA in setUpgradeLevel.
     */
    public int upgradeLevel; // 0-based
    public float spawnDelay;   // cooking delay for the current upgrade
    /**
     * Read from weightsB and passed to setupCooking together with the cooking delay.
     */
    public float spawnOffset;
    public int clickAnimId;    // animId to play on click
    public int nextAnimId;     // animId played while cooking
    public int idleAnimId;   // anim restored after the click anim completes

    /**
     * Built once from baseFoodNames on the first pickRandomFoodOrder call, so names added to
     * baseFoodNames later are not in it.
     */
    public static NumberPool foodPool;
    /**
     * Every container with a foodName adds it in onCreatedAllObjects, so a name shared by two
     * containers appears twice.
     */
    public static ArrayList baseFoodNames;  // food names of all containers in the level
    /**
     * Also holds containers built without an id, which allContainers never receives.
     */
    public static ArrayList allCafeContainers;

    /**
     * Only containers that got container info; searched by the lookups and by the stage filter.
     */
    public static ArrayList allContainers;
    public String foodName; // food type this container produces

    public ArrayList servedOrders;
    public int maxServings; //if > 0 then the cafeContainer will glow for max this number of servings
    /**
     * Created hidden in the constructor when the level gives a glow value; paint renders its
     * skeleton only while glowActive.
     */
    public VFX glowEffect;
    /**
     * Turned on by updateGlowForOrders when a matching order appears, and off again by a click
     * unless the servings are used up.
     */
    public boolean glowActive;

    /**
     * Grows by one element per new food name; duplicates are never stored.
     */
    public static String[] registeredFoods;
    public static NumberPool foodPicker;

    // cover
    public boolean isCoverClosed;
    /**
     * Present only when the level gives this container a cover; isCoverClosed then makes paint
     * draw the cover instead of the container.
     */
    public SpineSkeleton coverSkeleton;
    public Bone coverBone;
    public int coverIdleId;
    public int coverOpenId;
    /**
     * Bone of the cover skeleton where the food-spawn effect of animation event track 9 is placed.
     */
    public Bone vfxBone;
    public Bone glowBone;
    /**
     * Only checked for presence: when found, setDrawOrderAccToBottom adds info.posZ.
     */
    public Bone drawOrderBone;

    /**
     * Loaded only when info.title is set; otherwise null is passed on to the cooking setup.
     */
    public Sound spawnSound;
    public boolean hasFoodCollision; // read from entity property "enableFoodCollision"


    // ======================== Lifecycle ========================

    public CafeFoodContainer(SkeletonResources r, EntityMapInfo entityMapInfo) {
        super(372, entityMapInfo);
        //containerId, look for this container in properties
        String id = (String) LevelInfo.getCurrentLevel().objectProperties.get(name.toLowerCase());
        // The id comes from the level's object properties under the lowercased entity name; null,
        // empty or "---" leaves this a bare entry with no info, animation or slots.
        if (id == null || id.equals("") || id.equals("---")) {
            if (allCafeContainers == null) {
                allCafeContainers = new ArrayList<>();
            }

            // Returning here keeps info null, so update and paint do nothing for this container.
            allCafeContainers.add(this);
            return;
        }

        initShakeSkeleton();
        Debug.print("Creating container: " + name + ", containerID: " + id);

        // The result is used without a null check, so the id must exist in the cafe JSON info.
        info = CafeJsonInfo.findContainerInfo(id);
        if (info.title != null)
            spawnSound = SoundManager.loadSound(PlatformService.hashString(info.title), info.title);
        SkeletonResources sr = BitmapCacher.getCachedSkeleton(info.nameC);
        // An exception while building the skeleton is printed and swallowed; the following lines
        // then read animation.
        try {
            initSkeleton(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Collision follows the main skeleton, so it can only be built after initSkeleton has set
        // animation.
        this.collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        // Sets foodName, containerId, upgradeLevel, slots and the first animation; everything
        // below relies on these.
        initUpgradeSlots(entityMapInfo.attributes);

        // When nameB is set this replaces the animation chosen in initUpgradeSlots with a looping
        // one and records idleAnimId for animationStateComplete.
        parseAnimToSet(info.nameB);

        //anim to play on click
        if (info.nameA != null) {
            // Compared in animationStateComplete to go back to the idle animation when the click
            // animation ends.
            clickAnimId = PlatformService.hashString(info.nameA);
        }

        isClickable = true;
        // The static lists are created by the first container that needs them and are then shared
        // by every later container.
        if (allContainers == null) {
            // allCafeContainers may already exist because a container without an id created it.
            if (allCafeContainers == null) allCafeContainers = new ArrayList<>();

            allContainers = new ArrayList<>();
            // Created together with allContainers so onCreatedAllObjects can add base food names
            // to it.
            baseFoodNames = new ArrayList<>();
        }
        allContainers.add(this);
        allCafeContainers.add(this);

        // Each call applies the root scale, steps the animation and updates the collision.
        refreshAnimation();
        refreshAnimation();
        // findBone gives null for a missing bone; glowBone is then handed to the glow effect and
        // drawOrderBone only disables the posZ offset.
        glowBone = animation.spineSkeleton.skeleton.findBone("glow");
        drawOrderBone = animation.spineSkeleton.skeleton.findBone("drawOrder");
        servedOrders = new ArrayList<>();

        //check if this container has a glow property
        int maxServes = LevelInfo.getCurrentLevel().getGlowVFXValue(name);
        // A glow value above 0 limits the glow to that many counted orders.
        if (maxServes > 0) {
            maxServings = maxServes;
            //create glow effect
            glowEffect = VFX.createVFX(VFX.GLOW, glowBone, true, -1, this);
            // The effect is scaled by info.delay and starts hidden; paint renders it only once
            // glowActive is set.
            glowEffect.setScale(info.delay);
            ((Entity) glowEffect).hide = true;
            glowActive = false;
        }

        //create cover / wrapper
        isCoverClosed = LevelInfo.getCurrentLevel().hasCover(name);
        // The cover animations are looked up by info.label plus "_idle" and "_open"; the cover
        // starts looping its idle animation.
        if (isCoverClosed) {
            BitmapCacher.loadCover();
            coverBone = animation.spineSkeleton.skeleton.findBone("coverBone");
            coverIdleId = PlatformService.hashString(info.label + "_idle");
            coverOpenId = PlatformService.hashString(info.label + "_open");
            coverSkeleton = new SpineSkeleton(this, BitmapCacher.coverSkeleton);
            coverSkeleton.setAnimation(coverIdleId, true);
            vfxBone = coverSkeleton.skeleton.findBone("vfx");
        }

        // check if front food colliders should be enabled
        hasFoodCollision = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("enableFoodCollision", "false"));
    }

    @Override
    public void onCreatedAllObjects() {
        // Child names are resolved through PolygonMap.entityByName, so the named entities must
        // already be registered there.
        super.onCreatedAllObjects();
        //keep listening if this container belongs to another one
        String containerString = (String) entityMapInfo.attributes.get("belongsTo");
        if (containerString != null) {
            if (childContainers == null) {
                childContainers = new ArrayList<>();
            }
            // Names are split on commas without trimming; entities that are not CafeFoodContainer
            // are skipped.
            String[] names = containerString.split(",");
            for (int i = 0; i < names.length; i++) {
                Entity containerObject = (Entity) PolygonMap.entityByName.get(names[i]);
                if (containerObject instanceof CafeFoodContainer) {
                    ((CafeFoodContainer) containerObject).parentContainer = this;
                    childContainers.add(containerObject);
                }
            }
        }

        //register base food
        if (foodName != null) {
            // A container built without an id has a null foodName and adds nothing.
            baseFoodNames.add(foodName);
        }

        if (childContainers != null) {
            for (int i = 0; i < childContainers.size(); i++) {
                CafeFoodContainer childContainer = (CafeFoodContainer) childContainers.get(i);
                // Children start at this container's upgrade level, clamped by setUpgradeLevel; a
                // child already at its top level is left alone.
                if (childContainer.canUpgrade()) {
                    childContainer.setUpgradeLevel(false, upgradeLevel);
                }
            }
        }
    }

    // ======================== Shake Skeleton ========================

    public final void initShakeSkeleton() {
        BitmapCacher.loadShakeSkeleton();
        shakeSkeleton = new SpineSkeleton(this, BitmapCacher.shakeSkeletonB);
        // Shake animation starts with a loop count of 1; animationStateComplete resets the shake
        // state when it ends.
        shakeSkeleton.setAnimation(Constants.SHAKE_ANIM, 1);
        shakeBone = shakeSkeleton.skeleton.findBone("shake");
        shakeScale = 1;
    }

    public void startShake() {
        // info.enabled false disables shaking entirely.
        if (!info.enabled) return;
        savedBoneRotation = shakeBone.getRotation();
        Bone mainBone = animation.spineSkeleton.skeleton.getRootBone();
        // A shake started during another one first puts the root bone back, so the saved rest
        // position is not a displaced one.
        if (isShaking && savedBone != null) {
            savedBone.setX(savedShakeX);
            savedBone.setY(savedShakeY);
        }
        savedBone = mainBone;
        savedShakeX = savedBone.getX();
        savedShakeY = savedBone.getY();

        // Restarts the shake animation from the beginning.
        shakeSkeleton.setAnimation(Constants.SHAKE_ANIM, 1);
        isShaking = true;
    }

    public final void refreshAnimation() {
        // Root scale is shakeScale times info.speed times scaleX; with 1.1, 0.5 and 2 it is 1.1.
        animation.spineSkeleton.skeleton.getRootBone().setScale(shakeScale * info.speed * getScaleX());
        animation.update();
        collision.update();
    }

    public final void syncSkeletonToBone() {
        // Containers built without an id have no animation and skip all of this.
        if (animation == null || animation.spineSkeleton == null) return;

        shakeSkeleton.skeleton.getRootBone().setScale(getScaleX());
        // Shake skeleton is mirrored to -1 when the main skeleton's scaleX is 0 or above, and set
        // to 1 when it is negative.
        shakeSkeleton.skeleton.setScaleX((!(animation.spineSkeleton.skeleton.getScaleX() < 0)) ? -1 : 1);
        shakeSkeleton.skeleton.setX(this.position.x);
        shakeSkeleton.skeleton.setY(this.position.y);
        shakeSkeleton.updateFrame();

        if (isShaking) {
            float targetX = shakeBone.getWorldX();
            float targetY = shakeBone.getWorldY();

            // Offset is root world position minus shake bone world position; root at (100, 50) and
            // shake bone at (98, 53) give (2, -3), added to the saved rest position.
            float offsetX = shakeSkeleton.skeleton.getRootBone().getWorldX() - targetX;
            float offsetY = shakeSkeleton.skeleton.getRootBone().getWorldY() - targetY;

            Bone savedBone = this.savedBone;

            // rotation is set to this difference every frame while shaking. If savedBoneRotation
            // is 10 and the shake bone reads 7, rotation is 3. animationStateComplete sets it back
            // to 0 when the shake animation ends.
            float deltaR = this.savedBoneRotation - shakeBone.getRotation();
            rotation = deltaR;
            savedBone.setX(savedShakeX + offsetX);
            savedBone.setY(savedShakeY + offsetY);

            // The root scale picks this up on the next refreshAnimation call.
            shakeScale = shakeBone.getWorldScaleX();
        }

    }

    // ======================== Upgrade System ========================

    public void upgrade() {
        // -999 means one level up; the new level is also saved to storage.
        setUpgradeLevel(true, -999);
    }

    /**
     * nextLevel -999 increments, any other value is set as is; saveIt writes the result to
     * storage.
     */
    public void setUpgradeLevel(boolean saveIt, int nextLevel) {

        if (nextLevel == -999) {
            upgradeLevel++;
        } else {
            upgradeLevel = nextLevel;
        }

        // Levels past the last row of levelNamesA are clamped; with 3 rows a level of 3 becomes 2.
        if (upgradeLevel >= info.levelNamesA.length) {
            Debug.print("CRASH AVERTED: " + info + ", upgrade: " + upgradeLevel + ",  bones: " + info.levelNamesA.length);
            upgradeLevel = info.levelNamesA.length - 1;
        }

        // With slot tags the slots are rebound before the level animation plays; without them only
        // containers with more than one level change animation.
        if (info.tagsA != null) {
            applySlotAnimations(info, upgradeLevel);
            animation.setAnimation(info.levelCounts[upgradeLevel], false, -1);
            nextAnimId = info.slotIds[upgradeLevel];
        } else if (info.levelIndex > 1) {
            animation.setAnimation(info.levelCounts[upgradeLevel], false, -1);
            nextAnimId = info.slotIds[upgradeLevel];
        }
        if (saveIt) {
            Storage.saveValue("upgradeLevel_" + containerId, upgradeLevel + "");
        }

        // Children advance by one step for a one-level-up call and take this level when it was set
        // absolutely. Children already at their cap are skipped.
        if (childContainers != null) {
            for (int i = 0; i < childContainers.size(); i++) {
                CafeFoodContainer childContainer = (CafeFoodContainer) childContainers.get(i);
                if (childContainer.canUpgrade()) {
                    childContainer.setUpgradeLevel(false, nextLevel == -999 ? -999 : upgradeLevel);
                }
            }
        }

    }

    public boolean canUpgrade() {
        // A container without info can never upgrade.
        if (info == null) return false;
        // With levelIndex 3, levels 0 and 1 can upgrade and level 2 is the top.
        return (upgradeLevel < info.levelIndex - 1);
    }

    // ======================== Initialization ========================
    public void initSkeleton(SkeletonResources r) {
        // A null resource leaves animation unset; construction errors are printed and swallowed.
        if (r == null) return;
        try {
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, r));
            animation.spineSkeleton.data = r.data;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resetGameObject() {
    }

    private void initUpgradeSlots(DictionaryKeyValue p) {
        // foodName may be a comma list; registerFoodType stores each part separately.
        foodName = info.nameE;
        registerFoodType(foodName);

        containerId = info.key;
        // The stored value must be an integer text or parseInt throws.
        upgradeLevel = Integer.parseInt(Storage.getValue("upgradeLevel_" + containerId, info.priority + ""));

        // Without a real id the "animToSet" attribute animation plays and the slot list stays
        // empty.
        if (containerId == null || containerId.equals("---")) {
            playDefaultAnim(entityMapInfo);
            slots = new ArrayList<>();
            return;
        }

        // The info is looked up again by its own key.
        ContainerInfo containerInfo = CafeJsonInfo.findContainerInfo(containerId);
        String[] slotTags = containerInfo.tagsA;

        if (slotTags != null) {
            int slotCount = slotTags.length;
            slots = new ArrayList<>(slotCount);
            for (int i = 0; i < slotCount; i++) {
                // Slots are numbered from 1 while their list index starts at 0.
                ContainerSlot newSlot = new ContainerSlot(this, i + 1);
                slots.add(newSlot);
            }
            applySlotAnimations(containerInfo, upgradeLevel);

            // frameCount nonzero with the level id below columnCount locks the container and plays
            // frameCount instead of the level animation; with columnCount 5 and level 3 it is
            // locked.
            if (containerInfo.frameCount != 0 && LevelInfo.getCurrentLevel().getId() < containerInfo.columnCount) {
                isLocked = true;
                animation.setAnimation(containerInfo.frameCount, false, -1);
            } else {
                animation.setAnimation(containerInfo.levelCounts[upgradeLevel], false, -1);
            }

            // Cooking animation of the current level, played by placeOrderInSlot and the
            // createFood path.
            nextAnimId = containerInfo.slotIds[upgradeLevel];



        } else {

            // Without slot tags only multi-level containers get a level animation; single-level
            // ones use the nameB idle animation.
            if (containerInfo.levelIndex > 1) {
                animation.setAnimation(containerInfo.levelCounts[upgradeLevel], false, -1);
                nextAnimId = containerInfo.slotIds[upgradeLevel];
                slots = new ArrayList<>();
            } else {
                parseAnimToSet(containerInfo.nameB);
                slots = new ArrayList<ContainerSlot>();
            }
        }
    }

    /**
     * Sets the looping animation named by the given value and remembers it as the idle anim.
     * Format: animation or animation*loopCount
     */
    @Override
    public void parseAnimToSet(String containerInfo) {
        // "idle*3" plays the hashed "idle" looping with count 3, while "idle" plays it with -1;
        // text after the star must be an integer.
        if (containerInfo == null) return;

        if (containerInfo.contains("*")) {
            String[] parts = containerInfo.split("\\*");
            animation.setAnimation(PlatformService.hashString(parts[0]), true, Integer.parseInt(parts[1]));

            // idleAnimId is restored by animationStateComplete when the click animation ends.
            idleAnimId = PlatformService.hashString(parts[0]);
            animation.setAnimation(idleAnimId, true, Integer.parseInt(parts[1]));

        } else {
            idleAnimId = PlatformService.hashString(containerInfo);
            animation.setAnimation(idleAnimId, true, -1);
        }
    }

    // ======================== Slots ========================

    public final void applySlotAnimations(ContainerInfo containerInfo, int upgrade) {
        // Each level row is a comma-separated list with entry i for slot i; null rows for the
        // price bones, spawn bones or spine slots skip that binding.
        String[] allSlots = containerInfo.levelNamesA[upgrade].split(",");
        String[] spawnBones = containerInfo.levelNamesB[upgrade] == null ? null : containerInfo.levelNamesB[upgrade].split(",");
        String[] spawnBones2 = containerInfo.levelNamesC[upgrade] == null ? null : containerInfo.levelNamesC[upgrade].split(",");
        String[] tagPlus = containerInfo.tagsB[upgrade] == null ? null : containerInfo.tagsB[upgrade].split(",");

        for (int i = 0; i < slots.size(); i++) {
            ContainerSlot slot = (ContainerSlot) slots.get(i);
            // levelIds gives the number of usable slots; with 2 for this level and 4 slots, slots
            // 0 and 1 bind to the level's bones and are marked unlocking.
            if (i < containerInfo.levelIds[upgrade]) {

                slot.anchorBone = animation.spineSkeleton.skeleton.findBone(allSlots[i]);
                // unlocking marks the slot as usable for findFirstEmptySlot, findServedSlot,
                // hasServedFood and tryFillEmptySlot.
                slot.unlocking = true;

                if (spawnBones != null) {
                    slot.priceBone = animation.spineSkeleton.skeleton.findBone(spawnBones[i]);
                }

                if (spawnBones2 != null) {
                    slot.spawnBone = animation.spineSkeleton.skeleton.findBone(spawnBones2[i]);
                }

                // A "---" entry means the slot has no spine slot to draw into.
                if (tagPlus != null && !tagPlus[i].equals("---")) {
                    slot.spineSlot = animation.spineSkeleton.skeleton.findSlot(tagPlus[i]);
                }


            } else {
                //anchor for slots not available at this upgrade
                String slotName = containerInfo.tagsA[i];
                // Slots beyond the level's count are anchored at their tagsA bone and keep their
                // current unlocking flag.
                slot.anchorBone = animation.spineSkeleton.skeleton.findBone(slotName);
            }
            slot.applyInfo(containerInfo);
        }

        // Without weight arrays spawnDelay and spawnOffset keep their earlier values.
        if (containerInfo.weightsA != null) {
            spawnDelay = containerInfo.weightsA[upgrade];
        }

        if (containerInfo.weightsB != null) {
            spawnOffset = containerInfo.weightsB[upgrade];
        }

        //mark the slots that become available at the next upgrade
        updateSlotAvailability(containerInfo, upgrade);
    }

    public final void updateSlotAvailability(ContainerInfo containerInfo, int upgrade) {
        // Bones found in the next level's row but not in this one mark the slots that open next;
        // at the top level the list is empty and every mark is cleared.
        String[] currentBones = containerInfo.levelNamesA[upgrade].split(",");
        int nextUpgrade = upgrade + 1;
        ArrayList newBones = nextUpgrade < containerInfo.levelIndex
                ? findNewStages(currentBones, containerInfo.levelNamesA[nextUpgrade].split(","))
                : new ArrayList<>();

        for (int i = 0; i < slots.size(); i++) {
            ContainerSlot slot = (ContainerSlot) slots.get(i);
            // Every slot needs a found anchor bone, since its name is read here; with "a,b" now
            // and "a,b,c" next, the slot anchored at c gets unlocksNext.
            if (newBones.contains(slot.anchorBone.getData().getName())) {
                slot.unlocksNext = true;
            } else {
                slot.highlighted = false;
                slot.unlocksNext = false;
            }
        }
    }

    public void playDefaultAnim(EntityMapInfo entityMapInfo) {
        // The attribute defaults to "default"; if that animation throws, "default" is tried once
        // with count 1 and a second failure is ignored.
        String animToSet = (String) entityMapInfo.attributes.getOrDefault("animToSet", "default");
        if (animation == null) return;
        try {
            animation.setAnimation(PlatformService.hashString(animToSet), false, -1);
        } catch (IllegalArgumentException e) {
            try {
                animation.setAnimation(PlatformService.hashString("default"), false, 1);
            } catch (IllegalArgumentException e1) { /* give up */ }
        }
    }

    // ======================== Update ========================

    public final void updateCoverState() {
        // Only the idle cover listens; once the open animation is set this no longer runs, and
        // animation event track 11 clears isCoverClosed.
        if (coverSkeleton.currentAnimation == coverIdleId) {
            ArrayList panelsCopy = FoodOrderPanel.panels;
            if (panelsCopy == null) return;

            outerLoop:
            for (int i = 0; i < panelsCopy.size(); i++) {
                ArrayList panelOrders = ((FoodOrderPanel) panelsCopy.get(i)).orders;
                for (int j = 0; j < panelOrders.size(); j++) {
                    CafeFoodOrder order = (CafeFoodOrder) panelOrders.get(j);
                    if (order.matchesContainer(this)) {
                        coverSkeleton.setAnimation(coverOpenId, false);
                        // The labelled break stops both loops at the first order that matches this
                        // container.
                        break outerLoop;
                    }
                }
            }
        }

    }

    public final void updateIdleAnim() {
        // Only while the cooking animation plays: a parent checks its children's slots and ignores
        // its own, a container without children checks its own.
        if (animation.currentAnimation == nextAnimId) {
            if (childContainers != null) {
                for (int i = 0; i < childContainers.size(); i++) {
                    CafeFoodContainer cnt = ((CafeFoodContainer) childContainers.get(i));
                    if (cnt.hasServedFood()) {
                        return;
                    }
                }
                // Back to the level animation once no child holds cooking or burning food.
                animation.setAnimation(info.levelCounts[upgradeLevel], false, -1);
            } else {
                if (!hasServedFood()) {
                    animation.setAnimation(info.levelCounts[upgradeLevel], false, -1);
                }
            }

        }
    }

    /**
     * Each matching order not yet counted uses one serving; with maxServings 2 and three matching
     * orders the first two are counted and the third is skipped at 0.
     */
    public final void updateGlowForOrders() {
        ArrayList panelsCopy = FoodOrderPanel.panels;
        if (panelsCopy == null) return;
        for (int i = 0; i < panelsCopy.size(); i++) {
            ArrayList orders = ((FoodOrderPanel) panelsCopy.get(i)).orders;
            for (int j = 0; j < orders.size(); j++) {
                CafeFoodOrder order = (CafeFoodOrder) orders.get(j);
                if (order.matchesContainer(this) && maxServings > 0 && !servedOrders.contains(order)) {
                    glowActive = true;
                    maxServings--;
                    // servedOrders keeps an order from being counted again when the glow is later
                    // turned off and checking resumes.
                    servedOrders.add(order);
                }
            }
        }
    }

    public final void removeGlowEffect() {
        if (glowEffect != null && glowActive) {
            // After the last serving the effect is removed for good; otherwise it only turns off
            // until another matching order appears.
            if (maxServings == 0) {
                glowEffect.setRemove(true);
                glowEffect = null;
            } else {
                glowActive = false;
            }
        }
    }

    @Override
    public void update() {
        if (info == null) return;

        // Slots are always built when info is set, so no null check is needed here.
        Iterator ite = slots.iterator();
        while (ite.hasNext()) {
            ContainerSlot slot = (ContainerSlot) ite.next();
            slot.update();
        }

        // Looping info runs the interaction every frame: with children only while a child has a
        // free slot, and without children every time.
        if (info.looping) {
            if (childContainers != null && findSlotForFood(null) != null) {
                handleDestinationArrival();
            } else if (childContainers == null) {
                handleDestinationArrival();
            }
        }

        // Orders are checked only while the glow is off, so a lit glow stays until a click.
        if (glowEffect != null && !glowActive) {
            updateGlowForOrders();
        }

        if (isCoverClosed) {
            updateCoverState();
        }

        // Cooking animation is checked before refreshAnimation steps the skeleton.
        updateIdleAnim();

        refreshAnimation();
        // Children are hidden every frame so their own paint returns early and only this container
        // draws them.
        if (childContainers != null) {
            for (int i = 0; i < childContainers.size(); i++) {
                CafeFoodContainer childContainer = (CafeFoodContainer) childContainers.get(i);
                childContainer.hide = true;
            }
        }
        // Runs after refreshAnimation so the shake skeleton uses this frame's scale and position.
        syncSkeletonToBone();
        if (isCoverClosed) {
            // The cover follows coverBone's world position as updated this frame.
            coverSkeleton.skeleton.setX(coverBone.getWorldX());
            coverSkeleton.skeleton.setY(coverBone.getWorldY());
            coverSkeleton.updateFrame();
        }
    }

    // ======================== Food Handling ========================

    /**
     * On event 622 from a DestinationPoint, stores its coordinates and handles
     * the food interaction of this container.
     */
    @Override
    public void onExternalEvent(int type, Entity invoker) {
        super.onExternalEvent(type, invoker);

        // Type 622 expects a DestinationPoint invoker; the cast throws for anything else.
        if (type == 622) {
            //this is sent by destination point class
            DestinationPoint dp = (DestinationPoint) invoker;
            targetX = dp.position.x;
            targetY = dp.position.y;

            handleDestinationArrival();
        }
    }

    /**
     * Runs the interaction of this container's type ("cook", "modifyFood",
     * "sendFoodToPlayer" or "createFood") at the stored target point.
     */
    private void handleDestinationArrival() {
        // The interaction is picked from info.nameD; "cook" compares from the literal, while the
        // later checks call equals on nameD itself.
        if ("cook".equals(info.nameD)) {

            // Finished food in the nearest slot is taken first; a held order is placed only when
            // nothing was taken, and a successful placement ends the call.
            if (!takeFoodFromSlot(targetX, targetY)) {
                if (tryServeOrderAt(targetX, targetY)) {
                    return;
                }
            }
        }

        if ("modifyFood".equals(info.nameD)) {
            // Customers are refreshed even when no held order accepted the ingredient.
            modifyPlayerOrders();
            ViewGameplay.getPlayer().refreshCustomers();
        }

        if (info.nameD.equals("sendFoodToPlayer")) {
            ViewGameplay.getPlayer();
            // Uses the point stored from the last destination event.
            takeFoodAtTarget();
        }

        if (info.nameD.equals("createFood")) {

            // Keeps creating orders until no child has a free slot; two children with one free
            // slot each get two orders.
            if (childContainers != null) {
                ContainerSlot slot = findSlotForFood(foodName);
                while (slot != null) {

                    CafeFoodOrder cmd = CafeFoodOrder.createOrder(foodName, position, 0f, 6);
                    if (childContainers == null) {
                        continue;
                    } else {
                        //place the new food in the child container's slot
                        slot.getContainer().placeOrderInSlot(cmd, slot, spawnSound);
                        // Placing into a cook child starts this container's cooking animation as
                        // well.
                        if (slot.getContainer().info.nameD.equals("cook")) {
                            if (nextAnimId > 0) {
                                animation.setAnimation(nextAnimId, true, -1);
                            }
                        }
                    }
                    slot = findSlotForFood(foodName);
                }

            } else {
                // Without children the order goes straight to the player's hand.
                giveHandOrder();
            }
        }
    }

    public final boolean tryServeOrderAt(float x, float y) {
        Player player = ViewGameplay.getPlayer();
        ContainerSlot slot = findNearestSlot(x, y);
        // The nearest slot must exist and be empty.
        if (slot == null || slot.hasOrder()) return false;

        ArrayList orders = player.leftHand.getOrders();
        for (int i = 0; i < orders.size(); i++) {
            CafeFoodOrder order = (CafeFoodOrder) orders.get(i);
            // Left hand is searched before the right; only the first order that accepts this
            // containerId is moved.
            if (order.canAcceptIngredient(containerId)) {
                player.removeOrder(order);
                placeOrderInSlot(order, slot, spawnSound);
                return true;
            }
        }
        ArrayList orders2 = player.rightHand.getOrders();
        for (int i = 0; i < orders2.size(); i++) {
            CafeFoodOrder order = (CafeFoodOrder) orders2.get(i);
            if (order.canAcceptIngredient(containerId)) {
                player.removeOrder(order);
                placeOrderInSlot(order, slot, spawnSound);
                return true;
            }
        }

        return false;
    }

    public final boolean tryFillEmptySlot(float x, float y) {
        if (isLocked) return false;
        // Containers with info.active and children never fill slots through a click.
        if (info.active || parentContainer != null) return false;

        ContainerSlot slot = findNearestSlot(x, y);
        // Only a nearest slot whose unlocking flag is false is tapped, and true then ends onClick
        // early.
        if (slot != null && !slot.unlocking) {
            slot.onTap();
            return true;
        }

        return false;
    }

    public final void giveHandOrder() {
        // When hasAnyFood is true the player gets a new order with the "hand" suffix; otherwise
        // the tutorial hand points at the dust bin.
        if (ViewGameplay.getPlayer().hasAnyFood()) {
            //give a hand order to player
            CafeFoodOrder cmd = CafeFoodOrder.createOrder(foodName, position,
                    100f, 6);
            cmd.setAnimSuffix("hand");
            ViewGameplay.getPlayer().addOrder(cmd);
        } else {
            TutorialHand2.getInstance().pointAtDustBin();
        }
    }

    public final void modifyPlayerOrders() {
        Player player = ViewGameplay.getPlayer();
        ArrayList orders = player.leftHand.getOrders();
        for (int i = 0; i < orders.size(); i++) {
            CafeFoodOrder order = (CafeFoodOrder) orders.get(i);
            // Adds info.key and clears the suffix; the left-hand search stops at the first match.
            if (order.canAcceptIngredient(containerId)) {
                order.addIngredient(info.key);
                order.setAnimSuffix(null);
                return;
            }
        }
        ArrayList orders2 = player.rightHand.getOrders();
        for (int i = 0; i < orders2.size(); i++) {
            CafeFoodOrder order = (CafeFoodOrder) orders2.get(i);
            // The right-hand loop has no return, so every accepting order there gets the
            // ingredient.
            if (order.canAcceptIngredient(containerId)) {
                order.addIngredient(info.key);
                order.setAnimSuffix(null);
            }
        }
    }

    // ======================== Food Generation ========================

    public static void registerFoodType(String foodType) {
        if (foodType == null) return;
        // Foods are comma separated. A duplicate is skipped, so with "a,b,c" and "a" already
        // registered, only b and c are added.
        String[] split = foodType.split(",");
        nextFood:
        for (int i = 0; i < split.length; i++) {
            String food = split[i];

            // The array starts empty on first use.
            if (registeredFoods == null) registeredFoods = new String[0];
            for (int j = 0; j < registeredFoods.length; j++) {
                if (registeredFoods[j].equals(food)) {
                    continue nextFood;
                }
            }
            registeredFoods = Utility.expandStringArray(registeredFoods, 1);
            registeredFoods[registeredFoods.length - 1] = food;
            // Rebuilt after each new name, so the picker covers the whole array.
            foodPicker = new NumberPool(registeredFoods);
        }
    }

    public static ArrayList pickRandomFoodOrder() {
        // Result is the base food name followed by one chosen option per stage taken.
        ArrayList orderList = new ArrayList();

        if (foodPool == null) {
            // foodPool is built from baseFoodNames on the first call only.
            String[] bases = (String[]) baseFoodNames.toArray();
            foodPool = new NumberPool(bases);
        }

        String foodName = (String) foodPool.getNext();

        logFoodGen("======= picked random base food: " + foodName + " =========");
        orderList.add(foodName);
        CafeFoodInfo info = (CafeFoodInfo) CafeJsonInfo.infoMap.get(foodName);

        ArrayList stages = Utility.toArrayList(info.stepOptions);

        logFoodGen("canBeServedRaw: " + info.isSpecial);
        logFoodGen("stages: " + stages);

        // Stages whose containers are missing from the level are dropped or narrowed here, and
        // this list is changed in place.
        stages = filterStagesInLevel(stages);
        logFoodGen("filtered stages: " + stages);

        int nOOfStages = stages.size();
        logFoodGen("nOOfStages: " + nOOfStages);

        // Stages from 0 up to this index are used; with filtered stages ["raw", "grill,fry",
        // "plate"], a pick of 0 on a food that is not special becomes 1 and gives [base, "raw",
        // "fry"] or [base, "raw", "grill"].
        int randomStage = PlatformService.randomIntBelow(nOOfStages);
        logFoodGen("randomStage picked: " + randomStage);

        //food that cannot be served raw needs at least one stage
        if (!info.isSpecial && randomStage == 0) {
            randomStage++;
            logFoodGen("randomStage changed: " + randomStage);
        }

        // The size check keeps the bumped index in range; with a single stage only stage 0 is
        // added.
        for (int i = 0; i <= randomStage && i < stages.size(); i++) {
            String wordChoices;
            try {
                wordChoices = (String) stages.get(i);
            } catch (Exception e) {
                e.printStackTrace();
                wordChoices = null;
            }
            String[] words = wordChoices.split(",");
            // A comma stage adds one option picked at random; a single word is added as is.
            if (words.length > 1) {
                orderList.add(words[PlatformService.randomIntBelow(words.length)]);
            } else {
                orderList.add(words[0]);
            }
        }

        return orderList;
    }

    /**
     * Reads a list of stage lists from a JSON node. Each entry starts with the
     * entry's name; an empty entry gets the single stage "raw".
     */
    public static ArrayList parseStageList(JsonValue level) {
        ArrayList res = new ArrayList();
        if (level == null) return res;
        for (int i = 0; i < level.size; i++) {
            JsonValue stageArr = level.get(i);
            ArrayList block = new ArrayList();
            // Each block starts with the part of the entry's name before its first digit, as
            // returned by getPrefixBeforeDigit.
            block.add(Utility.getPrefixBeforeDigit(stageArr.name));
            if (stageArr.size == 0) {
                block.add("raw");
            } else {
                try {
                    // If the entry cannot be read as strings the error is printed and the block
                    // keeps only its name.
                    String[] sunStages = stageArr.asStringArray();
                    for (int j = 0; j < sunStages.length; j++) {
                        block.add(sunStages[j]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            res.add(block);
        }

        return res;
    }

    /**
     * Keeps only the stages whose containers exist in the current level. "raw" stays;
     * a comma separated stage is reduced to the containers found, or dropped if none is.
     */
    public static ArrayList filterStagesInLevel(ArrayList stages) {
        logFoodGen("-- checking containers in level --");
        // The list is changed in place and returned; with only a "fry" container present, ["raw",
        // "oven", "grill,fry"] becomes ["raw", "fry"].
        for (int i = 0; i < stages.size(); i++) {
            String wordChoices = (String) stages.get(i);
            logFoodGen("consider stage: " + wordChoices);

            if (wordChoices.equals("raw")) {
                continue;   // leave as-is
            }

            if (!wordChoices.contains(",")) {
                boolean found = false;
                for (int j = 0; j < allContainers.size(); j++) {
                    CafeFoodContainer container = (CafeFoodContainer) allContainers.get(j);
                    String currentContainerId = container.containerId;
                    // Compared against containerId, which each entry of allContainers gets from
                    // its info key.
                    if (currentContainerId.equals(wordChoices)) {
                        logFoodGen("found: " + currentContainerId);
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    logFoodGen("NOT FOUND: " + wordChoices);
                    // remove this stage
                    stages.removeAt(i);
                    // Stepping back after a removal keeps the next stage, now at index i, from
                    // being skipped.
                    i--;
                }
            } else {
                //join the found stages if exists in level
                String multiWordJoin = joinFoundStages(wordChoices.split(","));
                if (multiWordJoin != null) {
                    // The narrowed text replaces the stage at the same index, so i moves on
                    // normally.
                    stages.removeAt(i);
                    stages.insertAt(i, multiWordJoin);
                } else {
                    stages.removeAt(i);
                    i--;
                }
            }
        }

        return stages;
    }

    /**
     * Keeps the input order and adds a word once per matching container search; with "grill",
     * "fry" and "bake" where only fry and bake exist, the result is "fry,bake", and null when none
     * exist.
     */
    public static String joinFoundStages(String[] words) {

        String result = null;

        for (int i = 0; i < words.length; i++) {
            String wordChoice = words[i];
            logFoodGen("consider stage: " + wordChoice);
            for (int j = 0; j < allContainers.size(); j++) {
                CafeFoodContainer container = (CafeFoodContainer) allContainers.get(j);
                String currentContainerId = container.containerId;
                if (currentContainerId.equals(wordChoice)) {
                    if (result == null) {
                        result = "";
                    } else {
                        result += ",";
                    }
                    result += wordChoice;
                    break;
                }
            }

        }

        if (result == null) {
            logFoodGen("NOT FOUND ANY OF THE ABOVE");
        } else {
            logFoodGen("found: " + result);
        }

        return result;
    }

    public static void logFoodGen(String text) {
        // Output appears only once Game.isTutorialDone is true.
        if (Game.isTutorialDone) {
            System.out.println("[FOODGEN] " + text);
        }
    }

    // ======================== Lookup ========================

    /**
     * Returns containers whose containerInfo has active=true.
     */
    public static ArrayList getDirectServeContainers() {
        // A new list on every call with each container whose info.active is set.
        ArrayList result = new ArrayList();
        for (int i = 0; i < allContainers.size(); i++) {
            CafeFoodContainer container = (CafeFoodContainer) allContainers.get(i);
            if (container.info.active) {
                result.add(container);
            }
        }
        return result;
    }

    /**
     * Looks up a live CafeFoodContainer by the food it produces.
     * Returns null if no such container is found.
     */
    public static CafeFoodContainer findContainerByName(String containerInfo) {
        for (int i = 0; i < allContainers.size(); i++) {
            CafeFoodContainer container = (CafeFoodContainer) allContainers.get(i);
            // Compared with the whole foodName text, so a comma-listed foodName only matches the
            // same full list.
            if (container.foodName != null && container.foodName.equals(containerInfo)) {
                return container;
            }
        }
        return null;
    }

    /**
     * Looks up a live CafeFoodContainer by its containerId.
     */
    public static CafeFoodContainer findContainerById(String id) {
        for (int i = 0; i < allContainers.size(); i++) {
            CafeFoodContainer container = (CafeFoodContainer) allContainers.get(i);
            // Returns the first match in allContainers order.
            if (container.containerId != null && container.containerId.equals(id)) {
                return container;
            }
        }
        return null;
    }

    public static Entity findEntityForFood(String foodName) {
        for (int i = 0; i < allContainers.size(); i++) {
            CafeFoodContainer container = (CafeFoodContainer) allContainers.get(i);
            // Matched on containerId, not on foodName.
            if (container.containerId.equals(foodName)) {

                // with food collision the container itself is the destination
                if (container.hasFoodCollision) return container;

                // otherwise use the first empty slot
                if (container.slots != null && container.slots.size() > 0) {
                    // This gives null when every usable slot is full, even though the container
                    // matched.
                    return container.findFirstEmptySlot();
                }

                return container;
            }
        }

        return null;
    }

    /**
     * True only when a usable slot holds an order that is cooking or burning.
     */
    public boolean hasServedFood() {
        if (slots == null) return false;
        for (int i = 0; i < slots.size(); i++) {
            ContainerSlot slot = (ContainerSlot) slots.get(i);
            if (!slot.unlocking) continue;
            if (slot.hasOrder()) {
                if (slot.currentOrder.isCooking() || slot.currentOrder.isBurning()) {
                    return true;
                }

            }
        }
        return false;
    }

    public boolean isMaxUpgrade() {
        // Same bound as canUpgrade without its null check on info.
        return upgradeLevel >= info.levelIndex - 1;
    }

    public final void takeFoodAtTarget() {
        // The boolean result is dropped here.
        takeFoodFromSlot(targetX, targetY);
    }

    /**
     * Finds the nearest slot to the given coordinates and gives its food to the
     * player. Returns true if food was taken.
     */
    public final boolean takeFoodFromSlot(float x, float y) {
        Player player = ViewGameplay.getPlayer();
        // When hasAnyFood is false nothing is taken.
        if (!player.hasAnyFood()) return false;

        ContainerSlot slot = findNearestSlot(x, y);
        if (slot == null) return false;

        CafeFoodOrder cmd = slot.currentOrder;
        if (cmd == null) return false;

        // Ready food goes to the hand with the "hand" suffix and its sounds paused; burned food
        // goes with "burned_hand"; food still cooking stays and false is returned.
        if (!cmd.isCooking() && !cmd.isBurned()) {
            // The order is detached from this container before the player takes it, and reset2
            // then empties the slot.
            cmd.breakFromParent();
            cmd.setAnimSuffix("hand");
            player.addOrder(cmd);
            slot.reset2();
            cmd.pauseSounds();
            return true;
        } else if (cmd.isBurned()) {
            cmd.breakFromParent();
            cmd.setAnimSuffix("burned_hand");
            player.addOrder(cmd);
            slot.reset2();
            return true;
        }

        return false;
    }

    // ======================== Animation ========================

    @Override
    public void animationEvent(int trackIndex, float time, String evtName) {
        // An event on track 11 clears isCoverClosed, so paint draws the container and update stops
        // cover handling.
        if (trackIndex == 11) {
            isCoverClosed = false;
        }

        if (trackIndex == 9) {
            //spawn food spawn effect
            VFX.createVFX(VFX.FOOD_SPAWN, vfxBone, false, 1, this);
        }

    }

    @Override
    public void animationStateComplete(int animID) {
        if (animID == clickAnimId) {
            //switch back to idle anim after click anim completes
            animation.setAnimation(idleAnimId, false, -1);
        }

        // End of the shake resets rotation, scale and the root bone's rest position in one step.
        if (animID == Constants.SHAKE_ANIM) {
            rotation = 0;
            isShaking = false;
            shakeScale = 1f;

            if (savedBone != null) {
                savedBone.setX(savedShakeX);
                savedBone.setY(savedShakeY);
            }
        }

    }

    // ======================== Paint ========================

    @Override
    public void paint(PolygonSpriteBatch pb, Point cameraPt) {
        // Hidden children return here because their parent draws them.
        if (info == null || hide) return;

        // Glow is drawn first so the container appears over it.
        if (glowEffect != null && glowActive) {
            SpineSkeleton.render(pb, glowEffect.animation.spineSkeleton.skeleton, cameraPt);
        }

        // A closed cover replaces the container drawing, children included.
        if (isCoverClosed) {
            SpineSkeleton.render(pb, coverSkeleton.skeleton, cameraPt);
        } else {
            paintContainer(pb, cameraPt);

            if (childContainers != null) {
                for (int i = 0; i < childContainers.size(); i++) {
                    CafeFoodContainer cnt = (CafeFoodContainer) childContainers.get(i);
                    cnt.paintContainer(pb, cameraPt);
                }
            }

        }
    }

    public void paintContainer(PolygonSpriteBatch pb, Point cameraPt) {
        // Collision is painted right after the skeleton.
        SpineSkeleton.render(pb, animation.spineSkeleton.skeleton, cameraPt);
        collision.paint(pb, cameraPt);

        //for lock
        for (int i = 0; i < slots.size(); i++) {
            ContainerSlot slot = (ContainerSlot) slots.get(i);
            slot.paintLock(pb, cameraPt);
        }

        for (int i = 0; i < slots.size(); i++) {
            ContainerSlot slot = (ContainerSlot) slots.get(i);
            slot.paint(pb, cameraPt);
        }

        for (int i = 0; i < slots.size(); i++) {
            ContainerSlot slot = (ContainerSlot) slots.get(i);
            slot.paintPrice(pb, cameraPt);
        }
    }

    @Override
    public void setDrawOrderAccToBottom() {
        if (info == null) return;

        // With bottom 500, posZ 20 and a drawOrder bone, zLevel is 520 and baseDrawOrder 3 gives
        // 3.52.
        float zLevel = bottom;

        //offset when a drawOrder bone exists
        if (drawOrderBone != null) {
            zLevel += info.posZ;
        }

        // objectBottomForDrawOrder or feetBone replace zLevel entirely, posZ offset included.
        if (objectBottomForDrawOrder != null) {
            zLevel = objectBottomForDrawOrder.position.y;
        } else if (feetBone != null) {
            zLevel = feetBone.getWorldY();
        }

        drawOrder = baseDrawOrder + (zLevel / 1000);
    }

    @Override
    public String toString() {
        if (info != null) {
            return super.toString() + " " + info.key;
        }
        return super.toString();
    }

    @Override
    public void updateObjectBounds() {
        Collision collision = this.collision;
        if (collision != null) {
            // Box centred on position; collision width 200, scaleX 0.5 and x 1000 give left 950
            // and right 1050.
            left = position.x - collision.getWidth() * getScaleX() / 2f;
            right = position.x + collision.getWidth() * getScaleX() / 2f;
            top = position.y - collision.getHeight() * getScaleY() / 2f;
            bottom = position.y + collision.getHeight() * getScaleY() / 2f;
        } else if (animation != null) {
            left = position.x - animation.getWidth() * getScaleX() / 2f;
            right = position.x + animation.getWidth() * getScaleX() / 2f;
            top = position.y - animation.getHeight() * getScaleY() / 2f;
            bottom = position.y + animation.getHeight() * getScaleY() / 2f;
        }
    }

    // ======================== Helpers ========================

    /**
     * Returns the slot whose area contains the point, or null.
     */
    public final ContainerSlot findSlotAtPoint(float x, float y) {
        int i = 0;

        // First slot in list order whose area contains the point; a null list or null entries are
        // tolerated.
        while (slots != null && i < slots.size()) {
            ContainerSlot s = (ContainerSlot) slots.get(i);

            if (s != null) {
                if (s.containsPoint(x, y)) {
                    return s;
                }
            }
            i++;
        }
        return null;
    }

    public final ContainerSlot findNearestSlot(float x, float y) {

        //look if food collision is clicked
        for (int i = 0; i < slots.size(); i++) {
            ContainerSlot slot = (ContainerSlot) slots.get(i);
            if (slot.hasOrder()) {
                if (slot.currentOrder.collision.containsPoint(x, y)) {
                    return slot;
                }
            }
        }

        ContainerSlot nearest = null;
        // Otherwise the slot with the closest anchor bone wins; anchors 99999 or more away are
        // never picked, and an empty list gives null.
        float minDist = 99999;
        for (int i = 0; i < slots.size(); i++) {
            ContainerSlot slot = (ContainerSlot) slots.get(i);
            float dist = Utility.distance(x, y, slot.anchorBone.getWorldX(), slot.anchorBone.getWorldY());
            if (dist < minDist) {
                minDist = dist;
                nearest = slot;
            }
        }
        return nearest;
    }

    public final ContainerSlot findFirstEmptySlot() {
        for (int i = 0; i < slots.size(); i++) {
            ContainerSlot slot = (ContainerSlot) slots.get(i);
            // Only usable slots without an order count.
            if (slot.unlocking && slot.currentOrder == null) {
                return slot;
            }
        }
        return null;
    }

    public final ContainerSlot getFreeSlot(String food) {
        // The food argument is not used.
        return findFirstEmptySlot();
    }

    public final ContainerSlot findSlotForFood(String food) {
        // Needs childContainers non-null; children are searched in list order.
        for (int i = 0; i < childContainers.size(); i++) {
            ContainerSlot slot = ((CafeFoodContainer) childContainers.get(i)).getFreeSlot(food);
            if (slot != null && !slot.hasOrder()) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Names in the new list that are missing from the old one, in new-list order; ["a","b"] and
     * ["a","b","c"] give ["c"].
     */
    public final ArrayList findNewStages(String[] oldStages, String[] newStages) {
        ArrayList result = new ArrayList();

        for (int i = 0; i < newStages.length; i++) {
            String slotName = newStages[i];

            if (!java.util.Arrays.asList(oldStages).contains(slotName)) {
                result.add(slotName);
            }
        }

        return result;
    }

    public final ContainerSlot findServedSlot() {
        ContainerSlot slot;
        for (int i = 0; i < slots.size(); i++) {
            slot = (ContainerSlot) slots.get(i);
            if (slot.unlocking) {
                // Any usable slot whose order is not cooking, burned food included.
                if (slot.currentOrder != null && !slot.currentOrder.isCooking()) {
                    return slot;
                }
            }
        }

        return null;
    }

    /**
     * Place the order into the slot: attach it to this container and the slot bone,
     * add this container's ingredient and start cooking for cook containers.
     */
    public final void placeOrderInSlot(CafeFoodOrder order, ContainerSlot slot, Sound spawnSound) {
        float delay = spawnDelay;
        // For looping info, or a child of a looping parent, the first placement pauses the slot
        // and uses a 0.1 delay; while paused stays true, later ones use spawnDelay.
        if (info.looping || (parentContainer != null && parentContainer.info.looping)) {
            if (slot.paused == false) {
                slot.paused = true;
                delay = 0.1f;
            }
        }

        slot.currentOrder = order;

        this.addChild(order);

        // Orders in slots with a spine slot are also drawn through it.
        if (slot.spineSlot != null) {
            addSlotChild(slot.spineSlot, order);
        }

        if (order.isInteractable()) {
            order.parentBone = slot.anchorBone;
        }

        // This container's key is added as an ingredient before resetIfNoRule checks the order
        // against this info.
        order.addIngredient(info.key);
        order.resetIfNoRule(info);

        // Order draw order is nested just above the container; container 3.52 and order 0.5 give
        // 3.57.
        order.drawOrder = drawOrder + (order.drawOrder / 10);

        // Cook containers start cooking and play the cooking animation, which updateIdleAnim later
        // swaps back.
        if (info.nameD.equals("cook")) {
            order.setupCooking(this, delay, spawnOffset, slot.priceBone, spawnSound, slot.spawnBone);
            if (nextAnimId > 0) {
                animation.setAnimation(nextAnimId, true, -1);
            }
        }

        // With food collision the order's tray is made clickable and routed to this container.
        if (hasFoodCollision) {
            order.setTrayClickable(true, this);
        }
    }

    public void removeAllSlotFood() {
        // A null slot list runs zero times.
        for (int i = 0; i < (slots == null ? 0 : slots.size()); i++) {
            ContainerSlot slot = (ContainerSlot) slots.get(i);
            Entity order = slot.currentOrder;

            if (order != null) {
                // Each order is detached, marked for removal and its slot emptied.
                order.breakFromParent();
                order.setRemove(true);
                slot.reset2();
            }
        }

    }

    // ======================== Collision ========================

    @Override
    public boolean isCollisionWithPoint(float x, float y) {
        // A click counts when it hits a slot area or the container's collision.
        ContainerSlot clickedSlot = findSlotAtPoint(x, y);
        if (clickedSlot != null) return true;
        return this.collision.containsPoint(x, y);
    }

    // ======================== Click Handling ========================

    @Override
    public void onClick(float x, float y) {
        ContainerSlot slot = findSlotAtPoint(x, y);
        if (slot != null) {
            // A click inside a slot is snapped to the slot's position for the steps below.
            x = slot.position.x;
            y = slot.position.y;
        }

        //a child container with ready food takes the click
        if (childContainers != null) {
            for (int i = 0; i < childContainers.size(); i++) {
                CafeFoodContainer child = (CafeFoodContainer) childContainers.get(i);
                ContainerSlot serveSlot = child.findServedSlot();
                if (serveSlot != null) {
                    // The first child with ready food takes the click at that food's slot, and
                    // nothing else runs here.
                    child.onClick(serveSlot.position.x, serveSlot.position.y);
                    return;
                }
            }
        }

        // A tapped slot ends the click before any shake or movement.
        if (tryFillEmptySlot(x, y)) return;

        // Children shake the parent, since the parent draws them.
        if (parentContainer != null) {
            parentContainer.startShake();
        } else {
            startShake();
        }

        Point p = getClosestToPlayerWaitressDestPoint();
        orderTargetX = p.x;
        orderTargetY = p.y;

        Point anchor = position;
        // The nearest slot's anchor, plus its order's position when it holds one, becomes the
        // anchor point passed with the destination.
        slot = findNearestSlot(x, y);
        if (slot != null) {
            anchor = new Point(slot.anchorBone.getWorldX(), slot.anchorBone.getWorldY());

            if (slot.hasOrder()) {
                //add order position relative to slot
                anchor.add(slot.currentOrder.position);
            }
        }

        // With flipX the player walks to the slot's x instead of the waitress point's x.
        if (slot != null && info.flipX) {
            orderTargetX = slot.anchorBone.getWorldX();
        }

        // The info offsets are added after the flipX choice.
        orderTargetX += info.posX;
        orderTargetY += info.posY;

        ViewGameplay.getPlayer().addDestination(orderTargetX, orderTargetY, this, true, anchor.x, anchor.y, x, y);

        // Plays the click animation with count 1; animationStateComplete then restores the idle
        // animation.
        if (info.nameA != null) {
            animation.setAnimation(clickAnimId, true, 1);
        }

        // Same rule as removeGlowEffect: removed after the last serving, otherwise turned off.
        if (glowEffect != null && glowActive) {
            if (maxServings == 0) {
                glowEffect.setRemove(true);
                glowEffect = null;
            } else {
                glowActive = false;
            }
        }

        // A child click also clears the parent's glow.
        if (parentContainer != null) {
            parentContainer.removeGlowEffect();
        }
    }

    @Override
    public void delayedUpdate() {
    }
}
