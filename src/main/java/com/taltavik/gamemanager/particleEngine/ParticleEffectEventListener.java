/*
 * Completion callbacks for an effect; both default to doing nothing.
 */
package com.taltavik.gamemanager.particleEngine;

public interface ParticleEffectEventListener {
    default void particleEffectComplete(ParticleEffect effect) {}

    default void particleEffectEmissionComplete(ParticleEffect effect) {}
}
