/*
 * Describes one visual effect as exactly one of several kinds (vfxId, additiveVfxId, particle
 * effect name, sprite name or trail state) and turns it into a live entity. parseWithType reads a
 * prefixed name string, strips the prefix, preloads particle effects and sprites, and builds the
 * data through createFromName; createFromId does the same from a numeric id. The spawn methods
 * then check the fields in a fixed priority order and hand off to the matching factory. Unset
 * fields keep their defaults of 0, null or -999, which is how each kind is recognised as absent.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class VFXData {
    public int vfxId = 0;
    public int additiveVfxId = 0;
    public String particleEffectName = null;
    public String spriteName = null;
    /**
     * -999 marks no trail; any other value, including 0, is a trail state and makes the trail
     * branch of spawnWithTrailIndex eligible.
     */
    public int trailState = -999;

    /**
     * Passes trailJsonIndex -1, so a trail kind always takes the default trail built from
     * trailState.
     */
    public static Entity spawn(VFXData vfxData, float x, float y, boolean followBone, int animId, float overrideAnimDuration, float scale, boolean isLooping, Entity sourceEntity, boolean flipH, Bone bone) {
        return spawnWithTrailIndex(vfxData, x, y, followBone, animId, overrideAnimDuration, scale, isLooping, sourceEntity, flipH, bone, -1);
    }

    public static Entity spawnWithTrailIndex(VFXData vfxData, float x, float y, boolean followBone, int animId, float overrideAnimDuration, float scale, boolean isLooping, Entity sourceEntity, boolean flipH, Bone bone, int trailJsonIndex) {
        Entity entity = null;
        // Only the first set kind is spawned, checked as additive, vfxId, sprite, particle, then
        // trail; for example data with both vfxId 5 and a spriteName spawns through VFX.createVFX
        // and ignores the sprite. When nothing is set, or only a particle name while
        // Game.particleEffectsEnabled is false, null is returned.
        if (vfxData.additiveVfxId != 0) {
            entity = AdditiveVFX.createAdditiveVFX(vfxData.additiveVfxId, x, y , followBone, animId, overrideAnimDuration, scale, isLooping, 1, 1, 1, 1, 1, sourceEntity, flipH, bone);
        } else if (vfxData.vfxId != 0) {
            entity = VFX.createVFX(vfxData.vfxId, x, y, flipH, animId, overrideAnimDuration, scale, isLooping, 1, 1, 1, 1, bone, sourceEntity, true, false);
        } else if (vfxData.spriteName != null) {
            // Sprites are looked up by the hash of their name, the same key preloadSprite stores
            // their frames under.
            entity = SpriteVFX.createVFX(PlatformService.hashString(vfxData.spriteName), x, y, flipH, animId, overrideAnimDuration, scale, isLooping, 1, 1, 1, 1, bone, sourceEntity, -1);
        } else if (vfxData.particleEffectName != null && Game.particleEffectsEnabled) {
            entity = ParticleFX.create2(
                    vfxData.particleEffectName,
                    x,
                    y,
                    flipH,
                    1,
                    overrideAnimDuration,
                    scale,
                    false,
                    255,
                    255,
                    255,
                    255,
                    bone,
                    sourceEntity,
                    false,
                    false,
                    true);
            // The particle factory can return null, so play() is only called on an entity that was
            // created.
            if (entity != null) {
                ParticleFX.class.cast(entity).play();
            }
        } else if (vfxData.trailState != -999) {
            TrailJsonData trailJsonData = null;
            // An index of -1 or a null table leaves trailJsonData null, which falls back to
            // createTrail with the fixed value 40; otherwise the table entry drives
            // createSingleTrail.
            if (trailJsonIndex != -1 && Trail.trailJsonDataTable != null) {
                trailJsonData = (TrailJsonData) Trail.trailJsonDataTable.get(trailJsonIndex);
            }

            if (trailJsonData == null) {
                entity = Trail.createTrail(vfxData.trailState, 40, x, y, flipH, scale, bone, sourceEntity);
            } else {
                entity = Trail.createSingleTrail((TrailJsonData) Trail.trailJsonDataTable.get(trailJsonIndex), x, y, flipH, bone, sourceEntity);
            }
        }
        return entity;
    }

    /**
     * The boolean argIsParent is forwarded into spawn's flipH parameter.
     */
    public static Entity spawnAtPoint(VFXData vfxData, Point position, boolean followBone, int animId, float overrideAnimDuration, float scale, boolean isLooping, Entity sourceEntity, boolean argIsParent, Bone bone) {
        return spawn(vfxData, position.x, position.y, followBone, animId, overrideAnimDuration, scale, isLooping, sourceEntity, argIsParent, bone);
    }

    public static Entity spawnAtPointWithTrailIndex(VFXData vfxData, Point position, boolean followBone, int animId, float overrideAnimDuration, float scale, boolean isLooping, Entity sourceEntity, boolean isParent, Bone bone, int trailJsonIndex) {
        return spawnWithTrailIndex(vfxData, position.x, position.y, followBone, animId, overrideAnimDuration, scale, isLooping, sourceEntity, isParent, bone, trailJsonIndex);
    }

    /**
     * Type 1 sets vfxId, 2 additiveVfxId, 3 particleEffectName, 4 spriteName and 5 trailState; for
     * types 3 and 4 the id is a hash turned back into a name with getStringByHash. Any other type
     * returns data with every field at its default, which spawns nothing.
     */
    public static VFXData createFromId(int id, int type) {
        VFXData data = new VFXData();
        if (type == 1) {
            data.vfxId = id;
        } else if (type == 2) {
            data.additiveVfxId = id;
        } else if (type == 3) {
            data.particleEffectName = PlatformService.getStringByHash(id);
        } else if (type == 4) {
            data.spriteName = PlatformService.getStringByHash(id);
        } else if (type == 5) {
            data.trailState = id;
        }
        return data;
    }

    /**
     * Same type codes as createFromId but starting from a name: types 1 and 2 store its hash, 3
     * and 4 keep the name, and 5 resolves it to a state through Trail.getState.
     */
    public static VFXData createFromName(String name, int type) {
        VFXData data = new VFXData();
        if (type == 1) {
            data.vfxId = PlatformService.hashString(name);
        } else if (type == 2) {
            data.additiveVfxId = PlatformService.hashString(name);
        } else if (type == 3) {
            data.particleEffectName = name;
        } else if (type == 4) {
            data.spriteName = name;
        } else if (type == 5) {
            data.trailState = Trail.getState(name);
        }
        return data;
    }

    /**
     * A RuntimeException from the loader is logged and turns the result to false, which makes
     * parseWithType return null instead of data for an effect that could not load.
     */
    public static boolean preloadParticleEffect(String effectName) {
        boolean isSuccessful = true;
        try {
            ParticleEffectManager.getInstance().loadEffect("Images/GameObjects/particleEffects/" + effectName);
        } catch (RuntimeException e) {
            // The logging is wrapped again so a failure while reporting still yields false rather
            // than escaping.
            try {
                e.printStackTrace();
                Debug.print("VFXData Effect Missing: " + effectName, (short) 2);
                isSuccessful = false;
            } catch (Exception exp) {
                exp.printStackTrace();
                isSuccessful = false;
            }
        }
        return isSuccessful;
    }

    /**
     * Loads frames at most once per name hash; a null frame table or a hash already present loads
     * nothing and returns true. Any exception while loading returns false.
     */
    public static boolean preloadSprite(String name) {
        boolean isSuccessful = true;
        int vfxHash = PlatformService.hashString(name);
        if (SpriteVFX.spriteFramesLoaded != null && SpriteVFX.spriteFramesLoaded.get(vfxHash) == null) {
            try {
                SpriteVFX.spriteFramesLoaded.put(vfxHash, SpriteFrame.loadFrames("Images/Sprites/" + name));
                // Each newly loaded sprite gets an animation time of 1000 under the same hash used
                // for its frames.
                SpriteVFX.animTime.put(PlatformService.hashString(name), 1000);
            } catch (Exception e) {
                e.printStackTrace();
                isSuccessful = false;
            }
        }
        return isSuccessful;
    }

    /**
     * Names without a prefix default to type 2, the additiveVfxId kind.
     */
    public static VFXData parse(String effectName) {
        return parseWithType(effectName, 2);
    }

    /**
     * Returns null for null or "---". A known prefix is stripped and fixes the kind whatever
     * effectType says, e.g. "sprite/spark" becomes "spark", is preloaded and built as type 4; a
     * failed preload returns null. Names without a prefix use effectType, and only type 3 is
     * preloaded.
     */
    public static VFXData parseWithType(String effectName, int effectType) {
        VFXData effectData = null;
        if (effectName != null && !effectName.equals("---")) {
            if (effectName.startsWith("spine/")) {
                effectName = effectName.substring("spine/".length());
                effectData = createFromName(effectName, 1);
            } else if (effectName.startsWith("additiveSpine/")) {
                effectName = effectName.substring("additiveSpine/".length());
                effectData = createFromName(effectName, 2);
            } else if (effectName.startsWith("timelineFX/")) {
                effectName = effectName.substring("timelineFX/".length());
                if (!preloadParticleEffect(effectName)) {
                    return null;
                }
                effectData = createFromName(effectName, 3);
            } else if (effectName.startsWith("trailSprite/")) {
                effectName = effectName.substring("trailSprite/".length());
                effectData = createFromName(effectName, 5);
            } else if (effectName.startsWith("sprite/")) {
                effectName = effectName.substring("sprite/".length());
                if (!preloadSprite(effectName)) {
                    return null;
                }
                effectData = createFromName(effectName, 4);
            } else {
                if (effectType == 3) {
                    if (!preloadParticleEffect(effectName)) {
                        return null;
                    }
                    effectData = createFromName(effectName, effectType);
                } else {
                    effectData = createFromName(effectName, effectType);
                }
            }
        }
        return effectData;
    }
}
