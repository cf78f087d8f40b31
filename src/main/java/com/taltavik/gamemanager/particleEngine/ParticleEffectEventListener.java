package com.taltavik.gamemanager.particleEngine;

public interface ParticleEffectEventListener {
    void particleEffectComplete(ParticleEffect effect);

    void particleEffectEmissionComplete(ParticleEffect effect);
}
