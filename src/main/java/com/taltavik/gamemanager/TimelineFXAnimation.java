/*
 * Plays a particle effect as the animation of an entity and keeps the effect's sounds in step with
 * it. start runs the effect and plays one randomly chosen set of its sounds. SoundManager reports
 * play ids through onSoundEvent, which records the looping ones in activeSounds. update advances
 * the effect and periodically reapplies the entity's volume to recorded sounds, while pause stops
 * the effect and every recorded sound. Each effect method does nothing when no effect was created.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SoundCallBack;

public class TimelineFXAnimation extends Animation implements SoundCallBack {

    public ParticleEffect particleEffect;
    public int frameCounter;
    /**
     * Maps sound id to play id for looping sounds that are still playing. stopAllSounds and
     * updateVolumes remove entries as they stop them.
     */
    public DictionaryKeyValue<Integer, Long> activeSounds;
    public boolean looping;

    /**
     * Registers itself as the entity's animation. It creates the effect at the entity's position
     * and scale only while Game.isLaunchPending is true; otherwise particleEffect stays null.
     */
    public TimelineFXAnimation(String effectName, String pathToEffectFile, Entity t) {
        entity = t;
        float scaleX = t.getScaleX();
        float scaleY = t.getScaleY();
        t.animation = this;
        if (Game.isLaunchPending) {
            ParticleEffectManager.getInstance().loadEffect(effectName);
            particleEffect = ParticleEffectManager.createEffect(effectName, pathToEffectFile, t.position.x, t.position.y, 0, -1, scaleX, scaleY, null, false, t);
        }
        activeSounds = new DictionaryKeyValue<>();
    }


    /**
     * Fixed 300 by 300 size, independent of the effect.
     */
    @Override
    public int getWidth() {
        return 300;
    }

    @Override
    public int getHeight() {
        return 300;
    }

    @Override
    public void setAnimation(int animationId, boolean reset, int loopCount) {

    }

    @Override
    public void setFrame(int frame) {

    }

    @Override
    public void update() {
        if (particleEffect != null) {
            particleEffect.update();
            frameCounter++;

            // The counter resets when it reaches 31, so volumes are reapplied once every 31
            // updates.
            if (frameCounter > 30) {
                updateVolumes();
                frameCounter = 0;
            }
        }
    }

    @Override
    public void deallocate() {

    }

    public void draw(PolygonSpriteBatch g, Point cameraOffset) {
        if (particleEffect != null) {
            particleEffect.paint(g, cameraOffset);
        }
    }

    public void setCollision(CollisionAABB collision) {
        if (particleEffect != null) {
            particleEffect.collision = collision;
        }
    }

    public void setScale(float scale) {
        if (particleEffect != null) {
            particleEffect.setScale(scale);
        }
    }

    @Override
    public void onSoundEvent(int soundId, long sType, float volume) {
        // Only looping sounds with a play id other than -1 are tracked. A later event for the same
        // soundId stops the earlier play and replaces the stored id.
        if (sType != -1 && looping) {
            Long previous = activeSounds.get(soundId);
            if (previous != null && previous != sType) {
                stopSound(soundId, previous);
            }
            activeSounds.put(soundId, sType);
        }

    }

    public void setPosition(float x, float y) {
        if (particleEffect != null) {
            particleEffect.setPosition(x, y);
        }
    }

    public void setTimeScale(float scale) {
        if (particleEffect != null) {
            particleEffect.setTimeScale(scale);
        }
    }

    public void setSpeed(float speed) {
        if (particleEffect != null) {
            particleEffect.setSpeed(speed);
        }
    }

    /**
     * Read when sounds are played and again when their play ids come back, so it must be set
     * before start to affect those sounds.
     */
    public void setLooping(boolean loop) {
        looping = loop;
    }

    public void start() {
        if (particleEffect != null) {
            particleEffect.start();
            playSounds();
        }
    }

    public void pause() {
        if (particleEffect != null) {
            particleEffect.stop();
            stopAllSounds();
        }
    }

    private void playSounds() {
        if (particleEffect.soundIds != null) {
            Integer[][] sounds = particleEffect.soundIds;
            // soundIds holds alternative sets. One set is picked at random, and every id in it is
            // played at the entity's volume.
            int s = PlatformService.randomIntBelow(sounds.length);
            Integer[] soundIds = sounds[s];
            for (int i = 0; i < soundIds.length; i++) {
                SoundManager.playSoundWithCallback(soundIds[i], entity.volume, looping, this);
            }
        }
    }

    private void stopAllSounds() {
        Iterator<Integer> keys = activeSounds.keyIterator();

        while (keys.hasNext()) {
            Integer id = keys.next();
            stopSound(id, activeSounds.get(id));
            // Removing through the iterator empties activeSounds as it is walked, so a later pause
            // finds nothing left to stop.
            keys.remove();
        }
    }

    private void updateVolumes() {
        float newVolume = entity.volume;
        Iterator<Integer> keys = activeSounds.keyIterator();
        while (keys.hasNext()) {
            Integer soundId = keys.next();
            Long playID = activeSounds.get(soundId);
            Sound sound = SoundManager.getSound(soundId);
            // A volume of zero or less stops the sound and drops its entry, rather than keeping it
            // playing silently.
            if (newVolume <= 0) {
                stopSound(soundId, playID);
                keys.remove();
            } else {
                if (sound != null) {
                    sound.applyVolume(playID, newVolume);
                }
            }
        }
    }

    /**
     * Expects SoundManager to still return a sound for the id.
     */
    private void stopSound(Integer soundId, Long playID) {
        SoundManager.getSound(soundId).stop(playID);
    }
}
