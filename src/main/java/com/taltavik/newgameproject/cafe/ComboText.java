/*
 * Shows a pooled combo popup. createPool fills a static ObjectPool with 15 instances, and
 * obtainFromPool hands one out with its remove flag cleared. showCombo plays the "combo" animation
 * with attachments chosen from the combo count and currency, then spawns an additive effect. When
 * that animation finishes, the object marks itself for removal, and onDestroy returns it to the
 * pool. releasePool deallocates every pooled instance and drops the pool.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ComboText extends GameObject{


    /**
     * Hashed animation names, compared with the ids passed to animationStateComplete.
     */
    public static int comboAnim = PlatformService.hashString("combo");
    public static int blankAnim = PlatformService.hashString("blank");
    public Slot multiplierSlot;
    public Slot numberSlot;
    public Slot plusSlot;
    public Slot comboSlot;
    /**
     * Attachment folder prefix chosen by setComboLetter.
     */
    public String comboLetter;
    public int vfxType;
    public Bone anchorBone;
    /**
     * While set, paint alternates between requeueing the object through addPendingEntity and
     * drawing it.
     */
    public boolean pendingHide;
    public static ObjectPool pool;


    /**
     * Deallocates and clears every per-class list, clears the pool, then nulls it. When pool is
     * already null it only assigns null.
     */
    public static  void releasePool()
    {
        if(pool!= null){
            Object[] arrays = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList array = (ArrayList) arrays[i];

                for (int j = 0; j < array.size(); j++) {
                    if(array.get(j) != null)
                        ((ComboText) array.get(j))._deallocateClass();
                }
                array.clear();

            }
            pool.clear();
        }
        pool = null;
    }

    /**
     * Requires createPool to have run. When all 15 are in use it logs and returns null, so callers
     * must check the result.
     */
    public static ComboText obtainFromPool() {
        ComboText comboText = (ComboText) pool.getObject(ComboText.class);
        if(comboText == null)
            Debug.print("ComboText Pool Empty", (short) 2);
        else
            comboText.initialize();
        return comboText;
    }

    /**
     * Any exception is only printed, so the pool may end up without instances.
     */
    public static void createPool() {
        try {
            pool = new ObjectPool();
            pool.createPool(ComboText.class, 15);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the pool without deallocating its objects, unlike releasePool.
     */
    public static void clearPool() {
        pool = null;
    }

    protected ComboText() {
        super(0);
    }

    /**
     * Example: combo 3 and currency 50 set the multiplier slot to "A2/50", the number slot to
     * "B1/3", and the plus and combo slots to "B1/plus" and "B1/combo". The skeleton is updated
     * twice before the effect is attached to anchorBone.
     */
    public void showCombo(int combo, int currency)
    {
        animation.setAnimation(comboAnim, false, 1);
        setComboLetter(combo);

        animation.spineSkeleton.skeleton.setAttachment(multiplierSlot.getData().getName(), "A2/" + currency);

        animation.spineSkeleton.skeleton.setAttachment(numberSlot.getData().getName(), comboLetter + "1/" + combo);
        animation.spineSkeleton.skeleton.setAttachment(plusSlot.getData().getName(), comboLetter + "1/plus");
        animation.spineSkeleton.skeleton.setAttachment(comboSlot.getData().getName(), comboLetter + "1/combo");

        animation.update();
        animation.update();

        AdditiveVFX vfx = AdditiveVFX.createAdditiveVFX(vfxType, 1, false, this, true, anchorBone);
        if (vfx != null)
        {
            vfx.setScale(0.5f);
            vfx.VFXManagerIndex = 1;
        }
    }

    /**
     * Maps combos 2 to 9 onto letters A to H. Only 2 and 3 have their own effect; 4 and above use
     * COMBO_C. Any other value leaves the letter and effect from this instance's previous use, or
     * null and 0 on a fresh instance.
     */
    public final void setComboLetter(int combo)
    {
        switch (combo)
        {
            case 4:
                comboLetter = "C";
                vfxType = AdditiveVFX.COMBO_C;
                break;
            case 3:
                comboLetter = "B";
                vfxType = AdditiveVFX.COMBO_B;
                break;
            case 2:
                comboLetter = "A";
                vfxType = AdditiveVFX.COMBO_A;
                break;
            case 5:
                comboLetter = "D";
                vfxType = AdditiveVFX.COMBO_C;
                break;
            case 6:
                comboLetter = "E";
                vfxType = AdditiveVFX.COMBO_C;
                break;
            case 7:
                comboLetter = "F";
                vfxType = AdditiveVFX.COMBO_C;
                break;
            case 8:
                comboLetter = "G";
                vfxType = AdditiveVFX.COMBO_C;
                break;
            case 9:
                comboLetter = "H";
                vfxType = AdditiveVFX.COMBO_C;
                break;
        }
    }

    @Override
    public void resetGameObject()
    {

    }

    @Override
    public void animationEvent(int a, float b, String s)
    {
    }

    @Override
    public void animationStateComplete(int id)
    {
        // Marks the object for removal and loops the blank animation, so nothing is shown until it
        // is removed.
        if(id == comboAnim){
            setRemove(true);
            animation.setAnimation(blankAnim, true, -1);
        }
    }
    @Override
    public void delayedUpdate()
    {

    }

    public void initialize(){
        setRemove(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the object back to the static pool, so the pool must still exist when it is
        // destroyed.
        pool.returnObject(this);
    }

    @Override
    public void update() {
        animation.update();
    }
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        // Nothing is drawn while the quick shop is open.
        if (QuickShop.isOpen())
        {
            return;
        }

        if (pendingHide && !ignoreGUIListFlagAfterAdding)
        {
            PolygonMap.getInstance().addPendingEntity(this);
            ignoreGUIListFlagAfterAdding = true;
        }
        else
        {
            ignoreGUIListFlagAfterAdding = false;
            SpineSkeleton.render(polygonSpriteBatch, this.animation.spineSkeleton.skeleton, point);
        }
    }
}
