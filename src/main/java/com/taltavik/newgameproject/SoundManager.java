/*
 * Keeps a static registry of loaded sounds and plays, pauses, stops and disposes them by integer
 * sound id. Loading normalizes a file name, hashes it, stores one Sound per hash in sounds and
 * records id to hash in soundHashes. Every lookup therefore goes id, then hash, then Sound, and
 * several ids can share one file. The maps must exist before lookups: init creates them,
 * loadSoundWithFlags creates them lazily, and findSound uses them without a null check. Play
 * methods skip playback while SFX are disabled or the current screen's id is 400, and the callback
 * variants queue the play and then post the callback to the libGDX render thread.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SoundCallBack;

public class SoundManager {

    /**
     * Keyed by file-name hash, not by sound id, so it holds one entry per distinct normalized
     * file.
     */
    public static DictionaryKeyValue<Integer, Sound> sounds;
    // sound id -> hash of the sound's file name
    public static DictionaryKeyValue<Integer, Integer> soundHashes;


    /**
     * Disposes every loaded Sound and empties both maps, so later lookups find nothing until
     * sounds are loaded again; does nothing if the maps were never created.
     */
    public static void unloadAll() {
        if (sounds == null) {
            return;

        }
        Object soundsArr[] = sounds.values();
        for (int i = 0; i < soundsArr.length; i++) {
            Sound currentSound = (Sound) soundsArr[i];
            currentSound.dispose();
        }
        sounds.clear();
        soundHashes.clear();
    }

    /**
     * Resumes every loaded sound; pauseAll is the matching pause.
     */
    public static void resumeAll() {
        if (sounds == null) {
            return;
        }
        Object soundsArr[] = sounds.values();
        for (int i = 0, n = soundsArr.length; i < n; i++) {
            Sound currentSound = (Sound) soundsArr[i];
            if (currentSound != null) currentSound.resume();
        }
    }

    /**
     * Stops every playing instance of the sound mapped to id, unlike setSoundTime, which stops a
     * single instance.
     */
    public static void stopSound(int id){
        if (sounds == null) {
            return;
        }
        Sound s = SoundManager.getSound(id);
        if(s != null){
            s.stopAll();
        }
    }

    /**
     * Stops only the instance with instanceId of the sound mapped to id; nothing happens when the
     * id has no loaded sound.
     */
    public static void setSoundTime(int id, long instanceId) {
        if (sounds == null) {
            return;
        }
        Sound s = SoundManager.getSound(id);
        if (s != null) {
            s.stop(instanceId);
        }
    }

    public static void stopAll() {
        if (sounds == null) {
            return;
        }
        Object soundsArr[] = sounds.values();
        for (int i = 0; i < soundsArr.length; i++) {
            Sound currentSound = (Sound) soundsArr[i];
            currentSound.stopAll();
        }
    }

    /**
     * Replaces both maps with empty ones without disposing the Sounds they held, so call unloadAll
     * first to release them.
     */
    public static void init() {
        sounds = new DictionaryKeyValue<Integer, Sound>();
        soundHashes = new DictionaryKeyValue<Integer, Integer>();
    }

    public static DictionaryKeyValue getSounds(){
        return sounds;
    }

    /**
     * Passes flag -1 to the Sound constructor as the default.
     */
    public static Sound loadSound(int id, String fileName) {
        return loadSoundWithFlags(id, fileName,  -1);
    }

    public static Sound loadSoundWithFlags(int id, String fileName, int flag) {

        if (sounds == null) {
            sounds = new DictionaryKeyValue<Integer, Sound>();
        }
        if (soundHashes == null) soundHashes = new DictionaryKeyValue<Integer, Integer>();


        // Normalizes the path so that equivalent spellings hash the same. For example,
        // \audio\gui\gameover/ becomes /audio/gui/gameover/, then audio/gui/gameover, then
        // audio/gui/gameover.ogg.
        fileName = fileName.replace('\\', '/');
        if (fileName.startsWith("/")) fileName = fileName.substring(1);
        if (fileName.endsWith("/")) fileName = fileName.substring(0, fileName.length() - 1);
        // The suffix is added only when .ogg appears nowhere in the name, not merely when it is
        // missing from the end.
        if (!fileName.contains(".ogg")) {
            fileName += ".ogg";
        }
        int hash = PlatformService.hashString(fileName);

        // The id is mapped before loading, so if construction fails the id still points at a hash
        // with no Sound; a later load of the same file tries again because containsKey is then
        // false.
        soundHashes.put(id, hash);
        // the same file is loaded only once and shared between ids
        if (sounds.containsKey(hash)) {
            return sounds.get(hash);
        }
        // On either exception the Sound stays null, nothing is stored under the hash, and null is
        // returned; other exceptions are printed only while Game.isVideoRewardShown is false.
        Sound sound = null;
        try {
            sound = new Sound(fileName, flag);
            sounds.put(hash, sound);
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            if (!Game.isVideoRewardShown)
                e.printStackTrace();
        }

        return sound;
    }

    public static Sound getSound(int id) {
        return findSound(id);
    }

    /**
     * Two-step lookup, first id to hash through soundHashes and then hash to Sound; neither map is
     * null-checked here, so callers check sounds first or rely on init.
     */
    public static Sound findSound(int id) {
        return sounds.get(soundHashes.get(id));
    }

    public static boolean isSoundPlaying(int id, long streamId) {
        if (sounds == null) {
            return false;
        }
        Sound s = getSound(id);
        if (s != null) return s.isPlaying(streamId);
        return false;
    }

    public static void loadGameOverSounds() {
        loadSound(151, "audio/gui/gameover.ogg");
    }


    /**
     * Ids 157, 337, 153 and 152 are also loaded by loadLudoCoreSounds; calling both reuses the
     * same Sound objects because the file names hash the same.
     */
    public static void loadLudoSounds() {
        loadSound(157, "audio/ludo/sfx/click.ogg");
        loadSound(925, "audio/ludo/sfx/firework.ogg");
        loadSound(337, "audio/ludo/sfx/tokenOpen.ogg");
        loadSound(335, "audio/ludo/sfx/tokenKill.ogg");
        loadSound(336, "audio/ludo/sfx/tokenAtStar.ogg");
        loadSound(338, "audio/ludo/sfx/gameStart.ogg");
        loadSound(339, "audio/ludo/sfx/tokenEnd.ogg");
        loadSound(153, "audio/ludo/sfx/purchaseComplete.ogg");
        loadSound(152, "audio/ludo/sfx/notEnoughCoins.ogg");
        loadSound(340, "audio/ludo/sfx/timer.ogg");
        loadSound(341, "audio/ludo/sfx/turnArrived.ogg");
    }

    public static void loadLudoCoreSounds() {
        loadSound(157, "audio/ludo/sfx/click.ogg");
        loadSound(337, "audio/ludo/sfx/tokenOpen.ogg");
        loadSound(153, "audio/ludo/sfx/purchaseComplete.ogg");
        loadSound(152, "audio/ludo/sfx/notEnoughCoins.ogg");
    }

    public static void loadNone() {

    }

    public static void loadVictorySounds() {
        loadSound(367, "audio/gui/incrementing.ogg");
        loadSound(Constants.SOUND.VICTORY, "audio/victory.ogg");
    }

    public static void loadBulletHitSound() {
        loadSound(229, "audio/surrounding/bulletHit.ogg");
    }

    public static void loadNothing() {
    }

    public static void loadExplosionSound() {
        loadSound(VFX.SMALL_BLAST, "audio/explosion/smallExplosion.ogg");
    }

    public static void pauseAll() {
        if (sounds == null) {
            return;
        }
        Object soundsArr[] = sounds.values();
        for (int i = 0; i < soundsArr.length; i++) {
            Sound currentSound = (Sound) soundsArr[i];
            currentSound.pause();
        }
    }

    /**
     * Plays synchronously and returns the stream id from playSoundFull, or -1.
     */
    public static long playSound(final int id, final float volume, final boolean looping) {
        return playSoundFull(id, volume, looping, null);
    }

    /**
     * @param id sound id
     * @param volume sound volume
     * @param loop Loop the sound
     * @param reason String value corresponding to reason for playing sound/debug purposes
     * @return the played stream's id, or -1 if nothing was played
     */
    public static long playSoundFull(final int id, final float volume, final boolean loop, String reason) {
        // Returns -1 without playing when the maps are missing, the current screen's id is 400,
        // SFX are disabled in the player profile, or the id has no loaded Sound.
        boolean isSplashScreenVisible = (ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id == 400);
        if (sounds == null || isSplashScreenVisible) {
            return -1;
        }

        if (!PlayerProfile.isSfxEnabled())
            return -1;


        Sound s = getSound(id);
        if (s == null) {
            return -1;
        }
        return s.playWithVolume(volume, loop, reason);
    }


    /**
     * Plays with pitch and pan both 0 through playSoundInternal and reports no stream id.
     */
    public static void playSoundAt(final int id, final float volume, final boolean looping) {
        playSoundInternal(id, looping, volume, 0f, 0f);
    }

    public static void playSoundWithCallback(final int id, final float volume, final boolean looping, final SoundCallBack back) {

        playSoundAsync(id, looping, volume, 0, 0, back);

    }

    public static void playSoundNamedWithCallback(final int id, final float volume, final boolean loop, final String reason, final SoundCallBack back) {
        // All checks run inside the queued runnable, so the SFX setting and the current screen are
        // read when it runs rather than when this method is called.
        GameGDX.queueRunnable(new Runnable() {
            @Override
            public void run() {
                Debug.print("Play sound " + PlatformService.getStringByHash(id) + " String  : " + reason, (short) 32);

                boolean isSplashScreenVisible = (ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id == 400);
                long soundInstanceId;
                Sound s = null;
                if (getSounds() != null && !isSplashScreenVisible && PlayerProfile.isSfxEnabled()) {
                    s = findSound(id);
                }

                if (s != null) {
                    soundInstanceId = s.playWithVolume(volume, loop, reason);
                } else {
                    Debug.print("tried to play sound: " + id + ", but it wasn't loaded", (short) 32);
                    soundInstanceId = -1;
                }
                // Whenever back is non-null the callback fires, with instance id -1 when nothing
                // was played; postRunnable runs it later on the libGDX render thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (back != null) {
                            back.onSoundEvent(id,  soundInstanceId, -1);
                        }
                    }
                });
            }
        });
    }

    public static void playSoundSimple(final int id, final boolean looping) {
        playSoundInternal(id, looping, 1f, 0f, 0f);
    }

    /**
     * Unlike playSoundAsync, the guards and the lookup run on the caller's thread and only the
     * play itself is queued; the captured Sound is played even if it is unloaded in between, and
     * no stream id is reported back.
     */
    public static void playSoundInternal(final int id, final boolean looping, final float volume, final float pitch, final float pan) {
        boolean isSplashScreenVisible = (ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id == 400);
        if (sounds == null || isSplashScreenVisible) {
            return;
        }

        if (!PlayerProfile.isSfxEnabled())
            return;


        final Sound sound = findSound(id);
        if (sound != null) {
            GameGDX.queueRunnable(new Runnable() {
                @Override
                public void run() {
                    sound.playSound(volume, pitch, pan, looping,null);
                }
            });
        }
    }

    /**
     * Same flow as playSoundNamedWithCallback, but plays through playSound with the given pitch
     * and pan instead of playWithVolume with a reason.
     */
    public static void playSoundAsync(final int id, final boolean looping, final float volume, final float pitch, final float pan, final SoundCallBack back) {
        GameGDX.queueRunnable(new Runnable() {
            @Override
            public void run() {
                long streamId;

                boolean isSplashScreenVisible = (ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id == 400);
                Sound s = null;
                if (getSounds() != null && !isSplashScreenVisible && PlayerProfile.isSfxEnabled()) {
                    s = findSound(id);
                }

                if (s != null) {
                    streamId = s.playSound(volume, pitch, pan, looping,null);

                } else {
                    Debug.print("tried to play sound: " + id + ", but it wasn't loaded", (short) 32);
                    streamId = -1;
                }

                final long finalStreamId = streamId;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (back != null) {
                            back.onSoundEvent(id,finalStreamId,-1f);
                        }
                    }
                });
            }
        });
    }

    public static void playSoundNamed(final int id, final float volume, final boolean loop, String reason, final SoundCallBack back) {
        playSoundNamedWithCallback(id, volume, loop, reason, back);
    }

    public static void playSoundTimed(final int id, final float volume, final boolean loop, String reason, final SoundCallBack back, final float delay) {
        // A zero volume returns here before any other check, so the inner volume test never holds
        // and only non-looping plays report -1 to the callback.
        if (volume == 0) return;
        boolean isSplashScreenVisible = (ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id == 400);
        if (sounds == null || isSplashScreenVisible) {
            return;
        }

        if (!PlayerProfile.isSfxEnabled())
            return;

        final Sound sound = findSound(id);
        if (sound != null) {
            // delay does not schedule playback: the sound is queued at once, and delay is only
            // handed to the callback as its third argument.
            GameGDX.queueRunnable(new Runnable() {
                @Override
                public void run() {
                    long streamId = sound.playWithVolume(volume, loop, reason);
                    if (back != null) {
                        // no stream is reported when the volume is 0 or the sound does not loop
                        if (volume == 0 || !loop) streamId = -1;
                        final long finalID = streamId;
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (back != null) back.onSoundEvent(id, finalID, delay);
                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Pairs a sound id with an end time; only toString is defined here.
     */
    public static class SoundTime {
        public int soundId;
        public double endTime;

        @Override
        public String toString() {
            return " ID = " + soundId + " endTime " + endTime;
        }
    }
}
