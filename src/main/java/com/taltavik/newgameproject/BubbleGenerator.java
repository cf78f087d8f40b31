package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PlainEntity;

/**
 * Emitter placed on an object's bubble bone in water levels.
 */
public class BubbleGenerator extends PlainEntity {

    public GameObject owner;
    public Bone bone;

    public BubbleGenerator(GameObject owner, Bone bone) {
        this.owner = owner;
        this.bone = bone;
    }
}
