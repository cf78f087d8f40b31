/*
 * Test view for particle effects. Each frame ticks a timer and updates every effect registered
 * with ParticleEffectManager. Paint clears the screen and draws them all with no camera offset,
 * and pointer and key input move, restart or stop one chosen effect.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.Bitmap;

/**
 * Particle test view. timer and particleEffect must be assigned before update or any input event,
 * because onEnter leaves them unset.
 */
public class ViewParticleTest extends GameView implements ParticleEffectEventListener
{
        public Timer timer;
        public ParticleEffect particleEffect;
        /**
         * Set to 180 each time the timer fires and advanced by 0.1 on every paint.
         */
        public float angle;
        @Override
        public void onEnter()
        {

        }

        @Override
        public void onMessage( int particleId, String particleEvent ) {

        }

        @Override
        public void onUserSelection( int particleId, int particlePosition, String[] values ) {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onFrameStart() {
                if (timer.tick())
                {
                   angle= 180;
                }

                // The effect is registered with the manager, which updates and draws it.
                ParticleEffectManager.updateAll();
        }

        @Override
        public void paintGui(PolygonSpriteBatch g) {

        }

        @Override
        public void paint3D(ModelBatch g) {

        }

        @Override
        public void paint(PolygonSpriteBatch g, float elapsedTime) {
                // Clears the screen in dark grey (255/4 = 63 per channel). GameManager.worldWidth
                // and worldHeight are passed as the rectangle size.
                Bitmap.fillRect(g, 0, 0, GameManager.worldWidth, GameManager.worldHeight, 255/4, 255/4, 255/4, 255);

                angle += 0.1f;

                // Drawing goes through the manager, so an effect is drawn only if it is registered
                // with it.
                ParticleEffectManager.paintAll( g, Point.ZERO);
        }

        @Override
        public void onPause() {

        }

        @Override
        public void deallocate() {

        }

        @Override
        public void handleKeyReleased( int eventId, int point ) {

        }

        @Override
        public void handleKeyPressed( int eventId, int point ) {
                // Key event id 168 stops the effect without removing it; a later pointer press
                // restarts it.
                if (eventId == 168) {
                        particleEffect.stop();
                }
        }

        @Override
        public void handleKeyHeld( int eventId, int point ) {

        }

        /**
         * Passes point and pointType as the effect's x and y, so dragging moves the effect without
         * restarting it.
         */
        @Override
        public void onPointerDragged( int eventId, int point, int pointType ) {
                particleEffect.setPosition(point,pointType);
        }

        @Override
        public void onPointerReleased( int eventId, int point, int pointType ) {

        }

        /**
         * Moves the effect to the press position and restarts it, so each press replays it from
         * there.
         */
        @Override
        public void onPointerPressed( int eventId, int point, int pointType ) {
                particleEffect.setPosition(point,pointType);
                particleEffect.restart();
        }
}
