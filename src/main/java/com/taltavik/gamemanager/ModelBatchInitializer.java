/*
 * Runnable that creates a ModelBatch and stores it in GameGDX.instance.mb when run.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.platform.GameGDX;

class ModelBatchInitializer implements Runnable {
    @Override
    public void run() {
        GameGDX.instance.mb = new ModelBatch();
    }
}
