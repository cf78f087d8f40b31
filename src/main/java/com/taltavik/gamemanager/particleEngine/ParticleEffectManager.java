/*
 * Tracks created effects in the static effects list. createEffect builds an effect, copies its
 * name, position, scaleX and listener into it and adds it. release removes it, and updateAll and
 * paintAll call each listed effect in list order. The lazily made singleton holds no state of its
 * own, and resetStatics empties the list and drops the singleton.
 */
package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;

/**
 * Keeps the running particle effects.
 */
public class ParticleEffectManager {
    public static ParticleEffectManager instance;
    public static ArrayList effects = new ArrayList();

    public static ParticleEffectManager getInstance() {
        if (instance == null) {
            instance = new ParticleEffectManager();
        }
        return instance;
    }

    public void loadEffect(String name) {
    }

    /**
     * path, layer, loopCount, scaleY, paused and owner are not read, and setScale takes one value,
     * so scaleY has no effect. The effect is never started here, so running stays false.
     */
    public static ParticleEffect createEffect(String name, String path, float x, float y, int layer, int loopCount, float scaleX, float scaleY,
                                              ParticleEffectEventListener listener, boolean paused, Object owner) {
        ParticleEffect effect = new ParticleEffect();
        effect.name = name;
        effect.setPosition(x, y);
        effect.setScale(scaleX);
        effect.listener = listener;
        effects.add(effect);
        return effect;
    }

    /**
     * The effect's own fields are left as they are; only its list entry goes.
     */
    public static void release(ParticleEffect effect) {
        effects.remove(effect);
    }

    public static void update() {
        updateAll();
    }

    public static void updateAll() {
        for (int i = 0; i < effects.size(); i++) {
            ((ParticleEffect) effects.get(i)).update();
        }
    }

    public static void paintAll(PolygonSpriteBatch batch, Point camera) {
        for (int i = 0; i < effects.size(); i++) {
            ((ParticleEffect) effects.get(i)).paint(batch, camera);
        }
    }

    /**
     * Both the list and the singleton are cleared, so the next getInstance builds a fresh manager.
     */
    public static void resetStatics() {
        effects.clear();
        instance = null;
    }

    public static void deallocateStatic() {
        resetStatics();
    }
}
