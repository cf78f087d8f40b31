/*
 * A cafe food item whose look follows its ingredient list, which starts as "raw" and only grows;
 * the ingredients build animation names, and JSON rules keyed by ingredient sequences set slot
 * attachments. createOrder registers world items in the map and allOrders, while
 * createFixedScaleOrder builds panel items, which generateOrders and initOrderQueues use to fill
 * order queues from level JSON or random recipes. Cooking runs a delay timer, then either applies
 * the matching rule or starts a burn timer. update drives both timers, follows a parent bone or
 * target position and rescales. Finished enter animations switch to idle, and a finished tick
 * animation notifies the panel.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;

/**
 * A food item made of a base food and its added ingredients, shown with a skeleton animation.
 */

public class CafeFoodOrder extends GameObject {

    /**
     * Filled only by createOrder and created there on first use; fixed-scale panel orders are
     * never added.
     */
    public static ArrayList allOrders;
    /**
     * One list per queue, rebuilt from scratch by each initOrderQueues call.
     */
    public static ArrayList orderQueues;
    public static final int tickAnimId = PlatformService.hashString("tick");
    public static final int blankAnimId = PlatformService.hashString("blank");
    public static final int touchAnimId = PlatformService.hashString("touch");
    /**
     * Read and written only elsewhere; nothing in this type uses it.
     */
    public CornerCustomer customer;
    /**
     * When set, clicks on the order are forwarded to this container's onClick at the container's
     * own position.
     */
    public CafeFoodContainer container;
    /**
     * Created by startBurning; when it ticks in update, the order turns burned and the timer is
     * stopped.
     */
    public Timer burnTimer;
    /**
     * The cooking timer from setupCooking; it runs faster when boosted and calls finishCooking
     * when done.
     */
    public Timer delayTimer;
    /**
     * Zero means finishCooking skips burning and applies the finished rule at once.
     */
    public float burnTime;
    /**
     * Bone that paintTimerRing centres and scales the timer ring on; without it no ring is drawn.
     */
    public Bone targetBone;
    // If this position is set, the item continously moves towards it
    public Point targetPosition;
    /**
     * Becomes the parent bone when cooking finishes without burning, so the order then follows it.
     */
    public Bone attachBone;
    public int score;
    /**
     * Notified by animationStateComplete once the tick animation from assignToPanel finishes.
     */
    public FoodOrderPanel panel;
    public boolean onTray;
    /**
     * Played by setupCooking; soundPosition holds the id that playSimple returns, and that id is
     * needed to stop this instance later.
     */
    public Sound sound;
    public long soundPosition;
    public float cameraScale;
    // data info

    public CafeFoodInfo info;
    // order state

    // Animation names of this skeleton
    public ArrayList animationNames;
    // Current ingredient list
    public ArrayList ingredients;
    // If true this order cannot be ingredient on anything
    public boolean burned;

    // enter and idle anims of the current state
    public int enterAnimId;
    public int idleAnimId;
    public float cachedWidth;
    public float cachedHeight;
    /**
     * isServed treats 8 as served, which assignToPanel sets; generateOrders creates queued orders
     * with 6.
     */
    public int state;

    // scale by the panel scale instead of the parent bone scale
    public boolean useFixedScale;

    /**
     * Looks up the food data by name, so the name must be a key in CafeJsonInfo.infoMap. Animation
     * names are stored so playEnterAnim and getHandAnimName can check that an animation exists
     * before playing it. Panel orders get a collision limited to "foodPanelBox". The ingredient
     * list starts as ["raw"], and setAnimSuffix(null) then plays the food's plain enter animation,
     * because buildAnimName skips "raw". A targetPosition of (-999, -999) means no target, so
     * update does not move the order toward it.
     */
    public CafeFoodOrder(String name, Point _position, float drawOrder, int state, boolean isFixedScale) {
        super(371);
        // Json static info
        info = (CafeFoodInfo) CafeJsonInfo.infoMap.get(name);

        SkeletonResources resources = BitmapCacher.getCachedSkeleton(info.skeletonPath);
        animation = new SkeletonAnimation(this, resources);

        // Collect animation names. Check if animation exists with this name.
        animationNames = new ArrayList<>();
        for (int i = 0; i < animation.spineSkeleton.skeleton.getData().getAnimations().size; i++) {
            Animation anim = (Animation) animation.spineSkeleton.skeleton.getData().getAnimations().get(i);
            animationNames.add(anim.getName());

        }

        // Handle food on panel
        if (isFixedScale) {
            collision = new CollisionSpine(animation.spineSkeleton.skeleton, "foodPanelBox");
        } else {
            collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        }


        ingredients = new ArrayList<>();
        searchForFootBone();
        ingredients.add("raw");
        setAnimSuffix(null);

        this.state = state;

        position.copyFrom(_position);
        baseDrawOrder = drawOrder;
        this.drawOrder = baseDrawOrder;

        targetPosition = new Point(-999, -999);

        updateScale();
        updateScale();

    }

    /**
     * Adds the order to the map's entities, so the map updates and draws it, and records it in
     * allOrders.
     */
    public static CafeFoodOrder createOrder(String name, Point point, float drawOrder, int state) {
        Debug.print("Creating food order: " + name);
        CafeFoodOrder order = new CafeFoodOrder(name, point, drawOrder, state, false);
        PolygonMap.getInstance().entities.add(order);

        if (allOrders == null) allOrders = new ArrayList<>();
        allOrders.add(order);
        return order;
    }

    /**
     * The order is not added to the map or to allOrders. Skeleton updates stay off until
     * assignToPanel turns them back on, which keeps the queued order frozen in its first pose.
     */
    public static CafeFoodOrder createFixedScaleOrder(String name, Point point, float drawOrder, int state) {
        Debug.print("Creating food order: " + name);
        CafeFoodOrder order = new CafeFoodOrder(name, point, drawOrder, state, true);
        order.animation.spineSkeleton.updateEnabled = false;
        order.useFixedScale = true;
        return order;
    }

    public final float getCameraScale() {
        if (position.y < CameraController.getMinY()) return 1;
        float minY = CameraController.getMinY();
        float maxY = CameraController.getMaxY();
        if (position.y > minY && position.y < maxY) {
            float range = maxY - minY;
            float dy = position.y - CameraController.getMinY();
            float t = dy / range;
            float scale = 1 + (1 - 1) * t;
            return scale;
        }
        return 1;
    }

    public boolean isInteractable() {
        return true;
    }

    /**
     * True when some pattern entry has the same elements as recipe. Entries whose size
     * differs from the recipe are skipped.
     */
    public static boolean containsIngredients(ArrayList pattern, ArrayList recipe) {
        if (pattern == null || recipe == null) return false;
        for (int i = 0; i < pattern.size(); i++) {
            ArrayList targetOrder = (ArrayList) pattern.get(i);
            if (targetOrder.size() != recipe.size()) {
                continue;
            }
            if (targetOrder.hasSameElements(recipe)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Order idx reads the level JSON entry at idx and falls back to a random recipe when there is
     * none. Random recipes that match a banned pattern are drawn again. Element 0 of a recipe is
     * the food name and the rest become ingredients after the initial "raw". For example,
     * ["soup","cheese"] gives ingredients ["raw","cheese"], and a recipe that repeats "raw" leaves
     * the list unchanged, because addIngredient ignores duplicates. Each order's score is added to
     * ScoreManager's total as it is generated.
     */
    public static ArrayList generateOrders(int amount, int idx) {
        ArrayList toReturn = new ArrayList();
        ArrayList pattern = CafeFoodContainer.parseStageList(LevelInfo.getCurrentLevel().getBannedOrders());
        for (int i = 0; i < amount; i++) {
            ArrayList recipe = getRecipeFromJson(idx);
            if (recipe == null) {
                recipe = (CafeFoodContainer.pickRandomFoodOrder());
            }


            boolean matches = containsIngredients(pattern, recipe);
            while (matches) {
                recipe = (CafeFoodContainer.pickRandomFoodOrder());
                matches = containsIngredients(pattern, recipe);
            }

            CafeFoodOrder order = CafeFoodOrder.createFixedScaleOrder((String) recipe.get(0), new Point(10, 10), 0, 6);
            for (int a = 1; a < recipe.size(); a++) {
                order.addIngredient((String) recipe.get(a));
            }
            order.calculateScore();
            order.updateAnimation();
            toReturn.add(order);
            idx++;
        }
        return toReturn;
    }

    public static void initOrderQueues(int maxQueueCount) {
        orderQueues = new ArrayList();
        String[] sizings = LevelInfo.getCurrentLevel().getNoOfOrders().split("\\|");
        int currentFoodIdx = 0;
        for (int i = 0; i < maxQueueCount; i++) {
            String size = "1";
            if (i >= sizings.length) {
                size = sizings[sizings.length - 1];
            } else {
                size = sizings[i];
            }
            // Every queue gets a single order; the level's size entry is not applied
            int amount = Integer.parseInt("1");
            // Passing the running index means queue i reads JSON order i, so the level's order
            // list fills the queues in order.
            ArrayList thisOrderQueue = generateOrders(amount, currentFoodIdx);
            orderQueues.add(thisOrderQueue);
            currentFoodIdx += amount;
        }
    }

    /**
     * Returns null when the level has no orders, the index is past the end, or the entry name
     * contains "random"; generateOrders then picks a random recipe. The food name comes from the
     * entry name through Utility.getPrefixBeforeDigit. An entry with no children becomes a recipe
     * with just "raw" as its ingredient.
     */
    public static ArrayList getRecipeFromJson(int foodIndex) {
        JsonValue orderJsonList = LevelInfo.getCurrentLevel().getOrders();
        if (orderJsonList != null && foodIndex < orderJsonList.size) {
            JsonValue instruction = orderJsonList.get(foodIndex);
            if (instruction == null) return null;
            ArrayList recipe = new ArrayList();
            if (instruction.name.contains("random")) return null;
            String foodName = Utility.getPrefixBeforeDigit(instruction.name);
            recipe.add(foodName);
            if (instruction.size > 0) {
                for (int i = 0; i < instruction.size; i++) {
                    recipe.add(instruction.get(i).asString());
                }
            } else {
                recipe.add("raw");
            }
            return recipe;
        }
        return null;

    }

    public void applyOffset() {
        position.x += info.offsetX;
        position.y += info.offsetY;
    }

    public void resetPosition() {
        position.x = targetPosition.x;
        position.y = targetPosition.y;
    }

    /**
     * Clears rule attachments and sets the served state before playing the tick animation, whose
     * completion calls panel.onOrderCompleted.
     */
    public void assignToPanel(FoodOrderPanel panel) {
        animation.spineSkeleton.updateEnabled = true;
        clearAnimations();
        state = 8;
        animation.setAnimation(tickAnimId, false, 1);
        this.panel = panel;
    }

    /**
     * The burning idle name comes from the current animation name, so the ingredients must not
     * change while the order burns.
     */
    public void startBurning(float burnDuration) {
        this.burnTimer = new Timer(burnDuration);
        this.burnTimer.start();
        // play idle animation
        int burningIdleAnimId = PlatformService.hashString(getCurrentAnimName() + "_burning_idle");
        animation.setAnimation(burningIdleAnimId, true, -1);
    }

    public void setupCooking(CafeFoodContainer container, float cookingTime, float burnTime, Bone targetBone, Sound sound, Bone attachBone) {
        this.delayTimer = new Timer(cookingTime);
        this.delayTimer.start();

        this.burnTime = burnTime;
        this.targetBone = targetBone;
        this.sound = sound;
        if (sound != null) {
            this.soundPosition = sound.playSimple(false);
        }
        this.attachBone = attachBone;
    }

    /**
     * Stops both timers and the cooking sound; each part is skipped when it was never started.
     */
    public void pauseSounds() {
        if (delayTimer != null) {
            delayTimer.stop();
        }
        if (burnTimer != null) {
            burnTimer.stop();
        }
        if (sound != null) {
            sound.stop(soundPosition);
        }

    }

    /**
     * A panel order uses its scale times panelScale; any other order uses its scale times the
     * parent bone's world X scale times boneScale. For example, 1 × 2 × 0.5 gives 1. While the
     * tick animation plays the result is forced to 0.5. The skeleton and collision are then
     * updated so the bounds match the new scale.
     */
    public final void updateScale() {
        float scale = getScaleX();
        if (useFixedScale) {
            scale *= info.panelScale;
        } else {
            float parentBoneScale = 1;
            if (parentBone != null) {
                parentBoneScale = parentBone.getWorldScaleX();
            }
            scale *= parentBoneScale * info.boneScale;
        }


        // The tick animation always uses half scale
        if (animation.currentAnimation == tickAnimId) {
            scale = 0.5f;
        }

        cameraScale = getCameraScale();

        animation.spineSkeleton.skeleton.getRootBone().setScale(scale * cameraScale);

        animation.update();
        collision.update();
    }

    @Override
    public void update() {
        if (parentBone != null) {
            this.position.x = parentBone.getWorldX();

            this.position.y = parentBone.getWorldY();
        }

        // Both coordinates must differ from -999 for the order to move toward the target.
        if (targetPosition.x != -999 && targetPosition.y != -999) {
            float speed = 0.1f;
            // Each update covers 10% of the remaining gap, so from 0 toward 100 x becomes 10, then
            // 19, then 27.1, and so on.
            position.x = Utility.lerp(position.x, targetPosition.x, speed);
            position.y = Utility.lerp(position.y, targetPosition.y, speed);
        }

        updateScale();
        // Control timers
        float boostFactor = 1;
        if (QuickShop.isItemBought(QuickShop.fastCookAnim)) boostFactor = 2;
        // This check comes second, so a pending hint gives 2.5 even when fast cooking was bought.
        if (TutorialHand2.getInstance().hintPending) boostFactor = 2.5f;
        // Only the cooking timer takes the boost; the burn timer ticks at normal speed.
        if (delayTimer != null && delayTimer.update(boostFactor)) {
            finishCooking();
        }
        if (burnTimer != null && burnTimer.tick()) {
            playBurnedAnim();
            burned = true;

            // Stopping the timer keeps tick from firing again, so the burned animation and
            // vibration happen once.
            burnTimer.stop();

            PlatformService.vibrate(100);

        }
    }

    @Override
    public void resetEntity() {

    }


    public boolean isBurned() {
        return burned;
    }

    public boolean isBurning() {
        return burnTimer != null && burnTimer.isRunning();
    }

    @Override
    public void onClick(float x, float y) {
        if (container != null) {
            container.onClick(container.position.x, container.position.y);
        }
    }

    /**
     * The next step's options are stepOptions at index ingredients.size(), as a comma-separated
     * list. For example, with ingredients ["raw"] and stepOptions[1] = "cheese,ham", "ham" is
     * accepted. A burned order or one with every step filled accepts nothing.
     */
    public boolean canAcceptIngredient(String target) {
        if (isBurned()) return false;

        final int s = ingredients.size();
        if (s >= info.stepOptions.length) return false;
        final String str = info.stepOptions[s];
        String[] split = str.split(",");
        for (int i = 0; i < split.length; i++) {
            if (split[i].equals(target)) return true;
        }
        return false;
    }

    public void addIngredient(String ingredient) {
        // Duplicates are ignored, so an ingredient can appear only once and the list order is the
        // order of first addition.
        if (ingredients.contains(ingredient)) return;

        ingredients.add(ingredient);


    }

    /**
     * Matches when the container's food name equals this food or when any ingredient equals the
     * container id.
     */
    public boolean matchesContainer(CafeFoodContainer c) {
        if (c.foodName != null && c.foodName.equals(info.foodName)) return true;
        boolean toReturn = false;
        for (int i = 0; i < ingredients.size(); i++) {
            if (ingredients.get(i).equals(c.containerId)) {
                return true;
            }
        }
        return toReturn;
    }

    public boolean setAnimSuffix(String suffix) {
        String anim = getCurrentAnimName();
        if (suffix != null) {
            anim += "_" + suffix;
        }
        return playEnterAnim(anim);
    }

    /**
     * When a rule matches, the enter animation is built from all ingredients but the last, and the
     * rule's attachments then show the last step. Without a rule, the full current name is used.
     * In both cases the "_hand" variant is used when it exists.
     */
    public void updateAnimation() {
        JsonValue rules = findRule(ingredients);
        if (rules != null) {
            playEnterAnim(getHandAnimName(buildAnimName(ingredients.size() - 1)));
            applyJsonAnimations(rules);
        } else {
            playEnterAnim(getHandAnimName(getCurrentAnimName()));
        }
    }

    public final void applyJsonAnimations(JsonValue instruction) {
        for (int i = 0; i < instruction.size; i++) {
            JsonValue jsonValue = instruction.get(i);
            String boneName = jsonValue.name;
            String attName = jsonValue.asString();
            animation.spineSkeleton.skeleton.setAttachment(boneName, attName);
        }
    }

    /**
     * "<name>_hand" is used only when "<name>_hand_enter" exists, because playEnterAnim appends
     * "_enter".
     */
    public final String getHandAnimName(String animName) {
        return animationNames.contains(animName + "_hand_enter") ? animName + "_hand" : animName;
    }

    /**
     * The enter and idle ids change only when the enter animation exists, so
     * animationStateComplete later switches to the matching idle. If it is missing, the current
     * animation keeps playing and false is returned.
     */
    public boolean playEnterAnim(String animName) {
        String enterAnim = animName + "_enter";
        String idleAnim = animName + "_idle";
        if (animationNames.contains(enterAnim)) {
            enterAnimId = PlatformService.hashString(enterAnim);
            idleAnimId = PlatformService.hashString(idleAnim);
            animation.setAnimation(enterAnimId, true, 1);
            return true;
        } else {
            Debug.print("ANIM NOT FOUND: " + enterAnim);
        }
        return false;
    }

    public void enableTray() {
        onTray = true;
        animation.spineSkeleton.skeleton.setAttachment("tray", "tray");
    }

    /**
     * With no burn time the rule attachments are applied, the cooking sound stops, and the order
     * attaches to attachBone. Otherwise burning starts and the sound keeps playing. The world
     * transform is refreshed so bone positions reflect the changes right away.
     */
    public final void finishCooking() {
        delayTimer.stop();

        // JSON map data for this ingredient collection
        JsonValue jsonValue = null;
        if (burnTime == 0) {

            // ignore burning
            jsonValue = findRule(ingredients);
            if (jsonValue != null) {
                applyJsonAnimations(jsonValue);
            }
            if (sound != null) {
                sound.stop(soundPosition);
            }
            if (attachBone != null) {
                parentBone = attachBone;
            }
        } else {
            startBurning(burnTime);
        }
        animation.spineSkeleton.skeleton.updateWorldTransform();
        SoundManager.playSoundSimple(2291, false);
    }

    public void disableTray() {
        onTray = false;
        animation.spineSkeleton.skeleton.setAttachment("tray", null);
    }

    /**
     * While the tick animation plays, it returns the value from the last call made outside it, or
     * 0 if there was none. This matters because updateScale forces half scale during tick.
     */
    public float getCollisionWidth() {
        if (animation.currentAnimation == tickAnimId) {
            // Cached
            return cachedWidth;
        }
        cachedWidth = collision.getWidth();
        return cachedWidth;
    }

    public float getCollisionHeight() {
        if (animation.currentAnimation == tickAnimId) {
            // Cached
            return cachedHeight;
        }
        cachedHeight = collision.getHeight();
        return cachedHeight;
    }

    /**
     * Draws only orders held in a slot; paintFloating draws the rest, so an order is drawn by just
     * one of the two.
     */
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point camera) {
        if (slotParent == null) {
            return;
        }
        SpineSkeleton.render(polyBatch, animation.spineSkeleton.skeleton, camera);
        if (ViewGameplay.debugToggle) {
            Bitmap.drawString(polyBatch, PlatformService.getStringByHash(animation.currentAnimation), position.x - camera.x, position.y - camera.y, 0, 0, 255, 255);
        }
        collision.paint(polyBatch, camera);
    }

    public void paintFloating(PolygonSpriteBatch polyBatch, Point camera) {
        if (slotParent != null) {
            return;
        }
        SpineSkeleton.render(polyBatch, animation.spineSkeleton.skeleton, camera);
        if (ViewGameplay.debugToggle) {
            Bitmap.drawString(polyBatch, PlatformService.getStringByHash(animation.currentAnimation), position.x - camera.x, position.y - camera.y, 0, 0, 255, 255);
        }
        collision.paint(polyBatch, camera);
    }

    /**
     * Cooking comes first: the green ring shows the cooking timer, and the red one appears only
     * after cooking has stopped and burning runs.
     */
    public void paintTimers(PolygonSpriteBatch ph, Point cPoint) {
        if (isCooking()) {
            paintTimerRing(ph, cPoint, BitmapCacher.timerBgGreenB, BitmapCacher.timerRingGreenB, BitmapCacher.timerFgGreen, delayTimer);

        } else if (isBurning()) {
            paintTimerRing(ph, cPoint, BitmapCacher.timerBgRed, BitmapCacher.timerRingRed, BitmapCacher.timerFgRed, burnTimer);
        }
    }

    public boolean isCooking() {
        return delayTimer != null && delayTimer.isRunning();
    }

    /**
     * The ring is centred on targetBone's world position and uses that bone's world scale.
     */
    public final void paintTimerRing(PolygonSpriteBatch ph, Point cPoint, Bitmap bgBitmap, Bitmap ringBitmap, Bitmap fgBitmap, Timer timerToControl) {
        if (targetBone == null) return;
        float x = targetBone.getWorldX() - cPoint.x;
        float y = targetBone.getWorldY() - cPoint.y;
        float rot = rotation;
        float originScaleX = targetBone.getWorldScaleX();
        float originScaleY = targetBone.getWorldScaleY();
        // Paint background
        Bitmap.drawBitmap(ph, bgBitmap, x - bgBitmap.getWidth() / 2, y - bgBitmap.getHeight() / 2,
                -1, -1, -1, -1,
                255, 255, 255, 255,
                bgBitmap.getWidth() / 2, bgBitmap.getHeight() / 2, rot, originScaleX, originScaleY);

        // Paint ring bitmap
        float endAngle = 360 - (timerToControl.getSeconds() / timerToControl.getDuration()) * 360;

        Bitmap.drawRadialFill(ph, ringBitmap,
                (int) (x - ringBitmap.getWidth() / 2), (int) (y - ringBitmap.getHeight() / 2),
                endAngle, 90f,
                originScaleX, originScaleY,
                255, 195, 255, 255);

        // Paint foreground
        Bitmap.drawBitmap(ph, fgBitmap, x - fgBitmap.getWidth() / 2, y - fgBitmap.getHeight() / 2,
                -1, -1, -1, -1,
                255, 255, 255, 255,
                fgBitmap.getWidth() / 2, fgBitmap.getHeight() / 2, rot, originScaleX, originScaleY);
    }

    /**
     * Clears every slot named by any rule, not just the current one, so attachments from an
     * earlier step cannot remain.
     */
    public void clearAnimations() {
        if (info.rules == null) return;
        int max = info.rules.size;
        for (int i = 0; i < max; i++) {
            JsonValue jsonValue = info.rules.get(i);
            // Reset bone info
            for (int a = 0; a < jsonValue.size; a++) {
                String boneName = jsonValue.get(a).name;
                animation.spineSkeleton.skeleton.setAttachment(boneName, null);
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + info.foodName;
    }

    // Falls back to the default enter animation when no rule matches the ingredients.
    public void resetIfNoRule(ContainerInfo container) {
        JsonValue jsonValue = findRule(ingredients);
        if (jsonValue == null) {
            setAnimSuffix(null);
        }
    }

    /**
     * Tries shorter and shorter tail sequences of the list joined by "-". For
     * ["raw","cheese","ham"] the keys are "raw-cheese-ham", then "cheese-ham", then "ham". The
     * first key found wins, and an empty list gives null.
     */
    public final JsonValue findRule(ArrayList list) {
        if (info.rules == null) return null;
        for (int start = 0; start < list.size(); start++) {
            String key = "";
            for (int a = start; a < list.size(); a++) {
                key += list.get(a);
                if (a < list.size() - 1) key += "-";
            }
            JsonValue checkedRule = info.rules.get(key);
            if (checkedRule != null) {
                // Match apply!
                return checkedRule;
            }
        }
        return null;
    }

    // returns true if recipe is this order's food name followed by exactly its ingredients
    public boolean isNextIngredientOf(ArrayList recipe) {
        if (ingredients.size() + 1 != recipe.size()) {
            return false;
        }

        if (!info.foodName.equals(recipe.get(0))) {
            // Not the same food.
            return false;
        }
        for (int i = 1; i < recipe.size(); i++) {
            if (!recipe.get(i).equals(ingredients.get(i - 1))) {
                // Not in same order
                return false;
            }
        }
        return true;
    }

    /**
     * Requires the same food and the same ingredients in the same order; the same items in a
     * different order do not match.
     */
    public boolean hasSameIngredients(CafeFoodOrder other) {
        if (ingredients.size() != other.ingredients.size()) return false;
        if (!info.foodName.equals(other.info.foodName)) return false;


        for (int i = 0, s = other.ingredients.size(); i < s; i++) {
            if (!other.ingredients.get(i).equals(ingredients.get(i))) return false;
        }
        return true;
    }

    public boolean isServed() {
        return state == 8;
    }

    /**
     * For example, ["raw","cheese"] is a prefix of ["raw","cheese","ham"] for the same food, but
     * not the other way round.
     */
    public boolean isPrefixOf(CafeFoodOrder cafeFoodOrder) {
        // If cafeFoodOrder contains all ingredients of this, this is true
        if (ingredients.size() > cafeFoodOrder.ingredients.size()) return false;
        if (!info.foodName.equals(cafeFoodOrder.info.foodName)) return false;

        for (int i = 0, s = ingredients.size(); i < s; i++) {
            if (!ingredients.get(i).equals(cafeFoodOrder.ingredients.get(i))) return false;
        }
        return true;
    }

    @Override
    public void animationStateComplete(int animationID) {
        // The tick animation is only played after assignToPanel has set panel.
        if (animationID == tickAnimId) {
            panel.onOrderCompleted(this);
        } else if (animationID == enterAnimId) {
            animation.setAnimation(idleAnimId, false, -1);
        }
    }

    /**
     * Joins the food name with the first iIdx ingredients, skipping "raw". For foodName "soup" and
     * ingredients ["raw","cheese","ham"], iIdx 2 gives "soup_cheese" and iIdx 3 gives
     * "soup_cheese_ham".
     */
    public final String buildAnimName(int iIdx) {
        String s = "";
        s += info.foodName;
        for (int i = 0; i < iIdx; i++) {

            String str = (String) ingredients.get(i);
            if (str.equals("raw")) continue;
            s += "_" + str;
        }
        return s;
    }

    public final String getCurrentAnimName() {
        return buildAnimName(ingredients.size());
    }

    /**
     * Sums stepScores for each ingredient position and scales the total by 0.23. The compound
     * assignment truncates to int, so 10 + 20 = 30 becomes 6. Each call adds the result to
     * ScoreManager's total again.
     */
    public void calculateScore() {
        score = 0;
        for (int i = 0; i < ingredients.size(); i++) {
            int o = info.stepScores[i];
            score += o;
        }
        score *= 0.23f;
        ScoreManager.addTotal(score);
    }

    /**
     * Returns an empty string once every step is filled; otherwise it returns the raw
     * comma-separated options for the next step.
     */
    public String getNextStepOptions() {
        if (info.stepOptions.length <= ingredients.size()) return "";
        try {
            return info.stepOptions[ingredients.size()];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void playBurnedAnim() {

        String burnAnimName = getCurrentAnimName() + "_burned_idle";
        int burnAnimId = PlatformService.hashString(burnAnimName);
        animation.setAnimation(burnAnimId, true, -1);
    }

    /**
     * Enabling clicks attaches the tray and routes clicks to the serving container; disabling only
     * clears the container and leaves the tray attachment as it is.
     */
    public void setTrayClickable(boolean b, CafeFoodContainer serving) {
        isClickable = b;
        if (isClickable) {
            container = serving;
            animation.spineSkeleton.skeleton.setAttachment("tray", "tray");
        } else {
            container = null;
        }

    }

    @Override
    public void animationEvent(int animId, float keyframe, String events) {

    }

    /**
     * The order leaves its slot and belongs to the given container again.
     */
    public void returnToContainer(boolean animate, CafeFoodContainer container) {
        this.container = container;
        slotParent = null;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }
}
