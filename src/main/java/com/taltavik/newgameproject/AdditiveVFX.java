/*
 * Additive-effect ids are hashes of their names, computed once when the class loads. Every
 * createAdditiveVFX overload returns null whatever its arguments, so a caller must check the
 * result before using it. The pool setup, pool release and static init methods do nothing.
 * removeAdditiveVFX only marks an existing instance through setRemove(true).
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.PlainEntity;

/**
 * Additive-blended spine effects of the shooter and the old meta loop. Their skeleton pool is
 * not part of the running game, so no effect is created and the factories return null.
 */
public class AdditiveVFX extends PlainEntity {

    /**
     * Each id is PlatformService.hashString of the quoted name, so code that hashes the same text
     * elsewhere gets an equal value, and changing a string changes the id.
     */
    public static final int CARD_COMMON = PlatformService.hashString("cardCommon");
    public static final int CARD_RARE = PlatformService.hashString("cardRare");
    public static final int CARD_EPIC = PlatformService.hashString("cardEpic");
    public static final int CARD_LEGENDARY = PlatformService.hashString("cardLegendary");
    public static final int COMBO_A = PlatformService.hashString("comboA");
    public static final int COMBO_B = PlatformService.hashString("comboB");
    public static final int COMBO_C = PlatformService.hashString("comboC");
    public static final int PLAYER_LASER_MUZZLE = PlatformService.hashString("playerLaserMuzzle");

    public int VFXManagerIndex;

    public static AdditiveVFX createAdditiveVFX(int vfxId, float x, float y, boolean followBone, int animId, float overrideAnimDuration, float scale, boolean isLooping, int r, int g, int b, int a, int alpha, Entity source, boolean flipH, Bone bone) {
        return null;
    }

    public static AdditiveVFX createAdditiveVFX(int vfxId, float x, float y, boolean followBone, int animId, float rotation, float scale, Entity source) {
        return null;
    }

    public static AdditiveVFX createAdditiveVFX(int vfxId, int loopCount, boolean flipH, Entity source, boolean followBone, Bone bone) {
        return null;
    }

    /**
     * Only sets the remove flag through setRemove; the entity is not taken out of any list here.
     */
    public void removeAdditiveVFX() {
        setRemove(true);
    }

    public static void initAdditiveVFXPool() {
    }

    public static void initAdditiveVFXPool(int size) {
    }

    public static void deallocatePool() {
    }

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
