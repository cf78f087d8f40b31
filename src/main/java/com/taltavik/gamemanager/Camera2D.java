package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * The game's cameras: gameCamera (world pass) and guiCamera (GUI pass), both y-down over the
 * virtual screen GameManager.worldWidth x GameManager.worldHeight. gameViewport fits that screen
 * into the window and turns touches into game coordinates; screenViewport covers the window.
 */
public class Camera2D {
    public OrthographicCamera gameCamera;
    public OrthographicCamera guiCamera;
    public Viewport gameViewport;
    public Viewport screenViewport;
    public float zoom = 1f;

    public Camera2D() {
        float width = GameManager.worldWidth;
        float height = GameManager.worldHeight;
        gameCamera = new OrthographicCamera();
        gameCamera.setToOrtho(true, width, height);
        guiCamera = new OrthographicCamera();
        guiCamera.setToOrtho(true, width, height);
        gameViewport = new FitViewport(width, height, gameCamera);
        screenViewport = new ScreenViewport(new OrthographicCamera());
    }

    public float getScale() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
        gameCamera.zoom = 1f / zoom;
        gameCamera.update();
    }

    /**
     * Puts the world camera back on the middle of the virtual screen at zoom 1.
     */
    public void reset(int mode) {
        gameCamera.position.set(GameManager.worldWidth / 2f, GameManager.worldHeight / 2f, 0);
        setZoom(1f);
    }

    /**
     * Applies the running camera shake to the world camera.
     */
    public void applyShake() {
        gameCamera.position.set(GameManager.worldWidth / 2f + CamTranslateShake.offsetX, GameManager.worldHeight / 2f + CamTranslateShake.offsetY, 0);
        gameCamera.update();
    }

    public void paintShake(PolygonSpriteBatch batch) {
    }

    public static void deallocateStatic() {
        CamTranslateShake.active = false;
        CamShakeSpine.active = false;
    }
}
