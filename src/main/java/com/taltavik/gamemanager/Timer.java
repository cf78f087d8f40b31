/*
 * Counts frames toward a duration given in seconds, at 60 frames per second, and reports when the
 * duration is exceeded. Construction sets the duration and turns on auto reset, but leaves the
 * timer stopped until start is called.
 */
package com.taltavik.gamemanager;

public class Timer {

    public float elapsed;
    public float duration;
    public boolean running;
    public boolean paused;
    public boolean autoReset;
    public boolean disabled;

    public Timer(float durationSeconds) {
        this.setDuration(durationSeconds);
        this.setAutoReset(true);
    }

    public static float intFramesToSeconds(int value) {
        return value / 60.0F;
    }

    public static float framesToSeconds(float value) {
        return value / 60;
    }

    public static float secondsToFrames(float value) {
        return value * 60;
    }

    public void dispose() {
        if (this.disposed) {
            return;
        }
        this.disposed = true;
    }

    public void start() {
        this.startTimer(false);
    }

    /**
     * testMode sets elapsed to the whole part of the duration, so the next tick exceeds it and
     * fires.
     */
    public void startTimer(boolean testMode) {
        this.running = true;
        this.resetElapsed();
        if (testMode) {
            this.elapsed = (int) this.duration;
        }
    }

    public void stop() {
        this.running = false;
        this.resetElapsed();
    }

    /**
     * Moves elapsed back by the given seconds in whole frames; for example, 1.5 seconds subtracts
     * 90.
     */
    public void rewind(float seconds) {
        this.elapsed -= (int) (seconds * 60);
    }

    public int getWholeSeconds() {
        return (int) (this.elapsed / 60);
    }

    public float getSeconds() {
        return this.elapsed / 60;
    }

    public float getDuration() {
        return this.duration;
    }

    public float getDurationSeconds() {
        return this.duration / 60;
    }

    public int getElapsedFrames() {
        return (int) this.elapsed;
    }

    /**
     * Example: a 10-second duration with 250 elapsed frames gives 10 - 4 = 6.
     */
    public int getRemainingSeconds() {
        return (int) (this.getDurationSeconds() - this.getWholeSeconds());
    }

    public final void setDuration(float value) {
        this.duration = value * 60;
        this.resetElapsed();
    }

    public boolean isRunning() {
        return this.running;
    }

    public void pause() {
        this.paused = true;
    }

    public void setDurationSeconds(float seconds) {
        this.setDuration(seconds);
    }

    public final void resetElapsed() {
        this.elapsed = 0;
    }

    public void setAutoReset(boolean autoReset) {
        this.autoReset = autoReset;
    }

    public boolean tick() {
        return this.update(1);
    }

    /**
     * Adds elapsedTime frames only while running, not paused and not disabled. Returns true once
     * elapsed is strictly above duration: Timer(2) has 120 frames and fires on the 121st tick.
     * Without auto reset, it keeps returning true on every later call.
     */
    public boolean update(float elapsedTime) {
        if (this.running && !this.paused && !this.disabled) {
            this.elapsed += elapsedTime;
            if (this.elapsed > this.duration) {
                if (this.autoReset) {
                    this.resetElapsed();
                }
                return true;
            }
        }
        return false;
    }

    public boolean disposed = false;
}
