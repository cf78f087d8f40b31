/*
 * Wraps one libGDX sound clip loaded from a path and tracks its playing instances, while static
 * state shared by every Sound limits and expires playback. playSound applies a per-generation cap,
 * a shared cooldown and an instance-count limit, scales the volume and hands off to playClip,
 * which checks global switches and starts the clip. One-shot instances are recorded in a 100-slot
 * ring of SoundTime entries. update advances the generation counter and, on every eighth call,
 * sweeps the ring and releases instances whose end time has passed. initSoundTimes must run before
 * any one-shot play or sweep, since both index soundTimes.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;

public class Sound {

    /**
     * Checked only together with callSound in playClip, so turning it off silences call sounds
     * while other sounds still play.
     */
    public static boolean soundEnabled = true;
    /**
     * Raised by each load that creates a clip, lowered by each dispose, and reset to zero by
     * initSoundTimes.
     */
    public static int loadedCount = 0;
    public static long loadTime = 0;
    public static long lastPlayedTime;
    /**
     * Ring of recent one-shot plays, filled by recordSoundTime and swept by stopExpiredSounds;
     * null until initSoundTimes runs.
     */
    public static SoundTime[] soundTimes;
    public static int nextSoundTime = 0;
    /**
     * Counts update calls from 0 to 7 so the expiry sweep runs once per eight updates.
     */
    public static int frameCounter = 0;
    /**
     * Cycles through 1..99, one step per update; playSound compares it with lastGeneration to cap
     * plays per update.
     */
    public static int playGeneration = 1;
    /**
     * One cooldown shared by all throttled sounds, created by the first constructor call.
     */
    public static Timer cooldownTimer;
    public com.badlogic.gdx.audio.Sound clip;
    public SoundEventListener listener;
    public boolean paused;
    public int lastGeneration;
    public boolean playing = false;
    /**
     * Clip length from the platform, or -1 when unknown; used both for ring end times and for
     * instance-count decay.
     */
    public int duration = -1;
    /**
     * Zero or below disables the instance cap in playSound.
     */
    public long maxInstances = -1;
    public long instanceCount = 0;
    public long lastPlayTime = 0;
    public String fileName;
    /**
     * Instance ids started and not yet stopped or released, mapped to TRUE; pause, resume and
     * isPlaying read it.
     */
    public DictionaryKeyValue playingIds;

    /**
     * Ids started in the generation held in lastGeneration; cleared when a play comes in a new
     * generation.
     */
    public DictionaryKeyValue activeIds;

    public DictionaryKeyValue instanceVolumes;
    public boolean callSound;
    public boolean throttled;

    public Sound(String fileName) {
        // A leading slash is dropped, e.g. "/sfx/hit.ogg" becomes "sfx/hit.ogg".
        if (fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }
        // The field is set before load because load passes this.fileName, not its extended local
        // copy, to the duration lookup.
        this.fileName = fileName;
        load(fileName);
        playingIds = new DictionaryKeyValue(5);
        activeIds = new DictionaryKeyValue();
        instanceVolumes = new DictionaryKeyValue();
        // Any path with a "/call/" folder makes the sound subject to soundEnabled and to the
        // shared cooldown.
        if (fileName.contains("/call/")) {
            callSound = true;
            throttled = true;
        }
        if (cooldownTimer == null) {
            cooldownTimer = new Timer(3.0f);
        }
    }

    /**
     * The cap is set after load has already run in the other constructor.
     */
    public Sound(String fileName, int maxInstances) {
        this(fileName);
        this.maxInstances = maxInstances;
    }

    /**
     * Writes the next ring slot, overwriting whatever it held, so at most 100 recent one-shots are
     * tracked. With a current time of 10000 and a duration of 1500 the endTime is 11500; with
     * duration -1 it is 9999, so the next sweep releases it.
     */
    public static void recordSoundTime(long instanceId, Sound sound, String debugText) {
        if (debugText == null) debugText = "";
        if (nextSoundTime >= soundTimes.length) {
            nextSoundTime = 0;
        }
        soundTimes[nextSoundTime].sound = sound;
        soundTimes[nextSoundTime].endTime = PlatformService.getCurrentTimeMillis() + sound.duration;
        soundTimes[nextSoundTime].tag = debugText;
        soundTimes[nextSoundTime].instanceId = instanceId;
        nextSoundTime++;
        if (nextSoundTime >= soundTimes.length) {
            nextSoundTime = 0;
        }
    }

    /**
     * Releases each tracked instance whose end time has passed, skipping those of a paused Sound
     * so they are kept until resume.
     */
    public static void stopExpiredSounds() {
        for (int i = 0; i < soundTimes.length; ++i) {
            long time = PlatformService.getCurrentTimeMillis();
            if (soundTimes[i].sound != null && !soundTimes[i].sound.paused && soundTimes[i].isExpired(time)) {
                try {
                    soundTimes[i].stopSound();
                    // Clearing the slot keeps the same instance from being released twice.
                    soundTimes[i].reset();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the ring with 100 empty slots, discarding any instances still tracked.
     */
    public static void initSoundTimes() {
        nextSoundTime = 0;
        soundTimes = new SoundTime[100];
        for (int i = 0; i < soundTimes.length; ++i) {
            soundTimes[i] = new SoundTime();
        }
        loadedCount = 0;
    }

    /**
     * Only bookkeeping through releaseInstance; the audio itself is not stopped here.
     */
    public static void stopInstance(Sound sound, long instanceId) {
        sound.releaseInstance(instanceId);
    }

    public static int getPlayLimit(String soundName) {
        return 99;
    }

    public static void update() {
        playGeneration++;
        // After 99 the counter wraps to 1, so it never holds 0 or 100.
        if (playGeneration > 99) {
            playGeneration = 1;
        }
        frameCounter++;
        // From 0, calls one to seven raise it to 7; the eighth makes 8, which resets it to 0 and
        // sweeps.
        if (frameCounter > 7) {
            frameCounter = 0;
            stopExpiredSounds();
        }
        // The shared cooldown stops once its timer's tick reports true, letting throttled sounds
        // play again.
        if (cooldownTimer != null && cooldownTimer.tick()) {
            cooldownTimer.stop();
        }
    }

    /**
     * Returns the libGDX instance id, or -1 when blocked by the call-sound switch, the player's
     * SFX setting or a showing ad, when no clip was loaded, or when playback fails.
     */
    public final long playClip(float volume, float pitch, float pan, boolean loop, String debugText) {

        if (!Sound.soundEnabled && this.callSound) {
            return -1;
        }

        if (!PlayerProfile.isSfxEnabled()) {
            return -1;
        }

        if (GameManager.isAdShowing) {
            return -1;
        }

        long instanceId = -1;
        if (loop) {
            if (clip != null) {
                // Pitch is an offset from normal speed: 0 gives 1.0, 0.3 gives 1.3, and -0.7 would
                // give 0.3 but is raised to the 0.5 floor.
                instanceId = clip.loop(volume, Math.max(0.5f, 1.0f + pitch), pan);
            }
        } else {
            if (clip != null) {
                instanceId = clip.play(volume, Math.max(0.5f, 1.0f + pitch), pan);
            }
            // Only one-shot instances enter the ring; looping ones stay until stop or stopAll.
            if (instanceId != -1) {
                recordSoundTime(instanceId, this, debugText);
            }
        }
        if (instanceId != -1) {
            if (loop) {
                DebugScreenDisplay.addDebugText(instanceId + " " + fileName, "looping");
            } else {
                DebugScreenDisplay.addDebugText(instanceId + " " + fileName, "once");
            }
            playing = true;
        }
        return instanceId;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Answers from playingIds, so an id never started or already stopped or released gives false;
     * the duration warning is only printed.
     */
    public boolean isPlaying(long instanceId) {
        if (duration == -1) {
            Debug.print("Sound->isPlaying: Sound duration is not set!!! " + fileName, (short) 2);
        }
        Boolean result = (Boolean) playingIds.get(instanceId);
        if (result == null) {
            return false;
        }
        return result.booleanValue();
    }

    public boolean load(String fileName) {
        // A name without any dot gets ".ogg", e.g. "sfx/hit" becomes "sfx/hit.ogg".
        if (!fileName.contains(".")) {
            fileName += ".ogg";
        }

        FileHandle fileHandle = AssetsBundleManager.getFileHandle(fileName);
        // A missing file leaves clip null, so every later play returns -1, and loadedCount is not
        // raised; true is returned either way.
        if (fileHandle == null || !fileHandle.exists()) {
            return true;
        }
        clip = Gdx.audio.newSound(fileHandle);

        try {
            long startTime = PlatformService.getCurrentTimeMillis();
            duration = GameGDX.instance.platformUtilities.getSoundDuration(this.fileName);
            loadTime += PlatformService.getCurrentTimeMillis() - startTime;
        } catch (Exception e) {
            // With duration -1, playSound skips the instance cap and ring slots expire at the next
            // sweep.
            duration = -1;
            if (!Game.isVideoRewardShown) {
                e.printStackTrace();
            }
        }
        loadedCount++;
        return true;
    }

    /**
     * Limits run in order: per-generation cap, shared cooldown, volume scaling, then the instance
     * cap for a known duration, before playClip; each refusal returns -1.
     */
    public long playSound(float volume, float pitch, float pan, boolean looping, String debugText) {

        // at most two new instances of this sound per update generation
        if (lastGeneration != playGeneration) {
            activeIds.clear();
        }
        // Two successful plays in one generation fill activeIds, so a third in that generation is
        // refused.
        if (activeIds.size() > 1) {
            return -1;
        }

        // throttled sounds share one cooldown timer
        if (throttled) {
            if (cooldownTimer.isRunning()) {
                return -1;
            }
            // The cooldown starts before the instance cap and playback, so it still runs when
            // either then fails.
            cooldownTimer.start();
        }
        // e.g. 0.8 with a scale of 0.5 and a multiplier of 1.0 plays at 0.4.
        volume = (volume * Game.sfxVolumeScale) * PlayerProfile.getSfxMultiplier();

        // Without a positive duration the instance cap is skipped, which also avoids dividing by
        // zero below.
        if (duration <= 0) {
            long instanceId = playClip(volume, pitch, pan, looping, debugText);
            if (instanceId != -1) {
                playingIds.put(instanceId, Boolean.TRUE);
                activeIds.put(instanceId, Boolean.TRUE);
                lastGeneration = playGeneration;
            }
            return instanceId;
        }

        // Integer division counts whole durations since the last play: duration 500, count 3 and
        // 1200 elapsed subtract 2, leaving 1; less than one full duration subtracts nothing.
        long numInstancesSinceLastPlay = (PlatformService.getCurrentTimeMillis() - this.lastPlayTime) / duration;
        this.instanceCount -= numInstancesSinceLastPlay;
        if (this.instanceCount < 0) {
            this.instanceCount = 0;
        }
        if (maxInstances > 0 && instanceCount >= maxInstances) {
            Debug.print("Cant play " + fileName + " as max exceding max instances " + maxInstances + " current " + instanceCount, (short) 32);
            return -1;
        }
        // Count and time are updated before playClip, so a play that then fails still counts
        // toward the cap.
        instanceCount++;
        lastPlayTime = PlatformService.getCurrentTimeMillis();
        long instanceId = playClip(volume, pitch, pan, looping, debugText);
        if (instanceId != -1) {
            playingIds.put(instanceId, Boolean.TRUE);
            activeIds.put(instanceId, Boolean.TRUE);
            lastGeneration = playGeneration;
        }
        return instanceId;
    }

    public long playWithVolume(float volume, boolean loop, String debugText) {
        return playSound(volume, 0.0f, 0.0f, loop, debugText);
    }

    public long playSimple(boolean loop) {
        return playSound(1.0f, 0.0f, 0.0f, loop, null);
    }

    /**
     * Pauses each instance marked TRUE in playingIds; the paused flag also makes the expiry sweep
     * skip this sound's ring entries.
     */
    public void pause() {
        Iterator it = playingIds.keyIterator();
        while (it.hasNext()) {
            Object id = it.next();
            Boolean playing = (Boolean) playingIds.get(id);
            if (playing) {
                if (clip != null) {
                    clip.pause((Long) id);
                }
            }
        }
        paused = true;
    }

    /**
     * Ring end times are not moved, so instances whose time passed during the pause are released
     * at the first sweep after resume.
     */
    public void resume() {
        Iterator it = playingIds.keyIterator();
        while (it.hasNext()) {
            Object id = it.next();
            Boolean playing = (Boolean) playingIds.get(id);
            if (playing) {
                if (clip != null) {
                    clip.resume((Long) id);
                }
            }
        }
        paused = false;
    }

    public void setInstanceVolume(long instanceId, float instanceVolume) {
        instanceVolumes.put(instanceId, instanceVolume);
    }

    /**
     * Multiplies the given volume, the stored factor (1.0 if none), the global scale and the
     * player multiplier: 0.5 × 0.6 × 1.0 × 1.0 gives 0.3.
     */
    public void applyVolume(long instanceId, float volume) {
        Float instanceVolume = (Float) instanceVolumes.get(instanceId);
        if (instanceVolume == null) {
            instanceVolume = 1.0f;
        }
        if (clip != null) {
            clip.setVolume(instanceId, (volume * instanceVolume) * Game.sfxVolumeScale * PlayerProfile.getSfxMultiplier());
        }
    }

    /**
     * Without a clip nothing changes, not even the id maps; ring slots and debug entries are never
     * touched here.
     */
    public void stopAll() {
        if (clip == null) return;
        playing = false;
        playingIds.clear();
        activeIds.clear();
        clip.stop();
    }

    /**
     * An id of -1, as a refused play returns, stops every instance. Otherwise the id's ring slot
     * stays, so a later sweep still calls releaseInstance and the listener.
     */
    public void stop(long instanceId) {
        playing = false;
        if (instanceId == -1) {
            stopAll();
            return;
        }
        DebugScreenDisplay.removeDebugEntry(instanceId + " " + fileName);
        playingIds.remove(instanceId);
        activeIds.remove(instanceId);
        if (clip != null) {
            clip.stop(instanceId);
        }
    }

    /**
     * Runs when an instance's ring slot expires: notifies the listener and forgets the id without
     * stopping the clip.
     */
    public final void releaseInstance(long instanceId) {
        playing = false;
        if (listener != null) {
            listener.onSoundComplete();
        }
        playingIds.remove(instanceId);
        activeIds.remove(instanceId);
        DebugScreenDisplay.removeDebugEntry(instanceId + " " + fileName);
    }

    /**
     * An exception is printed and clip is still set to null, so later plays return -1.
     */
    public boolean dispose() {
        try {
            if (clip != null) {
                clip.stop();
                clip.dispose();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        clip = null;
        loadedCount--;
        return true;
    }

    /**
     * One ring slot naming which Sound instance to release and when; created only by
     * initSoundTimes and reused after reset.
     */
    public static class SoundTime {
        public Sound sound;
        public long instanceId;


        public long endTime = -1;
        public String tag = "";

        private SoundTime() {
        }

        public void stopSound() {
            if (sound != null) {
                stopInstance(sound, instanceId);
            }
        }

        public boolean isExpired(long currentTime) {
            return currentTime > endTime;
        }

        /**
         * A cleared slot has no sound, so the sweep skips it whatever its endTime.
         */
        public void reset() {
            this.instanceId = -1;
            this.endTime = -1;
            this.sound = null;
            this.tag = "";
        }

        @Override
        public String toString() {
            return " Sound = " + sound + " endTime " + endTime;
        }
    }
}
