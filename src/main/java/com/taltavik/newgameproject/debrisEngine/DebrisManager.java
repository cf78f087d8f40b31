/*
 * Turns Spine skeleton bones into falling Debris. registerBones caches, under each comma-separated
 * group id, the Bone objects those names resolve to. spawnDebris later spawns one Debris per
 * cached bone at its world position, scale and rotation, with a random velocity. A group must be
 * registered before it is spawned.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class DebrisManager {



    public DictionaryKeyValue bonesByName = new DictionaryKeyValue<>();
    public BulletData bulletData;

    public DebrisManager() {
        Debris.initPool();
        bulletData = new BulletData();
    }

    public void registerBones(String groupId, Animation anim) {
        String[] bones = Utility.splitByDelimiter(groupId, ",");
        int count = isFullBodyList()? bones.length : bones.length/2;
        Bone[] boneObjects = new Bone[count];
        for (int i = 0; i < boneObjects.length; i++) {
            boneObjects[i] = anim.spineSkeleton.skeleton.findBone(bones[i]);
        }
        bonesByName.put(groupId, boneObjects);
    }

    public void spawnDebris(String groupId, Animation anim) {
        Bone[] bones = (Bone[]) bonesByName.get(groupId);
        for (Bone bone : bones) {
            // Example: resource path chars/skeleton with attachment arm gives chars/debris/arm.
            String path = anim.spineSkeleton.resources.path.replace("skeleton", "debris/") + anim.spineSkeleton.skeleton.findSlot(bone.getData().getName()).getAttachment().getName();
            // One BulletData is reused for every bone; setup copies its values at once.
            bulletData.set(bone.getWorldX(), bone.getWorldY(), randomOffset(), randomOffset(), bone.getWorldScaleX(), bone.getWorldScaleY(), bone.getRotation());
            Debris.spawn(path, bulletData);
        }
    }

    public float randomOffset() {
        return PlatformService.randomIntInRange(-3,3);
    }


    public final boolean isFullBodyList() {
        return true;
    }
}
