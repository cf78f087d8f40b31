/*
 * Sleeps whichever thread runs it for delayMillis, then hands task to Gdx.app.postRunnable so it
 * runs on the render thread.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

class DelayedRunnable implements Runnable {
    public int delayMillis;
    public Runnable task;
    @Override
    public void run() {
        PlatformService.sleepThread(delayMillis);
        Gdx.app.postRunnable(task);
    }
}
