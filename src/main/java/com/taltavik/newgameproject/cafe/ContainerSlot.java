/*
 * Drives one upgrade slot of a cafe food container: a lock or price button drawn on the owner's
 * skeleton, a pop-up panel that shows the level needed, and the tap that buys the next upgrade.
 * The constructor binds the slot's bones from the owner's skeleton by slot index, and applyInfo
 * then picks the upgrade step this slot stands for. The outcome of each frame depends on two
 * checks, hasRequiredLevel and isNextTarget. update places the lock and panel skeletons by those
 * checks. paintPrice and paintLock draw the two opposite lock states, and onTap acts on the same
 * checks. The panel walks entry, idle and exit through the completion callback.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ContainerSlot extends GameObject implements AnimationEventListener {
    public static int panelIdleAnim = PlatformService.hashString("panelIdle");
    public static int panelExitAnim = PlatformService.hashString("panelExit");
    public static int panelEntryAnim = PlatformService.hashString("panelEntry");
    public static int priceDeductAnim = PlatformService.hashString("priceDeduct");
    public static int lockIdleAnim = PlatformService.hashString("lockIdle");

    /**
     * Owner whose upgradeLevel and info arrays drive every check below.
     */
    public CafeFoodContainer container;

    public Slot spineSlot;
    public Bone spawnBone;
    public Bone anchorBone;
    public Bone priceBone;
    /**
     * Upgrade step this slot unlocks, set by applyInfo; compared with upgradeLevel + 1 in
     * isNextTarget.
     */
    public int targetLevelIndex;

    public SpineSkeleton panelSkeleton = new SpineSkeleton(this, BitmapCacher.containerUpgradeSkeletonB);
    public Bone panelCoinBone;
    public boolean panelVisible;

    public Bone levelTagBone;
    public boolean paused;
    public boolean selected;
    /**
     * unlockTimer restarts on each tap while unlocking and clears unlockTicks when it expires, so
     * unlockTicks counts taps made close together.
     */
    public boolean unlocksNext, highlighted;
    public Timer unlockTimer = new Timer(0.5f);

    public int unlockTicks;
    public boolean unlocking;

    public CafeFoodOrder currentOrder;
    public Bone lockBone;

    public SpineSkeleton lockSkeleton;
    public Bone lockCoinBone;
    /**
     * Cleared at the start of each paintPrice and set again only when the price button is drawn,
     * so taps register only on a visible price.
     */
    public boolean hitTestEnabled;
    public CollisionSpine hitArea;
    public int slotIndex;


    /**
     * Compares the coin total with the cost of the step after upgradeLevel; equality is enough to
     * buy.
     */
    public boolean canAfford() {
        return (float) ScoreManager.getTotalCoins() >= getPrice();
    }

    public int getPrice() {
        // Index is upgradeLevel + 1, so at the last step this reads past the end of indexesB.
        return container.info.indexesB[container.upgradeLevel + 1];
    }

    /**
     * Scans the first levelIndex entries of levelNamesA, each a comma-separated list of bone
     * names, and returns the first index listing this slot's anchor bone. If no entry matches, the
     * result is step 0. anchorBone must be set before this runs.
     */
    public final int findInfoIndex(ContainerInfo containerInfo) {
        for(int i = 0; i < containerInfo.levelIndex; ++i) {
            String[] tagArr = containerInfo.levelNamesA[i].split(",");

            for(int j = 0; j < tagArr.length; ++j) {
                String t = tagArr[j];
                if (t.equals(this.anchorBone.getData().getName())) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Example: upgradeLevel 0 and indexesA[1] = 5 means current level id 4 (level 5 counting from
     * one) passes, since 4 + 1 >= 5. Past the last entry of indexesA the result is false.
     */
    public boolean hasRequiredLevel() {
        ContainerInfo info = this.container.info;
        if (this.container.upgradeLevel + 1 >= info.indexesA.length) {
            return false;
        }
        return (float)(LevelInfo.getCurrentLevel().getId() + 1) >= info.indexesA[this.container.upgradeLevel + 1];
    }

    public CafeFoodContainer getContainer() {
        return container;
    }

    public boolean isNextTarget() {
        return this.container.upgradeLevel + 1 == targetLevelIndex;
    }

    /**
     * Passes -1 to the superclass. The lockIdle loop starts at once, and the hit area follows the
     * lock skeleton's pose. The two bones read from the owner's skeleton are named with slotIndex
     * appended, so slot 2 reads levelTag2 and lock2.
     */
    public ContainerSlot(CafeFoodContainer owner, int slotIndex) {
        super(-1);
        lockSkeleton = new SpineSkeleton(this, BitmapCacher.containerUpgradeSkeletonB);
        lockSkeleton.setAnimation(lockIdleAnim, true);
        hitArea = new CollisionSpine(lockSkeleton.skeleton);
        panelCoinBone = panelSkeleton.skeleton.findBone("coinBone");
        lockCoinBone = lockSkeleton.skeleton.findBone("coinBone");
        levelTagBone = owner.animation.spineSkeleton.skeleton.findBone("levelTag" + slotIndex);
        lockBone = owner.animation.spineSkeleton.skeleton.findBone("lock" + slotIndex);
        this.container = owner;
        this.slotIndex = slotIndex;
    }

    public void applyInfo(ContainerInfo containerInfo) {
        this.targetLevelIndex = findInfoIndex(containerInfo);
    }

    public boolean hasOrder() {
        return this.currentOrder != null;
    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Returns any held order to the container before dropping the reference, so the order is not
     * lost.
     */
    public void reset2() {
        unlockTicks = 0;
        if (spineSlot != null) {
            spineSlot.setToSetupPose();
        }
        if (this.container != null && this.currentOrder != null) {
            this.currentOrder.returnToContainer(false, this.container);
        }
        currentOrder = null;

    }

    public boolean containsPoint(float x, float y) {
        return hitTestEnabled && hitArea != null && hitArea.isInside(x, y);
    }

    /**
     * Taps during an unlock only count. A slot whose level requirement is not met shows the info
     * panel. Only the next target can be bought, and any other slot ignores the tap.
     */
    public void onTap() {

        if(unlocking){
            unlockTicks++;
            unlockTimer.start();
            return;
        }
        if (!hasRequiredLevel()){
            // Show the panel telling which level unlocks this slot
            panelSkeleton.setAnimation(panelEntryAnim, false);
            panelVisible = true;
        }
        else if (isNextTarget()) {
            if (!canAfford()) {
                SoundManager.playSoundSimple(152, false);
                // Shown at the camera centre rather than at the slot, with the missing price as
                // its text.
                VFX vfx = VFX.createVFX(VFX.NOT_ENOUGH_MONEY, CameraController.getPosX(), CameraController.getPosY(), false, 1, null);
                if (vfx != null) {
                    vfx.baseDrawOrder = 100.0F;
                    vfx.drawOrder = 100.0F;
                    vfx.setCoinBoneText(getPrice() + "");
                }

            }
            else {
                SoundManager.playSoundSimple(153, false);
                // Coins are taken before upgrade so the container advances only after payment. The
                // upgrade also moves isNextTarget off this slot on later frames.
                ScoreManager.subtractTotalCoins(getPrice());
                this.container.upgrade();
                Entity vfx = VFX.createVFX(VFX.UNLOCK, this.anchorBone, false, 1, null);
                if (vfx != null) {
                    vfx.baseDrawOrder = 100.0F;
                    vfx.drawOrder = 100.0F;
                }

            }
        }
    }

    /**
     * Draws the price button only when the slot is both reachable by level and the next target. In
     * that case indexesB[targetLevelIndex] is the same value as getPrice.
     */
    public void paintPrice(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        hitTestEnabled = false;
        if (!unlocking && levelTagBone != null) {
            if (hasRequiredLevel() && isNextTarget()){
                SpineSkeleton.render(polygonSpriteBatch, lockSkeleton.skeleton, point);
                String priceValue =  "`"+container.info.indexesB[targetLevelIndex];
                float scale = this.lockCoinBone.getWorldScaleX();
                // Centres the text on the coin bone: half the string width and half the line
                // height, scaled by the bone's x scale, are taken off its world position, then
                // made relative to the camera point.
                Game.gameFont.draw(polygonSpriteBatch, priceValue, this.lockCoinBone.getWorldX() - Game.gameFont.getStringWidth(priceValue) / 2.0F * scale - point.x, this.lockCoinBone.getWorldY() - Game.gameFont.lineHeight / 2.0F * scale - point.y, scale);
                hitTestEnabled = true;
                hitArea.paint(polygonSpriteBatch, point);
            }

        }

        if (this.currentOrder != null) {
            this.currentOrder.paintTimers(polygonSpriteBatch, point);
        }
    }

    /**
     * Uses the exact negation of the paintPrice condition, so each frame draws either the lock or
     * the price, never both.
     */
    public void paintLock(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (!unlocking && levelTagBone != null) {
            if (!hasRequiredLevel() || !isNextTarget()) {
                SpineSkeleton.render(polygonSpriteBatch, this.lockSkeleton.skeleton, point);
            }
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int i1) {
        if(i1 == panelIdleAnim){
            panelSkeleton.setAnimation(panelExitAnim, false);
        }
        else if(i1 == panelEntryAnim){
            panelSkeleton.setAnimation(panelIdleAnim, false);
        }
        else if(i1 == panelExitAnim){
            panelVisible = false;
        }
    }

    @Override
    public void animationStateComplete(int animState) {

    }

    @Override
    public void animationEvent(int animState, float f, String str) {

    }

    @Override
    public void animationEventOfSkeleton(int i1, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i1, int i2) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (this.currentOrder != null) {
            this.currentOrder.paint(polygonSpriteBatch, point);
        }
        if(container.isLocked){
            return;
        }

        if(this.panelVisible){

            SpineSkeleton.render(polygonSpriteBatch, this.panelSkeleton.skeleton, point);
            // The required level text is drawn only during the idle phase, so it is absent while
            // the panel slides in or out.
            if(panelSkeleton.currentAnimation == panelIdleAnim){
                String levelText = "Level "+ container.info.indexesA[this.targetLevelIndex];
                float textScale = panelCoinBone.getWorldScaleX();
                Game.gameFont.draw(polygonSpriteBatch, levelText, panelCoinBone.getWorldX() - Game.gameFont.getStringWidth(levelText) / 2.0f * textScale - point.x, panelCoinBone.getWorldY() - Game.gameFont.lineHeight / 2.0f * textScale - point.y, textScale);
            }
        }
    }


    @Override
    public void update() {

        if(anchorBone != null){
            // Keeps the object's position on the anchor bone so effects spawned at the slot line
            // up.
            position.set(anchorBone.getWorldX(), anchorBone.getWorldY());
        }
        if(unlockTimer.tick()){
            unlockTicks = 0;
            unlockTimer.stop();
        }

        if(panelVisible){
            // During the panel animations the panel sits on the level tag bone, and in any other
            // state it falls back to anchorBone, which must then be set.
            if((panelSkeleton.currentAnimation == panelEntryAnim || panelSkeleton.currentAnimation == panelExitAnim || panelSkeleton.currentAnimation == panelIdleAnim) && levelTagBone != null ){
                panelSkeleton.skeleton.setX(levelTagBone.getWorldX());
                panelSkeleton.skeleton.setY(levelTagBone.getWorldY());
            }else{
                panelSkeleton.skeleton.setX(anchorBone.getWorldX());
                panelSkeleton.skeleton.setY(anchorBone.getWorldY());
            }
            panelSkeleton.updateFrame();
        }

        if (this.levelTagBone != null) {
            // In price mode the lock skeleton loops the panelIdle animation at the level tag.
            // Otherwise it sits at the lock bone, and lockBone must then be set.
            if (hasRequiredLevel() && isNextTarget()){
                if (lockSkeleton.currentAnimation != panelIdleAnim) {
                    lockSkeleton.setAnimation(panelIdleAnim, true);
                }

                lockSkeleton.skeleton.getRootBone().setScale(1.0F);
                lockSkeleton.skeleton.setX(levelTagBone.getWorldX());
                this.lockSkeleton.skeleton.setY(levelTagBone.getWorldY());
            }else{
                this.lockSkeleton.skeleton.getRootBone().setScale(1.0F);
                this.lockSkeleton.skeleton.setX(this.lockBone.getWorldX());
                this.lockSkeleton.skeleton.setY(this.lockBone.getWorldY());
            }

            this.lockSkeleton.updateFrame();
            // Runs after updateFrame so the hit area uses this frame's pose.
            hitArea.update();
        }
    }

    @Override
    public void delayedUpdate() {

    }
}
