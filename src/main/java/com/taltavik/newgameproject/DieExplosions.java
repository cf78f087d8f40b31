/*
 * Plays a timed chain of blast effects over an enemy's bones. start sets playing and starts the
 * timer. Each update on which the timer ticks calls playNextBlast, which blasts the next bone and
 * moves on. The chain stops itself after the last bone. reset rewinds the chain to the first bone;
 * dispose drops the enemy and bones, after which playNextBlast returns at once.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.PlatformService;

/**
 * Chain of blasts over a dying enemy's bones: every interval one blast from the list plays on the
 * next bone, and the big blast ends the chain on the last bone.
 */
public class DieExplosions {

    public Enemy enemy;
    public int[] blasts;
    public int bigBlast;
    public Array<Bone> bones;
    public Timer timer;
    public int nextBone;
    public boolean playing;

    public DieExplosions(Enemy enemy, int[] blasts, int bigBlast, float interval, Array<Bone> bones) {
        this.enemy = enemy;
        this.blasts = blasts;
        this.bigBlast = bigBlast;
        this.bones = bones;
        this.timer = new Timer(interval);
    }

    public DieExplosions(Enemy enemy, int[] blasts, int bigBlast, float interval, Array<Bone> bones, String[] blastNames, String bigBlastName) {
        // Names take the place of ids: every blast name is hashed, and bigBlast is used only when
        // bigBlastName is empty. A null bigBlastName throws.
        this(enemy, hashAll(blastNames), bigBlastName.length() == 0 ? bigBlast : PlatformService.hashString(bigBlastName), interval, bones);
    }

    private static int[] hashAll(String[] names) {
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++) ids[i] = PlatformService.hashString(names[i]);
        return ids;
    }

    public void reset() {
        nextBone = 0;
        playing = false;
    }

    public void start() {
        playing = true;
        timer.start();
    }

    public void playNextBlast() {
        if (bones == null || bones.size == 0) return;
        Bone bone = bones.get(nextBone % bones.size);
        // Example: with 3 bones and blasts {A, B}, the three calls play A on bone 0, B on bone 1,
        // then bigBlast on bone 2 and stop.
        boolean last = nextBone >= bones.size - 1;
        // An empty blasts array makes every bone play bigBlast, which also avoids a modulo by
        // zero.
        int blast = last || blasts.length == 0 ? bigBlast : blasts[nextBone % blasts.length];
        // A blast id of 0 skips the effect, but the chain still advances.
        if (blast != 0) VFX.createVFX(blast, bone.getWorldX(), bone.getWorldY(), 1, enemy);
        nextBone++;
        if (last) {
            playing = false;
            timer.stop();
        }
    }

    public void update() {
        if (playing && timer.tick()) playNextBlast();
    }

    public void dispose() {
        enemy = null;
        bones = null;
    }
}
